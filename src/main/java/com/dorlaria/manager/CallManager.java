/*
 * Shows a floating caller card over other apps when a call rings. The card is filled from the
 * local contacts table or, when there is no local match, from a network lookup by phone number.
 * register hooks a broadcast receiver and a PhoneStateListener; on API 26 and above the broadcast
 * only makes sure the listener exists, and the listener handles ringing and hang-up. Ringing goes
 * through queryContactInfo to showIncomingToast. Idle removes the card and, when the number had no
 * record, fetches it so the local table has it next time. A per-user on/off switch is kept as a
 * JSON list in shared preferences, and isRunning, hasNumberRecord, mLayout and windowManager are
 * shared by all these paths.
 */
package com.dorlaria.manager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.stmt.QueryBuilder;
import com.dorlaria.R;
import com.dorlaria.app.AppConfigConstance;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.Page;
import com.dorlaria.chat.keyboard.util.ITBUtils;
import com.dorlaria.plugin.beans.gen.MpTelContactsV;
import com.dorlaria.request.RequestUtils;
import com.dorlaria.request.UrlConstants;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机管理器
 */
public class CallManager {

    /**
     * Set from VPClient on first getInstance; release clears it, so the next getInstance asks
     * VPClient again.
     */
    private static volatile CallManager callManager = null;
    /**
     * Shared preferences key whose value is a JSON array of UserInComingBean, one entry per user
     * code.
     */
    public static String KEY_SETTING_INCOMING = "KEY_SETTING_INCOMING";

    protected Context mContext;
    protected WindowManager windowManager;
    private TelephonyManager manager;
    private PhoneStateListener phoneStateListener;

    /**
     * Null until something is stored or setIncomingDisplay creates the list.
     */
    protected List<UserInComingBean> inComingBeanList;
    protected boolean isIncomingDisplay = false;//来电弹屏
    protected View mLayout;//弹屏布局view
    protected Gson gson;
    /**
     * True while a card is shown or a local lookup is in progress, so a second ringing event does
     * nothing. Cleared on dismiss, on no local match, and when display is switched off.
     */
    protected boolean isRunning = false;//记录当前弹屏状态
    protected boolean hasNumberRecord = false;//标记来电电话号码，是否有名片记录。没有标记，挂断的时候重新查询一次，有记录则不查询。
    protected int stateBarHeigh = 0;//状态栏高度

    /**
     * Loads the per-user setting, then sends request 1242 to refresh the contacts table.
     */
    public CallManager() {
        initInComingSetting();
        //更新通讯录数据
        queryAllTelContactsInfo();
    }

    /**
     * Drag state for the card: mRawY is the finger's screen y minus the status bar, and mStartY is
     * the touch offset inside the card recorded on ACTION_DOWN.
     */
    protected int mRawY = 0;
    protected int mStartY = 0;

    public static CallManager getInstance() {
        if (callManager == null) {
            synchronized (CallManager.class) {
                if (callManager == null) {
                    callManager = VPClient.getInstance().getCallManager();
                }
            }
        }
        return callManager;
    }

    public void initInComingSetting() {
        // With the empty default, Gson's fromJson returns null, so inComingBeanList is null on
        // first run.
        String json = SharedPreferencesUtils.getString(KEY_SETTING_INCOMING, "");
        // The same Gson instance is reused by setIncomingDisplay to write the list back.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

        inComingBeanList = gson.fromJson(json, new TypeToken<List<UserInComingBean>>() {
        }.getType());
    }

    /**
     * 判断是否需要开启 来电显示
     *
     * @return
     */
    public boolean isIncomingDisplay() {
        // Finds the current user's entry; a blank flag counts as on, and any value other than "Y"
        // (in any case) counts as off. For example, "N" gives false and "" gives true. With no
        // matching entry, the field's previous value is returned, which starts as false.
        if (inComingBeanList != null && inComingBeanList.size() != 0) {
            for (int i = 0; i < inComingBeanList.size(); i++) {
                String uCode = inComingBeanList.get(i).getUserCode();
                if (uCode != null && uCode.equals(VPClient.getInstance().getCurrentUser().userCode)) {
                    String incomingDisplay = inComingBeanList.get(i).getIsIncomingDisplay();
                    isIncomingDisplay = StringUtils.isNullOrEmpty(incomingDisplay) || incomingDisplay.equalsIgnoreCase("Y");
                    break;
                }
            }
        }
        return isIncomingDisplay;
    }

    /**
     * Writes only when the value differs from the field. It updates the current user's entry or
     * appends a new one, then stores the whole list back as JSON.
     */
    public void setIncomingDisplay(boolean incomingDisplay) {
        if (isIncomingDisplay != incomingDisplay) {
            isIncomingDisplay = incomingDisplay;
            boolean isExist = false;
            if (inComingBeanList == null) {
                inComingBeanList = new ArrayList<>();
            }
            if (inComingBeanList != null && inComingBeanList.size() != 0) {
                for (int i = 0; i < inComingBeanList.size(); i++) {
                    String uCode = inComingBeanList.get(i).getUserCode();
                    if (uCode != null && uCode.equals(VPClient.getInstance().getCurrentUser().userCode)) {
                        inComingBeanList.get(i).setIsIncomingDisplay(isIncomingDisplay ? "Y" : "N");
                        isExist = true;
                        break;
                    }
                }
            }
            if (!isExist) {
                inComingBeanList.add(new UserInComingBean(VPClient.getInstance().getCurrentUser().userCode, isIncomingDisplay ? "Y" : "N"));
            }
            SharedPreferencesUtils.setString(KEY_SETTING_INCOMING, gson.toJson(inComingBeanList));
        }
    }

    /**
     * One stored setting. When Gson builds it through the no-arg constructor, a flag missing from
     * the JSON keeps the default "Y".
     */
    public static class UserInComingBean {
        private String userCode;
        private String isIncomingDisplay = "Y";

        public UserInComingBean() {
        }

        public UserInComingBean(String userCode, String isIncomingDisplay) {
            this.userCode = userCode;
            this.isIncomingDisplay = isIncomingDisplay;
        }

        public String getUserCode() {
            return userCode;
        }

        public void setUserCode(String userCode) {
            this.userCode = userCode;
        }

        public String getIsIncomingDisplay() {
            return isIncomingDisplay;
        }

        public void setIsIncomingDisplay(String isIncomingDisplay) {
            this.isIncomingDisplay = isIncomingDisplay;
        }
    }

    /**
     * Requests up to 10000 contacts in a single page, with a total count, through request code
     * 1242; the reply is not handled in this class.
     */
    public void queryAllTelContactsInfo() {
        Page page = new Page();
        page.setLength(10000);
        page.setCount(true);
        VPClient.sendRequest(1242, new Object[]{"userId", VPClient.getUserId(), "page", page});
    }

    /**
     * Unregisters the receiver only if register set mContext, stops the call-state listener, and
     * drops the singleton.
     */
    public void release() {
        if (mContext != null)
            mContext.unregisterReceiver(receiver);
        if (manager != null && phoneStateListener != null) {
            manager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        phoneStateListener = null;
        callManager = null;
    }

    public void register(Context context) {
        if (context != null) {
            // mContext must be set before registePhoneService, which reads it to get the
            // TelephonyManager.
            mContext = context;
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
            intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            // 需要 READ_PHONE_STATE 权限
            registePhoneService();
            context.registerReceiver(receiver, intentFilter);
        }
    }

    private void registePhoneService() {
        //注册监听 ，兼容Android 8.0
        if (phoneStateListener != null) {
            return;
        }
        manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new MyPhoneStateListener();
        manager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // 拨出电话去电不处理
            if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            } else if (Build.VERSION.SDK_INT >= 26) {//兼容Android 8.0
                // On API 26 and above, ringing and idle are handled only by MyPhoneStateListener,
                // so the same call is not handled twice.
                registePhoneService();
            } else {
                //获取来电号码
                String number = intent.getStringExtra("incoming_number");
                // 拨打电话来电
                if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
                    queryContactInfo(context, number);
                }
                // 挂断电话
                else if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) {
                    // If the ringing lookup found no local record, a silent network lookup after
                    // hang-up stores the contact for later calls. The flag is then reset for the
                    // next call.
                    if (!hasNumberRecord) {
                        queryAllTelContactsInfoByTelNo(context, number, false);
                    }
                    dismissIncomingToast();
                    hasNumberRecord = false;
                }
                // 通话中
                else if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                }
            }
        }
    };

    /**
     * Does nothing without overlay permission on API 23 and above, while a card is already
     * running, or when context or number is missing. It needs both the global switch and the
     * current user's setting; otherwise it clears isRunning and removes any card. Otherwise it
     * matches TEL_NO exactly and takes the first row. With no local match, the flags are cleared
     * and a network lookup with isShowToast true is started, and that reply shows the card.
     */
    public void queryContactInfo(final Context context, String number) {
        if (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context)) {
            if (!isRunning && context != null && !StringUtils.isNullOrEmpty(number)) {
                //来电弹屏总开关，与当前用户控制来电显示状态
                if (AppConfigConstance.isIncomingToast && isIncomingDisplay()) {
                    isRunning = true;
                    MpTelContactsV telContactsV = null;
                    try {
                        QueryBuilder<MpTelContactsV, String> builder = VPClient.getDao(MpTelContactsV.class).queryBuilder();
                        builder.where().eq("TEL_NO", number);

                        telContactsV = builder.queryForFirst();
                    } catch (Exception e) {
                        // A failed query is treated the same as no local match.
                        e.printStackTrace();
                    }
                    if (telContactsV == null) {
                        isRunning = false;
                        hasNumberRecord = false;
                        queryAllTelContactsInfoByTelNo(context, number, true);
                    } else {

                        hasNumberRecord = true;
                        showIncomingToast(context, telContactsV);
                    }
                } else {
                    isRunning = false;
                    dismissIncomingToast();
                }
            }
        }
    }

    /**
     * The context is cast to Activity, both for the layout inflater and for the status bar height,
     * so it must be an Activity. A missing context or contact clears isRunning and shows nothing.
     */
    public void showIncomingToast(Context context, MpTelContactsV telContactsV) {
        if (context == null || telContactsV == null) {
            isRunning = false;
            return;
        }

        // 获取布局填充器
        mLayout = ((Activity) context).getLayoutInflater().inflate(
                R.layout.layout_incoming, null);
        ImageView iv_exit = (ImageView) mLayout
                .findViewById(R.id.img_incoming_exit);
        iv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 从窗口管理器移除自定义view
                dismissIncomingToast();
            }
        });
        TextView tv_name = (TextView) mLayout.findViewById(R.id.text_incoming_name);
        if (!StringUtils.isNullOrEmpty(telContactsV.userName)) {
            tv_name.setText(telContactsV.userName);
        }

        TextView tv_department = (TextView) mLayout.findViewById(R.id.text_incoming_department);
        if (!StringUtils.isNullOrEmpty(telContactsV.deptName)) {
            String dept = telContactsV.deptName;
            if (!StringUtils.isNullOrEmpty(telContactsV.orgName)) {
                // For example, orgName "A" and deptName "B" show "（A-B）". Without a deptName the
                // department text is left as is, even when orgName is set.
                dept = telContactsV.orgName + "-" + dept;
            }
            tv_department.setText("（" + dept + "）");
        }

        ImageView avator = (ImageView) mLayout.findViewById(R.id.img_incoming_avatar);
        // A missing avatar becomes "" before it is passed to the loader.
        if (StringUtils.isNullOrEmpty(telContactsV.avatar))
            telContactsV.avatar = "";
        ImageLoaderUtils.loadAvatar(context, avator, telContactsV.avatar);

        final LayoutParams params = new LayoutParams();
        // The status bar height is measured once, then cached in the field.
        if (stateBarHeigh == 0)
            stateBarHeigh = ITBUtils.getStateBarHeigh((Activity) context);
        mLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // For example, a raw y of 500 with a 60 px status bar and a touch 40 px into the
                // card gives params.y = 500 - 60 - 40 = 400, so the card keeps its position under
                // the finger.
                mRawY = (int) (event.getRawY() - stateBarHeigh);//状态栏的高度
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mStartY = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        params.y = mRawY - mStartY;//根据xml中的高度  only y
                        windowManager.updateViewLayout(mLayout, params);// 刷新view
                        break;
                }
                // Consuming ACTION_DOWN is what lets the following ACTION_MOVE events reach this
                // listener.
                return true;// 事件消耗
            }
        });

        // 窗口管理参数
        params.type = LayoutParams.TYPE_SYSTEM_ALERT;// 窗口类型 系统 可以响应触摸事件
        params.format = PixelFormat.RGBA_8888;
        params.flags = LayoutParams.FLAG_SHOW_WHEN_LOCKED
                // 锁屏时显示，不获取焦点
                | LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.TOP; // 重心位置(顶部)
        /*** 设置宽和高 ***/
        params.width = LayoutParams.MATCH_PARENT; // 宽
        params.height = LayoutParams.WRAP_CONTENT; // 高

        float dpi = context.getResources().getDisplayMetrics().density;//当前渲染倍数
        params.x = 0; // 参考重心位置的x轴偏移量
        // The card starts 230 dp below the top edge; at a density of 3 that is 690 px.
        params.y = (int)(230f * dpi); // 参考重心位置的y轴偏移量

        // 窗口(window) 管理器
        windowManager = (WindowManager) VPClient.getInstance().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(mLayout, params); // 将自定义view添加到窗口管理器
    }

    /**
     * With no card shown, this only clears isRunning; mLayout is nulled so a second call does not
     * remove the view again.
     */
    public void dismissIncomingToast() {
        isRunning = false;
        if (mLayout != null) {
            windowManager.removeView(mLayout);
            mLayout = null;
        }
    }

    /**
     * 网络获取数据
     *
     * @param number
     */
    protected void queryAllTelContactsInfoByTelNo(final Context context, String number, final boolean isShowToast) {
        if (!StringUtils.isNullOrEmpty(number)) {
            String vUrl = UrlConstants.MP_HOST + "com.dorlaria.plugin.tool.svr.queryAllTelContactsInfoByTelNo.biz.ext";
            // This local Gson hides the field of the same name inside the reply callback.
            final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

            try {
                JSONObject json = new JSONObject();
                json.put("telNo", number);
                RequestUtils.rest(vUrl, json, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response.has("contacts") && !response.isNull("contacts")) {
                            try {
                                if (response.get("contacts") != null) {
                                    JSONArray field = response.getJSONArray("contacts");
                                    List<MpTelContactsV> datas = gson.fromJson(field.toString(),
                                            new TypeToken<List<MpTelContactsV>>() {
                                            }.getType());

                                    VPClient.getInstance().getDbHandlerQueue().push(8, datas);
                                    hasNumberRecord = true;
                                    if (isShowToast && datas != null && datas.size() > 0) {
                                        dismissIncomingToast();
                                        showIncomingToast(context, datas.get(0));
                                    }
                                }
                            } catch (JSONException e) {
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Call-state path used on API 26 and above; result only collects state text.
     */
    class MyPhoneStateListener extends PhoneStateListener {

        String result = null;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    result += " 手机空闲起来了  ";
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    result += "  手机铃声响了，来电号码:" + incomingNumber;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    result += " 电话被挂起了 ";
                    break;
            }

            // Same ringing/idle handling as the broadcast branch, used when the number is present
            // or the call ends (the idle state often comes without the number).
            if (!StringUtils.isNullOrEmpty(incomingNumber) || state == TelephonyManager.CALL_STATE_IDLE) {
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    queryContactInfo(mContext, incomingNumber);
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    if (!hasNumberRecord) {
                        queryAllTelContactsInfoByTelNo(mContext, incomingNumber, false);
                    }
                    dismissIncomingToast();
                    hasNumberRecord = false;
                }
            }
            // Passed on to the base listener after this class's own handling.
            super.onCallStateChanged(state, incomingNumber);
        }
    }
}
