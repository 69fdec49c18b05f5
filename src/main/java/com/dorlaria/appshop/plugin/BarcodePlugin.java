/*
 * Lets a web page start a QR scan. execute stores the callback and, for the scanCode action, opens
 * ScanQrCodeActivity for result under request code 1000. onActivityResult reads the "result"
 * string from the returned extras and sends it to the stored callback.
 */
package com.dorlaria.appshop.plugin;

import android.content.Intent;
import android.os.Bundle;

import com.dorlaria.activity.ScanQrCodeActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;

public class BarcodePlugin extends CordovaPlugin{
    /**
     * Replaced on each execute call, so a scan result goes to the most recent call.
     */
    public CallbackContext callbackContext = null;
    public static final String BARCODE_PARAM_RESULT_SUCCESS = "resultSuccess";
    public static final String BARCODE_PARAM_RESULT = "result";
    public static final String PLUGIN_ACTION_SCAN_CODE = "scanCode";
    public static final int PLUGIN_MODAL_REQUEST_BARCODE = 1000;
    @Override
    public boolean execute(String action, CordovaArgs args,
                           CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
        if(action.equals(PLUGIN_ACTION_SCAN_CODE)){
            scanCode();
        }
        // Returns true for every action, including ones that start no scan.
        return true;
    }
    public void scanCode(){
        Intent it = new Intent(cordova.getActivity(), ScanQrCodeActivity.class);
        this.cordova.startActivityForResult(this, it, PLUGIN_MODAL_REQUEST_BARCODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch(requestCode){
            case PLUGIN_MODAL_REQUEST_BARCODE:
                // resultCode is not checked. A return with no intent or no extras sends nothing,
                // while a missing "result" string is sent as a null message.
                if(intent != null){
                    Bundle b = intent.getExtras();
                    if(b != null){
                        String code = b.getString(BARCODE_PARAM_RESULT);
                        PluginResult plgResult = new PluginResult(PluginResult.Status.OK, code);
                        this.callbackContext.sendPluginResult(plgResult);
                        this.callbackContext.success(code);
                    }
                }
                break;
        }
    }

}
