/*
 * An empty, deprecated final class that defines no error codes.
 */
package com.lanlavo.sdk.client;

@Deprecated
public final class LanlavoErrCode {
}
