package com.lanlavo.algorithm.m;

import java.io.Serializable;

/**
 * Parameters of the MM filters, handed to the native calls as they are.
 */
public class MmFilter_Para implements Serializable {
}
