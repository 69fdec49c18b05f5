/*
 * Turns bracketed emoji codes in chat text into inline images. Each code from '[' to ']' is looked
 * up in the VPClient emoji icon map, and a match gets an ImageSpan whose drawable is sized to the
 * text height from the paint.
 */
package com.dorlaria.chat.keyboard.util;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.dorlaria.app.VPClient;

public class EmojiUtil {


    /**
     * 将文本中的表情代码替换为表情
     *
     * @param chatText 文本内容
     * @param paint 用于计算表情大小的画笔
     * @return CharSequence
     */
    public static CharSequence getEmojiText(String chatText, Paint paint) {
        // Null or empty input returns this empty string; otherwise the SpannableString is returned
        // whether or not any span was set.
        CharSequence emojiText = "";
        if (chatText != null && !"".equals(chatText)) {
            // 将原始文本封装为一个SpannableString
            SpannableString sp = new SpannableString(chatText);
            emojiText = sp;
            char[] chars = chatText.toCharArray();
            int start = 0;

            Paint.FontMetrics fm = paint.getFontMetrics();
            // Ascent is negative, so for ascent -30.2 and descent 7.9 the height is ceil(38.1) =
            // 39 pixels, used as the square icon size.
            int textHeight = (int) Math.ceil(fm.descent - fm.ascent);

            for (int i = 0; i < chars.length; i++) {
                char c = chars[i];
                // start holds the latest '[', so "[[smile]" looks up "[smile]"; it is not reset
                // after ']', and stays 0 if no '[' came first.
                if ('['== c) {
                    start = i;
                    continue;
                }
                if (']'== c) {
                    int end = i + 1;
                    // For "hi[smile]", start is 2 and end is 9, giving "[smile]".
                    String temp = chatText.substring(start, end);
                    try {
                        if (VPClient.getInstance().getEmojiManager().getEmojiIconMap().containsKey(temp)) {
                            Drawable drawable = VPClient.getInstance().getApplicationContext().getResources().getDrawable(VPClient.getInstance().getEmojiManager().getEmojiIconMap().get(temp));
                            drawable.setBounds(0, 0, textHeight, textHeight);
                            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                            sp.setSpan(imageSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return emojiText;
    }



}
