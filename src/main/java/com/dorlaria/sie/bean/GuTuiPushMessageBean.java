package com.dorlaria.sie.bean;

/**
 * Payload of a Getui push opened from the notification (Gson); action "new_message" opens the app.
 */
public class GuTuiPushMessageBean {
    private String action;

    public String getAction() {
        return action;
    }
}
