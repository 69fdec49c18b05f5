/*
 * Cordova plugin whose execute only stores the callback context and returns true for every action,
 * sending no reply.
 */
package com.dorlaria.appshop.plugin;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

public class FileUploadPlugin extends CordovaPlugin
{
    CallbackContext callbackContext = null;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
    {
        this.callbackContext = callbackContext;
        return true;
    }
}
