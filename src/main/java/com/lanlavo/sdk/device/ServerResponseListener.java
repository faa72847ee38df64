/*
 * Handles a server reply for the manager. On success the reply code goes to handleResponseCode; on
 * failure the link is dropped and the error is passed on.
 */
package com.lanlavo.sdk.device;

import com.lanlavo.sdk.api.entity.BaseRespEntity;
import com.lanlavo.sdk.network.callback.OnServerDataListener;

class ServerResponseListener implements OnServerDataListener<Object> {

    final LanlavoBluetoothManager manager;

    ServerResponseListener(LanlavoBluetoothManager manager) {
        this.manager = manager;
    }

    @Override
    public void onFailure(int code, String message) {
        // The link is dropped before the code and message reach notifyFailure.
        this.manager.disconnect(true);
        LanlavoBluetoothManager.notifyFailure(this.manager, code, message);
    }

    @Override
    public void onSuccess(BaseRespEntity<Object> baseRespEntity) {
        // Only the response code is used; the rest of the reply is not read.
        LanlavoBluetoothManager.handleResponseCode(this.manager, baseRespEntity.code);
    }
}
