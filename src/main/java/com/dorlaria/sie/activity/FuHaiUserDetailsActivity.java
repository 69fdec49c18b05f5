/*
 * Passes user detail responses straight to the parent handler, adding no behaviour of its own.
 */
package com.dorlaria.sie.activity;

import com.dorlaria.contact.activity.UserDetailActivity;

import java.util.HashMap;

public class FuHaiUserDetailsActivity extends UserDetailActivity {

    @Override
    public void getUserDetailSuccess(HashMap<String, Object> response) {
        super.getUserDetailSuccess(response);
    }

}
