/*
 * Cordova plugin that answers map and location requests from the web page by action name, compared
 * without regard to case. queryLoc reads its options, may prompt the user to enable location, then
 * starts the location client; the inner listener replies once on locCallbackContext and stops the
 * client. selectPOI opens a picker screen whose result comes back through onActivityResult to
 * completePOI. setPoints and navigation only launch activities with extras. callbackContext is
 * overwritten on every execute, so POI replies and mark errors go to the latest caller, while
 * location replies keep their own context.
 */
package com.dorlaria.appshop.plugin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dorlaria.R;
import com.dorlaria.activity.BaseMapMarkActivity;
import com.dorlaria.activity.LocationInfoActivity;
import com.dorlaria.activity.LocationSelectActivity;
import com.dorlaria.appshop.H5Activity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocInfoPlugin extends CordovaPlugin
{
    /**
     * 定位.
     */
    public static final String PLUGIN_ACTION_LOCATION = "queryLoc";
    /**
     * 选点.
     */
    public static final String PLUGIN_ACTION_POI = "selectPOI";
    /**
     * 标记点
     */
    public static final String PLUGIN_ACTION_MARK = "setPoints";
    /**
     * 显示路径.
     */
    public static final String PLUGIN_ACTION_PATH = "showPath";
    /**
     * 导航.
     */
    public static final String PLUGIN_ACTION_NAVIGATION = "navigation";

    /**
     * Request codes passed to cordova.startActivityForResult and matched again in
     * onActivityResult.
     */
    public static final int MODAL_RESULT_SETTING = 1000;
    public static final int MODAL_RESULT_POI = 1001;

    /**
     * Reply target of the most recent execute call, used by POI results and mark errors.
     */
    CallbackContext callbackContext = null;
    /**
     * Kept apart from callbackContext, so a location fix still reaches the queryLoc caller when
     * other actions run in between.
     */
    private CallbackContext locCallbackContext = null;

    /**
     * 是否需要包含地址
     */
    private boolean needAddress;
    /**
     * 是否强制打开gps
     */
    private boolean needGps;
    /**
     * 定位相关.
     */
    private LocationClient mLocClient;
    /**
     * Filled in by init and handed to the client on first use. myListener is created once and
     * registered with that same client.
     */
    private LocationClientOption locationOption = new LocationClientOption();
    private PluginLocationListenner myListener = new PluginLocationListenner();

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
    {
        // Every action, known or not, ends with true; only a JSONException while reading args
        // leaves false, which Cordova treats as an invalid action.
        boolean result = false;
        this.callbackContext = callbackContext;
        try
        {
            if (action.equalsIgnoreCase(PLUGIN_ACTION_LOCATION))
            {
                locCallbackContext = callbackContext;
                // The options object is optional; with no arguments, location runs with both flags
                // off.
                location(args.length() > 0 ? args.getJSONObject(0) : null);
            }
            else if (action.equalsIgnoreCase(PLUGIN_ACTION_MARK))
            {
                mark(args);
            }
            else if (action.equalsIgnoreCase(PLUGIN_ACTION_POI))
            {
                selectPOI(args);
            }
            else if (action.equalsIgnoreCase(PLUGIN_ACTION_PATH))
            {
                showPath(args);
            }
            else if (action.equalsIgnoreCase(PLUGIN_ACTION_NAVIGATION))
            {
                navigation(args);
            }
            else if (action.equalsIgnoreCase(PLUGIN_ACTION_NAVIGATION))
            {
                navigation(args);
            }
            result = true;
        }
        catch (JSONException jsonEx)
        {

        }

        return result;
    }

    /**
     * 导航 .
     * @param args 经度、纬度、地址、精度
     */
    public void navigation(JSONArray args) throws JSONException {
        // args is positional: [longitude, latitude, address, precision]. A missing or mistyped
        // entry throws JSONException, so execute returns false before any activity starts.
        // precision is read as an int and passed on as a float extra.
        double longitude = args.getDouble(0);
        double latitude = args.getDouble(1);
        String address = args.getString(2);
        int precistion = args.getInt(3);

        Intent it = new Intent();
        it.setClass(cordova.getActivity(), LocationInfoActivity.class);
        it.putExtra("longitude", longitude);
        it.putExtra("latitude", latitude);
        it.putExtra("address", address);
        it.putExtra("precistion", (float) precistion);
        cordova.getActivity().startActivity(it);
    }

    /**
     * 定位.
     */
    public void location(final JSONObject args) throws JSONException
    {
        // Both flags are reset on each call, so values from an earlier request never carry over.
        needGps = false;
        needAddress = false;

        if (args != null)
        {
            if (args.has("needGps"))
                needGps = args.getBoolean("needGps");
            if (args.has("needAddress"))
                needAddress = args.getBoolean("needAddress");
        }

        LocationManager locationManager = (LocationManager) cordova.getActivity().getSystemService(Context.LOCATION_SERVICE);
        //getting GPS status
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNETWORKEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // The GPS prompt takes priority when needGps is set and GPS is off. The general prompt
        // appears only when both the GPS and network providers are off. In either prompt, button
        // result 0 opens location settings and any other value shows a toast.
        if (needGps && !isGPSEnabled) //指定要强制GPS
        {
            H5Activity act = (H5Activity) cordova.getActivity();
            act.showTipDialog(act.getResources().getString(R.string.tip_title),
                    act.getResources().getString(R.string.no_gps_tip),
                    act.getResources().getString(R.string.shop_confirm_tip),
                    act.getResources().getString(R.string.shop_cancel_tip),
                    new H5Activity.DialogCallback()
                    {
                        @Override
                        public void onDialogButtonClick(int result, String obj)
                        {
                            if (result == 0)
                            {
                                openLocSetting();
                            }
                            else
                            {
                                Toast.makeText(cordova.getActivity(), cordova.getActivity().getResources().getString(R.string.no_gps_error), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        }
        else if (!isGPSEnabled && !isNETWORKEnabled)
        {
            H5Activity act = (H5Activity) cordova.getActivity();
            act.showTipDialog(act.getResources().getString(R.string.tip_title),
                    act.getResources().getString(R.string.no_loc_tip),
                    act.getResources().getString(R.string.shop_confirm_tip),
                    act.getResources().getString(R.string.shop_cancel_tip),
                    new H5Activity.DialogCallback()
                    {
                        @Override
                        public void onDialogButtonClick(int result, String obj)
                        {
                            if (result == 0)
                            {
                                openLocSetting();
                            }
                            else
                            {
                                Toast.makeText(cordova.getActivity(), cordova.getActivity().getResources().getString(R.string.no_loc_error), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        }
        // Runs right away in every case, without waiting for the user to answer a prompt.
        doLoc();
    }

    /**
     * 获得默认参数.
     * @param scanSpan 定位间隔
     * @param needGps 是否打开gps
     */
    private LocationClientOption getDefaultLocation(int scanSpan, boolean needGps)
    {
        // Builds a new option object from the given scan span and GPS flag and leaves the
        // locationOption field untouched; unlike init, it switches location notify off.
        LocationClientOption locationOption = new LocationClientOption();
        locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        locationOption.setCoorType("bd09ll");
        locationOption.setScanSpan(scanSpan);
        locationOption.setIsNeedAddress(true);
        locationOption.setOpenGps(needGps);
        locationOption.setLocationNotify(false);
        locationOption.setIsNeedLocationDescribe(true);
        locationOption.setIsNeedLocationPoiList(true);
        locationOption.setIgnoreKillProcess(false);
        locationOption.SetIgnoreCacheException(false);
        locationOption.setEnableSimulateGps(false);
        locationOption.setWifiCacheTimeOut(10000);
        return locationOption;
    }

    private void doLoc()
    {
        // On the first call, init fills locationOption, then the client is built and given that
        // option and the listener. Later calls reuse the client and only switch GPS on in its
        // current option when needGps is set; they never switch it off.
        if (mLocClient == null)
        {
            init();
            mLocClient = new LocationClient(cordova.getActivity());
            mLocClient.setLocOption(locationOption);
            mLocClient.registerLocationListener(myListener);    //注册监听函数
        }
        else
        {
            LocationClientOption option = mLocClient.getLocOption();
            if (needGps)
                option.setOpenGps(true);
        }

        // The listener stops the client after each reply, so later requests usually take the start
        // path; restart covers a client that is still running.
        if (!mLocClient.isStarted())
            mLocClient.start();
        else
            mLocClient.restart();
    }

    /**
     * 打开系统定位设置.
     */
    private void openLocSetting()
    {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Started through cordova, so the result returns to this plugin under
        // MODAL_RESULT_SETTING.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            cordova.startActivityForResult(this, intent, MODAL_RESULT_SETTING);
        }
        catch (ActivityNotFoundException ex)
        {
            // The location settings screen may not exist on some devices
            intent.setAction(Settings.ACTION_SETTINGS);
            try
            {
                cordova.startActivityForResult(this, intent, MODAL_RESULT_SETTING);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private void completeLoc(String address, String province, String city, String district, String street, double longitude, double latitude)
    {
        // Replies to the location caller with address, province, city, district, street, longitude
        // and latitude. A null string leaves its key out, because JSONObject.put removes the key
        // for a null value.
        JSONObject json = new JSONObject();
        try
        {
            json.put("address", address);
            json.put("province", province);
            json.put("city", city);
            json.put("district", district);
            json.put("street", street);
            json.put("longitude", longitude);
            json.put("latitude", latitude);

            PluginResult plgResult = new PluginResult(PluginResult.Status.OK, json);
            locCallbackContext.sendPluginResult(plgResult);
            locCallbackContext.success(json);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void completePOI(String address, String city, double longitude, double latitude)
    {
        JSONObject json = new JSONObject();
        try
        {
            // A coordinate of exactly 0 on either axis counts as no selection, and the reply then
            // carries name and uid set to the localized no_data text instead of address fields.
            // onActivityResult relies on this by passing zeros when the picker is not confirmed.
            if (longitude != 0 && latitude != 0)
            {
                json.put("address", address);
                json.put("city", city);
                json.put("longitude", longitude);
                json.put("latitude", latitude);
            }
            else
            {
                json.put("name", cordova.getActivity().getString(R.string.no_data));
                json.put("uid", cordova.getActivity().getString(R.string.no_data));
            }
            PluginResult plgResult = new PluginResult(PluginResult.Status.OK, json);
            callbackContext.sendPluginResult(plgResult);
            callbackContext.success(json);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * POI选择.
     */
    public void selectPOI(JSONArray args)
    {
        // The chosen point returns through onActivityResult under MODAL_RESULT_POI; args is not
        // read.
        Intent intent = new Intent(cordova.getActivity(), LocationSelectActivity.class);
        intent.putExtra("isUseForH5", true);
        cordova.startActivityForResult(this, intent, MODAL_RESULT_POI);
    }

    /**
     * 标注
     */
    public void mark(JSONArray args)
    {
        // Null or empty args returns without any reply to the page.
        if (args == null || args.length() <= 0)
            return;
        try
        {
            // Expects {zoomLevel: int, points: array, title?: string}. A missing zoomLevel or
            // points throws, and the catch below sends the exception text as an error. Without a
            // title, the app name is used.
            JSONObject json = args.getJSONObject(0);
            int zoomLevel = json.getInt("zoomLevel");
            String s = "";
            if (json.has("title"))
                s = json.getString("title");
            else
                s = cordova.getActivity().getString(R.string.app_name);

            JSONArray points = json.getJSONArray("points");

            Intent it = new Intent();
            it.setClass(cordova.getActivity(), BaseMapMarkActivity.class);

            it.putExtra("titleName", s);
            it.putExtra("mapPrecision", zoomLevel);
            // The points array is passed to the activity as its JSON text.
            it.putExtra("points", points.toString());

            cordova.getActivity().startActivity(it);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            PluginResult plgResult = new PluginResult(PluginResult.Status.ERROR, e.toString());
            callbackContext.sendPluginResult(plgResult);
            callbackContext.error(e.toString());
        }
    }

    /**
     * 显示路径
     */
    public void showPath(JSONArray args)
    {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        //返回选点结果
        if (resultCode == Activity.RESULT_OK)
        {
            // Returning from settings (MODAL_RESULT_SETTING) sends nothing.
            if (requestCode == MODAL_RESULT_POI && data != null)
            {
                String address = data.getStringExtra("address");
                String city = data.getStringExtra("city");
                // Missing coordinate extras default to 0, which completePOI treats as no
                // selection.
                double longtitude = data.getDoubleExtra("longitude", 0);
                double latitude = data.getDoubleExtra("latitude", 0);
                completePOI(address, city, longtitude, latitude);
            }
        }
        else if (requestCode == MODAL_RESULT_POI)
        {
            // Any non-OK result from the picker still answers the page with the no-data reply,
            // whereas an OK result without data sends nothing.
            completePOI(null, null, 0, 0);
        }

    }

    @Override
    public void onDestroy()
    {
        // The listener is removed before the client stops; if no location was ever requested,
        // there is no client and nothing happens here.
        if (mLocClient != null)
        {
            mLocClient.unregisterLocationListener(myListener);
            mLocClient.stop();
        }
        super.onDestroy();
    }

    private class PluginLocationListenner extends BDAbstractLocationListener
    {
        @Override
        public void onReceiveLocation(BDLocation location)
        {
            // A null location is ignored and leaves the client running.
            if (location != null)
            {
                int locType = location.getLocType();
                // Only GPS, network, offline, cache and offline-network-fail fix types count as
                // success. Any other type is sent to the page as an error whose message is the
                // numeric type, and the client is stopped.
                if (locType != BDLocation.TypeGpsLocation && locType != BDLocation.TypeNetWorkLocation && locType != BDLocation.TypeOffLineLocation
                        && locType != BDLocation.TypeCacheLocation && locType != BDLocation.TypeOffLineLocationNetworkFail)
                {
                    locCallbackContext.error(String.valueOf(locType));
                    mLocClient.stop();
                    return;
                }
                if (needAddress && location.getAddress() != null)
                {
                    completeLoc(location.getAddrStr(), location.getProvince(), location.getCity(), location.getDistrict(), location.getStreet(), location.getLongitude(), location.getLatitude());
                }
                else
                    completeLoc(location.getAddrStr(), location.getProvince(), location.getCity(), location.getDistrict(), location.getStreet(), location.getLongitude(), location.getLatitude());

                // Stopping after the first accepted fix gives each queryLoc a single reply, even
                // though init sets a scan span of 1000.
                mLocClient.stop();
            }
        }
    }

    private void init()
    {
        // Fills the shared locationOption before the client exists. Here GPS is always switched
        // on, whatever needGps says.
        locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        locationOption.setCoorType("bd09ll");
        locationOption.setScanSpan(1000);
        locationOption.setIsNeedAddress(true);
        locationOption.setIsNeedLocationDescribe(true);
        locationOption.setNeedDeviceDirect(false);
        locationOption.setLocationNotify(true);
        locationOption.setIgnoreKillProcess(true);
        locationOption.setIsNeedLocationDescribe(true);
        locationOption.setIsNeedLocationPoiList(true);
        locationOption.SetIgnoreCacheException(false);
        locationOption.setOpenGps(true); // 打开gps
        locationOption.setIsNeedAltitude(false); // 设置是否需要海拔高度
        locationOption.setOpenAutoNotifyMode(); // 设置开启自动回调位置模式，如果你想使用这个模式获取地理位置，你一定要确保机器开启了GPS
        locationOption.setOpenAutoNotifyMode(3000, 1, LocationClientOption.LOC_SENSITIVITY_HIGHT);
    }

}
