/*
 * Abstract response base holding the server's numeric code and its result message.
 */
package com.lanlavo.sdk.api.entity;

public abstract class BaseHttpResult extends BaseEntity{
    public int code ;

    public String result ;


}
