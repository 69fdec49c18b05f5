/*
 * Reads feature switches from two JSON assets: VplusBaseConfig.json, parsed by Gson into
 * VAppConfig, and ProjectConfig.json, kept as a JSONObject. Each switch getter except
 * inComingToastEnable first lets checkConfig reload whichever source is null. It then returns the
 * project value when its key exists and is not null, and the base value otherwise. A project value
 * that getBoolean cannot read makes the getter return true rather than the base value.
 */
package com.dorlaria.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.VAppConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * VplusBaseConfig 配置管理类
 * Vplus SDK 里的配置是通过 VplusBaseConfig.json 做公共配置
 * ProjectConfig.json 对 VplusBaseConfig.json里的配置进行重写
 */
public class VAppConfigManager {
    private final String vAppConfigFileName = "VplusBaseConfig.json";
    private final String vProjectConfigFileName = "ProjectConfig.json";
    /**
     * Shared instance built on the first getInstance call. The public constructor can still build
     * others, each rereading both assets.
     */
    private static VAppConfigManager instance = null;
    private VAppConfig vAppConfig = null;
    private JSONObject projectConfigJson = null;

    public VAppConfigManager() {
        // Both reads use VPClient's application context. If it is null, the asset call throws, the
        // catch runs and defaults come back.
        vAppConfig = getDefaultAppConfig(VPClient.getInstance().getApplicationContext());
        projectConfigJson = getProjectConfigJson(VPClient.getInstance().getApplicationContext());
    }

    public static VAppConfigManager getInstance() {
        if (instance == null) {
            instance = new VAppConfigManager();
        }
        return instance;
    }

    private VAppConfig getDefaultAppConfig(Context con) {
        try {
            // Lines are joined without line breaks, which JSON does not need between tokens. Any
            // failure returns a default-constructed VAppConfig.
            InputStream is = con.getAssets().open(vAppConfigFileName);
            InputStreamReader reader = new InputStreamReader(is, "UTF-8");
            BufferedReader br = new BufferedReader(reader);
            StringBuilder builder = new StringBuilder();
            String temp = "";
            while ((temp = br.readLine()) != null) {
                builder.append(temp);
            }
            br.close();
            reader.close();
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            // Gson returns null for empty content or a literal null, leaving vAppConfig null;
            // checkConfig then tries again on the next getter.
            return gson.fromJson(builder.toString(), VAppConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new VAppConfig();
    }

    private JSONObject getProjectConfigJson(Context con) {
        try {
            // A missing or malformed file yields an empty JSONObject, so every getter falls back
            // to the base config.
            InputStream is = con.getAssets().open(vProjectConfigFileName);
            InputStreamReader reader = new InputStreamReader(is, "UTF-8");
            BufferedReader br = new BufferedReader(reader);
            StringBuilder builder = new StringBuilder();
            String temp = "";
            while ((temp = br.readLine()) != null) {
                builder.append(temp);
            }
            br.close();
            reader.close();
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            return new JSONObject(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * 检查配置是否已加载，未加载则重新读取
     */
    private void checkConfig() {
        // Only null sources are reloaded. A default VAppConfig or empty JSONObject from a failed
        // read counts as loaded and is not retried.
        if (vAppConfig == null) {
            vAppConfig = getDefaultAppConfig(VPClient.getInstance().getApplicationContext());
        }
        if (projectConfigJson == null) {
            projectConfigJson = getProjectConfigJson(VPClient.getInstance().getApplicationContext());
        }
    }

    /**
     * 是否允许发消息
     *
     * @return true 则允许，false 则不允许
     */
    public boolean isSendMessageEnable() {
        checkConfig();
        // JSONObject.getBoolean accepts true/false or the strings "true"/"false" in any case.
        // Anything else throws, the empty catch falls through, and the method returns true.
        // Example: "vSendMessageEnable": false returns false whatever the base says, while "no"
        // returns true.
        if (projectConfigJson.has("vSendMessageEnable") && !projectConfigJson.isNull("vSendMessageEnable")) {
            try {
                return projectConfigJson.getBoolean("vSendMessageEnable");
            } catch (JSONException e) {

            }
        } else {
            return vAppConfig.isSendMessageEnable();
        }
        return true;
    }

    /**
     * 是否支持服务指令
     */
    public boolean isAppUseServiceOrder() {
        checkConfig();
        // Same lookup order as isSendMessageEnable: a non-null project key wins, an unreadable one
        // gives true, and otherwise the base value is used.
        if (projectConfigJson.has("vAppUseServiceOrder") && !projectConfigJson.isNull("vAppUseServiceOrder")) {
            try {
                return projectConfigJson.getBoolean("vAppUseServiceOrder");
            } catch (JSONException e) {

            }
        } else {
            return vAppConfig.isAppUseServiceOrder();
        }
        return true;
    }

    /**
     * 是否开启原生应用消息红点
     *
     * @return true 则有红点
     */
    public boolean isAppUserRedPoint() {
        checkConfig();
        if (projectConfigJson.has("vAppUserRedPoint") && !projectConfigJson.isNull("vAppUserRedPoint")) {
            try {
                return projectConfigJson.getBoolean("vAppUserRedPoint");
            } catch (JSONException e) {

            }
        } else {
            return vAppConfig.isAppUserRedPoint();
        }
        return true;
    }

    /**
     * 是否开放钱包
     */
    public boolean isWalletEnable() {
        checkConfig();
        if (projectConfigJson.has("vWalletEnable") && !projectConfigJson.isNull("vWalletEnable")) {
            try {
                return projectConfigJson.getBoolean("vWalletEnable");
            } catch (JSONException e) {

            }
        } else {
            return vAppConfig.isWalletEnable();
        }
        return true;
    }

    /**
     * 是否支持会议
     */
    public boolean isMeetingEnable() {
        checkConfig();
        if (projectConfigJson.has("vMeetingEnable") && !projectConfigJson.isNull("vMeetingEnable")) {
            try {
                return projectConfigJson.getBoolean("vMeetingEnable");
            } catch (JSONException e) {

            }
        } else {
            return vAppConfig.isMeetingEnable();
        }
        return true;
    }

    /**
     * 是否支持直播
     */
    public boolean isHuaJiaoLive() {
        checkConfig();
        // The project key here is vHJLiveEnable, while the fallback is the base
        // isHuajiaoLiveEnable value.
        if (projectConfigJson.has("vHJLiveEnable") && !projectConfigJson.isNull("vHJLiveEnable")) {
            try {
                return projectConfigJson.getBoolean("vHJLiveEnable");
            } catch (JSONException e) {

            }
        } else {
            return vAppConfig.isHuajiaoLiveEnable();
        }
        return true;
    }

    /**
     * 是否H5应用提前下载
     */
    public boolean isH5DownLoad() {
        checkConfig();
        // The project key here is isH5Down.
        if (projectConfigJson.has("isH5Down") && !projectConfigJson.isNull("isH5Down")) {
            try {
                return projectConfigJson.getBoolean("isH5Down");
            } catch (JSONException e) {

            }
        } else {
            return vAppConfig.isH5Download();
        }
        return true;
    }

    /**
     * 是否支持清除数据
     */
    public boolean isClearData() {
        checkConfig();
        if (projectConfigJson.has("vClearDataEnable") && !projectConfigJson.isNull("vClearDataEnable")) {
            try {
                return projectConfigJson.getBoolean("vClearDataEnable");
            } catch (JSONException e) {

            }
        } else {
            return vAppConfig.isClearDataEnable();
        }
        return true;
    }

    /**
     * 接收到消息是否弹窗
     */
    public boolean inComingToastEnable() {
        // Returns true without consulting either configuration.
        return true;
    }

    /**
     * 创建群聊是否选择上级
     */
    public boolean isSelectParent() {
        checkConfig();
        if (projectConfigJson.has("isSelectParent") && !projectConfigJson.isNull("isSelectParent")) {
            try {
                return projectConfigJson.getBoolean("isSelectParent");
            } catch (JSONException e) {

            }
        } else {
            return vAppConfig.isSelectParent();
        }
        return true;
    }

    /**
     * 是否显示分公司
     */
    public boolean isVisieBranchOffice() {
        checkConfig();
        if (projectConfigJson.has("isVisieBranchOffice") && !projectConfigJson.isNull("isVisieBranchOffice")) {
            try {
                return projectConfigJson.getBoolean("isVisieBranchOffice");
            } catch (JSONException e) {

            }
        } else {
            return vAppConfig.isVisieBranchOffice();
        }
        return true;
    }
}
