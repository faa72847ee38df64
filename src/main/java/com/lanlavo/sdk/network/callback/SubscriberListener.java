/*
 * Callback contract that delivers each value as it arrives, or an error number and message.
 */
package com.lanlavo.sdk.network.callback;

public interface SubscriberListener<K> {

    void onNext(K s);
    void onError(int errno, String msg);

}
