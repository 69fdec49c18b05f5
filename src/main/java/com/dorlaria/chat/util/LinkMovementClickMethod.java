/*
 * A TextView touch handler that fires a ClickableSpan only on a short tap. The press time is
 * recorded on ACTION_DOWN and compared with the long-press timeout on ACTION_UP, and getInstance
 * lazily creates one shared instance.
 */
package com.dorlaria.chat.util;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * 让消息文本中的链接、电话可点击，但长按不触发链接（长按留给消息菜单）
 */
public class LinkMovementClickMethod extends LinkMovementMethod {

    private static LinkMovementClickMethod instance;
    private long downTime;

    public static LinkMovementClickMethod getInstance() {
        if (instance == null) {
            instance = new LinkMovementClickMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = System.currentTimeMillis();
        }
        // Moves and cancels are reported as unhandled.
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
            return false;
        }
        // Converts the touch point into text-layout coordinates by removing padding and adding
        // scroll, then maps it to a character offset.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
        if (links.length == 0) {
            return false;
        }
        // With a 500 ms timeout, an UP 300 ms after DOWN clicks the link. An UP at 700 ms does
        // not, but the event is still consumed, so a long press is never taken as a link tap.
        if (action == MotionEvent.ACTION_UP && System.currentTimeMillis() - downTime < ViewConfiguration.getLongPressTimeout()) {
            links[0].onClick(widget);
        }
        return true;
    }
}
