/*
 * Empty Serializable root type that the SDK's request, result and device entities extend.
 */
package com.lanlavo.sdk.api.entity;

import java.io.Serializable;

public class BaseEntity implements Serializable {

}
