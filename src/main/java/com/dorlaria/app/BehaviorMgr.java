/*
 * Stamps user-behavior records with device details and either sends them to the server in batches
 * or hands them to the database queue when offline. Both saveUserBehavior overloads fill model,
 * vendor, screen size and OS version from values cached by initSysInfo. With a network, records
 * join the shared in-memory queue, which is flushed through VPClient.sendRequest once it holds
 * five or more. Without one, each record gets behaviorId -1 and is pushed to VPClient's DB handler
 * queue instead.
 */
package com.dorlaria.app;

import android.os.Build;

import com.dorlaria.beans.gen.MpUserBehavior;
import com.dorlaria.utils.DimensionUtils;
import com.dorlaria.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class BehaviorMgr {
    private String model, vendor, osVersion;
    private long width, height;

    /**
     * Device info is read once, gated on model being null, and reused afterwards; screen size
     * needs VPClient's application context, so the client must be initialized first.
     */
    private void initSysInfo() {
        if (model == null) {
            model = android.os.Build.MODEL;
            vendor = android.os.Build.MANUFACTURER;
            width = DimensionUtils.getScreenWidth(VPClient.getInstance().getApplicationContext());
            height = DimensionUtils.getScreenHeight(VPClient.getInstance().getApplicationContext());
            // For a release string such as 9 this yields "Android9", with no space.
            osVersion = "Android" + Build.VERSION.RELEASE;
        }
    }

    //累计满五条后批量提交
    private List<MpUserBehavior> queue = new ArrayList<MpUserBehavior>();

    public void saveUserBehavior(MpUserBehavior behavior) {
        initSysInfo();
        if (behavior != null) {
            behavior.phoneModel = model;
            behavior.phoneVendor = vendor;
            behavior.widthResolution = width;
            behavior.heightResolution = height;
            behavior.osVersion = osVersion;
        }
        if (behavior == null) {
            return;
        }
        try {
            if (NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext())) {
                queue.add(behavior);
                if (queue.size() >= 5) {
                    // The queue is copied before clear, so the list passed with the request is not
                    // emptied by the clear that follows.
                    List<MpUserBehavior> data = new ArrayList<MpUserBehavior>();
                    data.addAll(queue);
                    VPClient.sendRequest(450, new Object[]{"actions", data});
                    queue.clear();
                }
            } else {
                behavior.behaviorId=-1L;
                VPClient.getInstance().getDbHandlerQueue().push(1, behavior);
            }
        } catch (Exception e) {

        }
    }

    public void saveUserBehavior(List<MpUserBehavior> behavior) {

        // A null or empty list returns at once, without even reading device info.
        if (behavior != null && behavior.size() > 0) {
            initSysInfo();
            for (MpUserBehavior b : behavior) {
                if (b != null) {
                    b.phoneModel = model;
                    b.phoneVendor = vendor;
                    b.widthResolution = width;
                    b.heightResolution = height;
                    b.osVersion = osVersion;
                }
            }
            try {
                if (NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext())) {
                    queue.addAll(behavior);
                    // The whole list joins the queue before the size check, so a batch can exceed
                    // five: 3 queued plus 4 new sends all 7 in one request.
                    if (queue.size() >= 5) {
                        List<MpUserBehavior> data = new ArrayList<MpUserBehavior>();
                        data.addAll(queue);
                        VPClient.sendRequest(450, new Object[]{"actions", data});
                        queue.clear();
                    }
                } else {
                    for (MpUserBehavior b : behavior) {
                        if (b == null) {
                            continue;
                        }
                        b.behaviorId = -1L;
                        VPClient.getInstance().getDbHandlerQueue().push(1, b);
                    }
                }
            } catch (Exception e) {

            }
        }
    }
}
