/*
 * Turns JSON text posted as a String on the default EventBus into a toast. showToast builds the
 * JSON and posts it, and the handler parses it. The handler acts only when the type key equals
 * "toast". The subscriber is registered when getInstance first builds the singleton, so that call
 * must come before any post, or the event reaches no handler.
 */
package com.dorlaria.atlas;

import android.widget.Toast;

import com.tencent.mm.sdk.platformtools.Log;
import com.dorlaria.app.VPClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginsApi {

    private static PluginsApi api;

    public static final String TAG = "PluginsApi";
    public static final String TYPE_TOAST = "toast";

    public static String EXTRA_TYPE = "extra_type";

    public static String EXTRA_CONTENT = "extra_content";

    public static synchronized PluginsApi getInstance() {
        if (api == null) {
            api = new PluginsApi();
        }
        return api;
    }

    private PluginsApi() {
        // Registering the same object twice makes EventBus throw, so the check comes first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /** String 广播接收
     * @param stringConten
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEventRequest(String stringConten)
    {

        // Any String posted on the default bus arrives here. Text that is not JSON only prints a
        // stack trace, and the text is logged either way.
        try {
            JSONObject jsonObject = new JSONObject(stringConten);
            handleJsonControlle(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG,"收到广播内容:"+stringConten);
    }

    public void handleJsonControlle(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has(EXTRA_TYPE)) {
            String type = jsonObject.getString(EXTRA_TYPE);
            // A missing content key gives an empty toast rather than an error.
            String content = "";
            if (jsonObject.has(EXTRA_CONTENT)) {
                content = jsonObject.getString(EXTRA_CONTENT);
            }

            if (TYPE_TOAST.equals(type)) {
                Toast.makeText(VPClient.getInstance().getApplicationContext(),content,Toast.LENGTH_SHORT).show();
            }

        }
    }


    public static void showToast(String content) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(PluginsApi.EXTRA_TYPE, PluginsApi.TYPE_TOAST);
            jsonObject.put(PluginsApi.EXTRA_CONTENT, content);
            EventBus.getDefault().post(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


}
