/*
 * Stand-in for Apache Cordova's CordovaWebView; MmapiPlugin only passes it on.
 */
package org.apache.cordova;

/**
 * Empty here, unlike Cordova's, which declares many methods.
 */
public interface CordovaWebView {
}
