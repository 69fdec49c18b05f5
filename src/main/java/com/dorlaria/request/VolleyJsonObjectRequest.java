/*
 * A Volley JSON request that adds the stored session headers to each call and shows the
 * login-expired dialog when a response carries the authrequired header. Its getJsonObjectRequest
 * overrides each build a new instance from the same arguments, so a no-argument instance can act
 * as a factory for the five constructor forms.
 */
package com.dorlaria.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.dorlaria.app.VPClient;
import com.dorlaria.utils.LogUtils;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VolleyJsonObjectRequest extends AbstractJsonObjectRequest {
    public VolleyJsonObjectRequest() {
    }

    public VolleyJsonObjectRequest(int method, String url, JSONObject jsonRequest,
                                   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    public VolleyJsonObjectRequest(int method, String url, Response.Listener<JSONObject> listener,
                                   Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public VolleyJsonObjectRequest(int method, String url, String requestBody, Response.Listener<JSONObject> listener,
                                   Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
    }

    public VolleyJsonObjectRequest(String url, JSONObject jsonRequest,
                                   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, jsonRequest, listener, errorListener);
    }

    public VolleyJsonObjectRequest(String url, Response.Listener<JSONObject> listener,
                                   Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Returning null supplies no form-encoded parameters to Volley.
        return null;
    }

    /**
     * Each factory override maps onto the constructor with the same parameters, so adding a
     * constructor form means adding the matching override.
     */
    @Override
    public VolleyJsonObjectRequest getJsonObjectRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        return new VolleyJsonObjectRequest(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    public VolleyJsonObjectRequest getJsonObjectRequest(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        return new VolleyJsonObjectRequest(method, url, listener, errorListener);
    }

    @Override
    public VolleyJsonObjectRequest getJsonObjectRequest(int method, String url, String requestBody, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        return new VolleyJsonObjectRequest(method, url, requestBody, listener, errorListener);
    }

    @Override
    public VolleyJsonObjectRequest getJsonObjectRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        return new VolleyJsonObjectRequest(url, jsonRequest, listener, errorListener);
    }

    @Override
    public VolleyJsonObjectRequest getJsonObjectRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        return new VolleyJsonObjectRequest(url, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Headers are read from shared preferences each time Volley asks for them, so a session
        // saved after the request was built is still sent. Each value is added only when
        // non-empty, so with no stored session the map is empty and no session headers go out.
        String vexpire = SharedPreferencesUtils.getString("vexpire", "");
        String vsessionid = SharedPreferencesUtils.getString("vsessionid", "");
        HashMap<String, String> hashMap = new HashMap<>();
        if (!StringUtils.isNullOrEmpty(vexpire))
            hashMap.put("vexpire", vexpire);
        if (!StringUtils.isNullOrEmpty(vsessionid))
            hashMap.put("vsessionid", vsessionid);
        return hashMap;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // Only a value of Y, in any letter case, triggers the dialog; a missing or empty header is
        // stopped by the null-or-empty check before equalsIgnoreCase runs.
        String authrequired = response.headers.get("authrequired");
        if (!StringUtils.isNullOrEmpty(authrequired) && authrequired.equalsIgnoreCase("Y")) {
            LogUtils.e("authrequired:" + authrequired);
            VPClient.getInstance().getVAppManager().getAppNoticeDialogManager().showLoginOverstayedDialog();
        }
        // The response is parsed and delivered as usual even after the dialog is shown, so the
        // caller's listener still runs.
        return super.parseNetworkResponse(response);
    }
}
