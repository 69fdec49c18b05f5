/*
 * Dialog that shows a check-in window and address, and submits a sign-in with the device's current
 * position. onCreate starts a Baidu location client whose listener overwrites longitude, latitude
 * and signAddress on each fix. The sign button sends request 1081 with whatever values are held at
 * that moment. The result comes back over EventBus and is shown as a toast. The location client
 * and EventBus registration are created in onCreate, and onStart and onStop rely on them existing.
 */
package com.dorlaria.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpActivitySign;
import com.dorlaria.chat.bean.CheckInArguments;
import com.dorlaria.chat.util.TimeUtil;
import com.dorlaria.request.RequestCompleteEvent;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CheckInDialog extends Dialog {
    private ImageView closeImg;
    private TextView timeTv;
    private TextView addressTv;
    private Button sign_btn;
    public LocationClient mLocationClient;
    public MyLocationListener mMyLocationListener;
    /**
     * These stay empty strings until the first fix arrives, and are sent as-is if the user signs
     * before then.
     */
    public String longitude = "";
    public String latitude = "";
    public String signAddress = "";
    private CheckInArguments arguments;
    private TextView titleTv;
    private String title;

    /**
     * Leaves arguments null, so initView fills no text and toSign does nothing.
     */
    public CheckInDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public CheckInDialog(Context context, CheckInArguments arguments, String title) {
        super(context);
        this.arguments = arguments;
        this.title = title;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_check_in_layout);
        setCanceledOnTouchOutside(false);
        getLocation(getContext());
        initView();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // getLocation already started the client in onCreate, so this only restarts it after an
        // onStop.
        if (!mLocationClient.isStarted()) {
            mLocationClient.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops location updates and EventBus delivery while the dialog is not visible.
        mLocationClient.stop();
        EventBus.getDefault().unregister(this);
    }


    private void initView() {
        timeTv = (TextView) findViewById(R.id.check_time_tv);
        addressTv = (TextView) findViewById(R.id.check_address_tv);
        titleTv = (TextView) findViewById(R.id.meeting_detail_title_first);
        closeImg = (ImageView) findViewById(R.id.close_img_bg);
        sign_btn = (Button) findViewById(R.id.sign_btn);

        if (arguments != null) {
            addressTv.setText(arguments.addressName);
            titleTv.setText(title);
            try {
                // If either time string fails to parse, the exception is swallowed and the time
                // view keeps its layout text.
                timeTv.setText(TimeUtil.parseTimeNormal(TimeUtil.dateStringToLong(arguments.signStart))
                        + " 至 " + TimeUtil.parseTimeNormal(TimeUtil.dateStringToLong(arguments.signEnd)));
            } catch (Exception e) {
            }
        }

        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sign_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toSign();
            }
        });

    }

    private void toSign() {
        // Without arguments there is no activity id to sign into.
        if (arguments == null) {
            return;
        }
        MpActivitySign mpActivitySign = new MpActivitySign();
        mpActivitySign.activityId = arguments.activityId;
        // The user id is converted to a string for the empId field.
        mpActivitySign.empId = VPClient.getUserId() + "";
        mpActivitySign.latitude = latitude;
        mpActivitySign.longitude = longitude;
        mpActivitySign.signAddress = signAddress;
        // Sends the latest listener values; the response is picked up in onEventMainThread.
        VPClient.sendRequest(1081, new Object[]{"activityId", arguments.activityId
                , "mpSign", mpActivitySign});
    }

    private void getLocation(Context context) {
        mLocationClient = new LocationClient(context);
        mMyLocationListener = new MyLocationListener();
        //注册监听函数
        mLocationClient.registerLocationListener(mMyLocationListener);
        //配置定位SDK参数
        InitLocation();
        //开始定位
        mLocationClient.start();
    }

    private void InitLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式：高精度
        option.setCoorType("bd09ll");                      //返回百度经纬度坐标
        option.setScanSpan(1000);                          //发起定位请求的间隔，单位ms
        option.setIsNeedAddress(true);                     //需要返回地址信息
        mLocationClient.setLocOption(option);
    }


    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // A null fix is ignored, so the previous coordinates and address remain.
            if (bdLocation != null) {
                longitude = bdLocation.getLongitude() + "";
                latitude = bdLocation.getLatitude() + "";
                signAddress = bdLocation.getAddrStr();
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Object event) {
        if (event instanceof RequestCompleteEvent) {
            RequestCompleteEvent evt = (RequestCompleteEvent) event;
            if (evt.what == 1081) {
                HashMap<String, Object> map = (HashMap<String, Object>) evt.response;
                // Responses without errCode are ignored; otherwise errMsg is toasted whatever the
                // errCode value.
                if (map == null || !map.containsKey("errCode")) {
                    return;
                }
                String status = (String) map.get("errCode");
                String msg = (String) map.get("errMsg");
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
