/*
 * Overrides the forward step of SelectContactManager to open ForwardShowAllContactActivity for a
 * result; the pick comes back to the caller's onActivityResult under the given code.
 */
package com.dorlaria.sie.utils;

import android.app.Activity;
import android.content.Intent;

import com.dorlaria.contact.activity.ForwardShowAllContactActivity;
import com.dorlaria.contact.utils.SelectContactManager;

public class FuHaiSelectContactManager extends SelectContactManager{
	@Override
	public void forwardMsg(Activity mActivity, int code) {
		Intent intent = new Intent(mActivity, ForwardShowAllContactActivity.class);
		mActivity.startActivityForResult(intent, code);
	}
}
