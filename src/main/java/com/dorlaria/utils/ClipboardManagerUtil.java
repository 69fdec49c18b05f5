/*
 * Wraps the system clipboard, using the application context of the VPClient singleton. On API 11
 * and later it stores and reads plain text through ClipData. Older versions cast the service to
 * android.text.ClipboardManager. hasText and getText accept only a clip whose description lists
 * the plain-text MIME type.
 */
package com.dorlaria.utils;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;

import com.dorlaria.app.VPClient;

/**
 * Android copy&paste API 编码差异封装
 */
public class ClipboardManagerUtil {

	public static ClipboardManager getClipboardMgr() {
		return (ClipboardManager) VPClient.getInstance().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
	}

	public static void setText(CharSequence text) {
		final ClipboardManager clipboardManager = getClipboardMgr();

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			// The first argument is the clip's label, and text becomes its single item.
			ClipData clip = ClipData.newPlainText("ClipboardManagerUtil", text);
			clipboardManager.setPrimaryClip(clip);
		} else {
			((android.text.ClipboardManager) clipboardManager).setText(text);
		}
	}

	public static boolean hasText() {
		final ClipboardManager clipboardManager = getClipboardMgr();

		boolean hasMessage = false;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			ClipDescription clipDescription = clipboardManager.getPrimaryClipDescription();
			ClipData clip = clipboardManager.getPrimaryClip();

			// Needs both a clip and a description. For example, a clip that holds only a URI of
			// another MIME type gives false.
			hasMessage = (clip != null && clipDescription != null && clipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN));
		} else {
			hasMessage = ((android.text.ClipboardManager) clipboardManager).hasText();
		}

		return hasMessage;
	}

	public static CharSequence getText() {
		final ClipboardManager clipboardManager = getClipboardMgr();


		CharSequence chars = null;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			ClipDescription clipDescription = clipboardManager.getPrimaryClipDescription();
			ClipData clip = clipboardManager.getPrimaryClip();
			if (clip != null && clipDescription != null && clipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
				// Reads only the first item. Its getText can be null when that item holds a URI or
				// an intent, not text.
				chars = clip.getItemAt(0).getText();
			}

		} else {
			chars = ((android.text.ClipboardManager) clipboardManager).getText();
		}

		return chars;
	}
}
