/*
 * Stand-in for Apache Cordova's CallbackContext: where Cordova would hand a plugin's answer to
 * the page, this prints it.
 */
package org.apache.cordova;

public class CallbackContext {

    private final String callbackId;

    public CallbackContext(String callbackId) {
        this.callbackId = callbackId;
    }

    /**
     * Prints the answer. Cordova's sends it to the page as a PluginResult.
     */
    public void success(String message) {
        System.out.println(callbackId + " OK: " + message);
    }

    public void error(String message) {
        System.out.println(callbackId + " ERROR: " + message);
    }
}
