/*
 * Generic request base that adds no fields to BaseHttpRequest.
 */
package com.lanlavo.sdk.api.entity;

public class BaseReqEntity <T> extends BaseHttpRequest{
}
