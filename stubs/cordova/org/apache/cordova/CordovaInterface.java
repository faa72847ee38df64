/*
 * Stand-in for Apache Cordova's CordovaInterface: what the host hands a plugin.
 */
package org.apache.cordova;

import android.app.Activity;

public interface CordovaInterface {

    /**
     * Only getActivity here. Cordova's interface has more members.
     */
    Activity getActivity();
}
