/*
 * Stand-in for Apache Cordova's CordovaPlugin: the host creates the plugin, calls initialize,
 * then execute for each action. Only the members that MmapiPlugin uses.
 */
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {

    public CordovaInterface cordova;
    public CordovaWebView webView;

    /**
     * Sets the fields itself. In Cordova they are set before an empty initialize is called.
     */
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        this.cordova = cordova;
        this.webView = webView;
    }

    /**
     * @return whether the action was known
     */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }

    public void onDestroy() {
    }
}
