/*
 * Shows and edits the user's privacy switches for the current org. Rows first come from the local
 * UserPrivacySet table, and the server reply to request 1161 then replaces them. Each
 * UserPrivacySet gives a header plus one switch row per entry in its childSet JSON. Toggling a
 * switch writes Y or N into that entry and posts it to the saveUserPrivacy endpoint. On success
 * the matching childSet in listUserPrivacySet is rewritten and the whole list goes to
 * DBSyncHandler; otherwise the switch is flipped back without sending another request.
 */
package com.dorlaria.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.UserPrivacySet;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.db.DBSyncHandler;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.request.RequestUtils;
import com.dorlaria.request.UrlConstants;
import com.dorlaria.utils.StringUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 隐私设置
 */
public class PrivacyActivity extends BaseActivity {
    protected LinearLayout layoutPrivacy;
    /**
     * Holds the cached rows first and the server's rows later; saveUserPrivacySettingData finds
     * the changed entry here by fieldKey, so it should match what was rendered.
     */
    protected List<UserPrivacySet> listUserPrivacySet;
    protected Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        createCenterTitle(getString(R.string.privacy_title));

        bindView();
        initView();
        getPrivacySetByUserId();
    }

    protected void bindView() {
        layoutPrivacy = (LinearLayout) this.findViewById(R.id.linear_privacy);
        // The pattern applies to any Date values that this Gson writes or reads, both in the save
        // request and in childSet parsing.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    }

    protected void initView() {
        // Cached rows are drawn right away so the screen is not empty while request 1161 runs; a
        // null result draws nothing.
        listUserPrivacySet = DAOUtils.queryForAll(UserPrivacySet.class);
        if (listUserPrivacySet != null) {
            initContentView(listUserPrivacySet);
        }
    }

    @Override
    protected void registerRequestHandler() {
        // Pairs request code 1161 with the names of the callbacks below, so the strings and the
        // method names must match.
        requestCompleteListener.put(1161, "getPrivacySetByUserIdSuccess");
        requestErrorListener.put(1161, "getPrivacySetByUserIdFail");
    }

    protected void getPrivacySetByUserId() {
        showMask(null, getString(R.string.privacy_querying));
        // Sends userId and orgId as name and value pairs, so the settings are fetched for the org
        // chosen in the picker.
        VPClient.sendRequest(1161, new Object[]{"userId", VPClient.getUserId(), "orgId", VPClient.getInstance().getCurrentUserOrgId()});
    }

    public void getPrivacySetByUserIdSuccess(HashMap<String, Object> responseObject) {
        hideMask();
        if (responseObject != null && responseObject.containsKey("data")) {
            // The field is replaced even when the list is empty; in that case the toast shows and
            // the cached views stay on screen.
            listUserPrivacySet = (List<UserPrivacySet>) responseObject.get("data");
            if (listUserPrivacySet != null && listUserPrivacySet.size() > 0) {
                initContentView(listUserPrivacySet);
            } else {
                toast(this.getString(R.string.privacy_querying_fail));
            }
        } else {
            toast(this.getString(R.string.privacy_querying_fail));
        }
    }

    public void getPrivacySetByUserIdFail(RequestErrorEvent errorEvent) {
        hideMask();
        // A missing connection swaps in the no-network text; otherwise the server's message is
        // shown, or the generic failure text when it is empty.
        if (errorEvent != null && errorEvent.exception instanceof NoConnectionError) {
            errorEvent.errMsg = getString(R.string.request_nonetwork);
        }
        if (errorEvent != null && !StringUtils.isNullOrEmpty(errorEvent.errMsg)) {
            Toast.makeText(this, errorEvent.errMsg, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.privacy_querying_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 设置隐私集合开关监听
     */
    class OncCheckedListener implements CompoundButton.OnCheckedChangeListener {

        /**
         * Keeping both the switch and its setting lets a failed save flip that same switch back
         * and attach a new listener for it.
         */
        private UserPrivacySetting setting;
        private Switch aSwitch;

        public OncCheckedListener(Switch aSwitch, UserPrivacySetting setting) {
            this.setting = setting;
            this.aSwitch = aSwitch;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (setting != null) {
                // Checked maps to "Y" and unchecked to "N"; the setting object is changed before
                // the server answers.
                setting.fieldVal = isChecked ? "Y" : "N";
                saveUserPrivacy(aSwitch, setting);
            }
        }
    }

    /**
     * 隐私配置开关状态修改后，进行同步到服务器
     */
    protected void saveUserPrivacy(final Switch aSwitch, final UserPrivacySetting setting) {
        showMask(null, getString(R.string.privacy_saving));
        String vUrl = UrlConstants.MP_HOST + "com.dorlaria.privacy.privacyutils.saveUserPrivacy.biz.ext";
        try {
            HashMap<String, Object> map = new HashMap<>();
            // Only the one changed setting is sent under setList, together with userId and orgId;
            // Gson serializes the map and the string is parsed into a JSONObject for the request.
            map.put("setList", setting);
            map.put("userId", VPClient.getUserId());
            map.put("orgId", VPClient.getInstance().getCurrentUserOrgId());
            JSONObject jsonObject = new JSONObject(gson.toJson(map));

            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    hideMask();
                    String errCode = null;
                    try {
                        // errCode stays null unless the key is present and holds a non-empty
                        // string.
                        if (jsonObject.has("errCode") && !StringUtils.isNullOrEmpty((String) jsonObject.get("errCode"))) {
                            errCode = (String) jsonObject.get("errCode");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // "S" in any case means the server stored the value, so the change is also
                    // written to the local table.
                    if (!StringUtils.isNullOrEmpty(errCode) && "S".equalsIgnoreCase(errCode)) {
                        saveUserPrivacySettingData(setting);
                    } else if (!StringUtils.isNullOrEmpty(errCode) && "E".equalsIgnoreCase(errCode)) {
                        String errMsg = null;
                        try {
                            errMsg = (String) jsonObject.get("errMsg");
                        } catch (JSONException e) {

                        }
                        if (StringUtils.isNullOrEmpty(errMsg)) {
                            errMsg = getString(R.string.toast_privacy_saving_fail);
                        }
                        Toast.makeText(PrivacyActivity.this, errMsg, Toast.LENGTH_SHORT).show();

                        // The listener is removed first so that setChecked does not fire
                        // onCheckedChanged and send a second save; a new listener is attached
                        // afterwards.
                        aSwitch.setOnCheckedChangeListener(null);
                        aSwitch.setChecked(!aSwitch.isChecked());
                        aSwitch.setOnCheckedChangeListener(new OncCheckedListener(aSwitch, setting));

                    } else {
                        // errMsg starts as null here, so this branch always shows the default
                        // save-failure text.
                        String errMsg = null;
                        if (StringUtils.isNullOrEmpty(errMsg)) {
                            errMsg = getString(R.string.toast_privacy_saving_fail);
                        }
                        Toast.makeText(PrivacyActivity.this, errMsg, Toast.LENGTH_SHORT).show();

                        aSwitch.setOnCheckedChangeListener(null);
                        aSwitch.setChecked(aSwitch.isChecked() ? false : true);
                        aSwitch.setOnCheckedChangeListener(new OncCheckedListener(aSwitch, setting));
                    }

                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    hideMask();
                    String errMsg = getString(R.string.toast_privacy_saving_fail);
                    // A network failure gives the no-network text; any other Volley error keeps
                    // the default failure text, and both revert the switch.
                    if (volleyError instanceof NoConnectionError) {
                        errMsg = getString(R.string.request_nonetwork);
                    }

                    Toast.makeText(PrivacyActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                    aSwitch.setOnCheckedChangeListener(null);
                    aSwitch.setChecked(!aSwitch.isChecked() ? true : false);
                    aSwitch.setOnCheckedChangeListener(new OncCheckedListener(aSwitch, setting));
                }
            };

            RequestUtils.rest(vUrl, jsonObject, listener, errorListener);
        } catch (Exception e) {
            // Any exception while building or sending the request also hides the mask and flips
            // the switch back.
            hideMask();
            Toast.makeText(PrivacyActivity.this, R.string.toast_privacy_saving_fail, Toast.LENGTH_SHORT).show();
            aSwitch.setOnCheckedChangeListener(null);
            aSwitch.setChecked(!aSwitch.isChecked() ? true : false);
            aSwitch.setOnCheckedChangeListener(new OncCheckedListener(aSwitch, setting));

        }
    }

    protected void initContentView(List<UserPrivacySet> list) {
        // The container is rebuilt from scratch, so server rows replace the cached ones instead of
        // being appended.
        layoutPrivacy.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            // Each module gets its own item_privacy view, in which only the title and its hint are
            // made visible, and each only when non-empty.
            RelativeLayout layoutItem = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.item_privacy, null);
            TextView tvTitle = (TextView) layoutItem.findViewById(R.id.text_privacy_item_title);
            TextView tvTitleHint = (TextView) layoutItem.findViewById(R.id.text_privacy_item_title_hint);
            String moduleName = list.get(i).moduleName;
            if (!StringUtils.isNullOrEmpty(moduleName)) {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(moduleName);
            }

            String moduleDesc = list.get(i).moduleDesc;
            if (!StringUtils.isNullOrEmpty(moduleDesc)) {
                tvTitleHint.setVisibility(View.VISIBLE);
                tvTitleHint.setText(moduleDesc);
            }

            layoutPrivacy.addView(layoutItem);

            // childSet is a JSON array string parsed into UserPrivacySetting objects through a
            // TypeToken; an empty string adds no switch rows for that module.
            String setList = list.get(i).childSet;
            if (!StringUtils.isNullOrEmpty(setList)) {
                List<UserPrivacySetting> userPrivacySettingList = gson.fromJson(setList, new TypeToken<List<UserPrivacySetting>>() {
                }.getType());
                if (userPrivacySettingList != null && userPrivacySettingList.size() > 0) {
                    for (int j = 0; j < userPrivacySettingList.size(); j++) {
                        RelativeLayout layoutChild = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.item_privacy, null);
                        RelativeLayout relativeSet = (RelativeLayout) layoutChild.findViewById(R.id.reallayout_privacy_item);

                        TextView tvNameChild = (TextView) layoutChild.findViewById(R.id.text_privacy_item_name);
                        TextView tvHintChild = (TextView) layoutChild.findViewById(R.id.text_privacy_item_hint);
                        Switch aSwitchChild = (Switch) layoutChild.findViewById(R.id.switch_privacy_item);
                        View dividerChild = layoutChild.findViewById(R.id.divider_privacy_item);

                        String fieldName = userPrivacySettingList.get(j).fieldName;
                        // Entries with an empty fieldName are not added, so they get no switch.
                        if (!StringUtils.isNullOrEmpty(fieldName)) {
                            relativeSet.setVisibility(View.VISIBLE);
                            tvNameChild.setText(fieldName);

                            String fieldDesc = userPrivacySettingList.get(j).fieldDesc;
                            if (!StringUtils.isNullOrEmpty(fieldDesc)) {
                                tvHintChild.setVisibility(View.VISIBLE);
                                tvHintChild.setText(fieldDesc);
                            }

                            String fieldVal = userPrivacySettingList.get(j).fieldVal;
                            // "Y" or any other non-empty value besides "N" turns the switch on;
                            // "n", an empty string or null turns it off.
                            if (!StringUtils.isNullOrEmpty(fieldVal) && !fieldVal.equalsIgnoreCase("N")) {
                                aSwitchChild.setChecked(true);
                            } else {
                                aSwitchChild.setChecked(false);
                            }
                            // The listener is attached after setChecked, so drawing the initial
                            // state does not trigger a save.
                            aSwitchChild.setOnCheckedChangeListener(new OncCheckedListener(aSwitchChild, userPrivacySettingList.get(j)));

                            // With three children the divider is shown for j 0 and 1 but not for
                            // 2; a single child shows none.
                            if (userPrivacySettingList.size() > 1) {
                                if (userPrivacySettingList.size() - 1 != j) {
                                    dividerChild.setVisibility(View.VISIBLE);
                                }
                            }
                            layoutPrivacy.addView(layoutChild);
                        }
                    }
                }
            }
        }
    }

    /**
     * 隐私设置最新数据保存到本地
     */
    protected void saveUserPrivacySettingData(UserPrivacySetting setting) {
        // Nothing is written when no rows are loaded or setting is null.
        if (setting != null && listUserPrivacySet != null && listUserPrivacySet.size() != 0) {
            for (int i = 0; i < listUserPrivacySet.size(); i++) {
                String setList = listUserPrivacySet.get(i).childSet;
                if (!StringUtils.isNullOrEmpty(setList)) {
                    List<UserPrivacySetting> userPrivacySettingList = gson.fromJson(setList, new TypeToken<List<UserPrivacySetting>>() {
                    }.getType());
                    if (userPrivacySettingList != null && userPrivacySettingList.size() > 0) {
                        for (int j = 0; j < userPrivacySettingList.size(); j++) {
                            // The first entry with the same fieldKey, searched across all modules,
                            // is updated, and return ends the loop after one push.
                            if (userPrivacySettingList.get(j).fieldKey.equals(setting.fieldKey)) {
                                userPrivacySettingList.get(j).fieldVal = setting.fieldVal;
                                // The childSet string is serialized again because the rows keep
                                // their settings only in that JSON form.
                                listUserPrivacySet.get(i).childSet = gson.toJson(userPrivacySettingList);
                                // The whole list is handed to DBSyncHandler under code 32, not
                                // just the changed module.
                                DBSyncHandler.push(32, listUserPrivacySet);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 保存隐私配置开关, 请求实体类
     */
    class UserPrivacySetting {
        /**
         * These field names match the JSON keys that Gson reads from childSet and writes into the
         * save request's setList.
         */
        public String fieldCode; // 项编码
        public String fieldName; // 项名称
        public String fieldDesc; // 项描述
        public String fieldKey; // 项键值
        public String fieldVal; // 项值，Y开N闭
    }
}
