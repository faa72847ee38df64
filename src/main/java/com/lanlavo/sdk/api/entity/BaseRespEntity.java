/*
 * Response base that adds two payload fields of type T: data and content.
 */
package com.lanlavo.sdk.api.entity;

public class BaseRespEntity<T> extends BaseHttpResult {
    public T data;
    public T content;
}
