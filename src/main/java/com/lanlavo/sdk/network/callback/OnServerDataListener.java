/*
 * Callback contract for a server reply: success receives the wrapped response entity, and failure
 * receives an error number and message.
 */
package com.lanlavo.sdk.network.callback;

import com.lanlavo.sdk.api.entity.BaseRespEntity;

public interface OnServerDataListener<K>  {
    void onSuccess(BaseRespEntity<K> s);
    void onFailure(int errno, String errmsg);

}
