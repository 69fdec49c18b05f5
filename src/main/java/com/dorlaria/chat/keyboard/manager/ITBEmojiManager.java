/*
 * Maps emoji codes to drawable ids in a fixed order.
 */
package com.dorlaria.chat.keyboard.manager;

import android.content.Context;
import android.text.TextUtils;

import com.dorlaria.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 表情：文本中的表情代码（如 [微笑]）与表情图片的对应
 */
public class ITBEmojiManager {

    protected Context mContext;
    /**
     * A LinkedHashMap keeps insertion order, which ITBLayout copies to lay out the emoji grid.
     */
    protected Map<String, Integer> emojiIconMap = new LinkedHashMap<>();

    public ITBEmojiManager(Context context) {
        mContext = context;
        emojiIconMap.put("[微笑]", R.drawable.emoji_smile);
        emojiIconMap.put("[大笑]", R.drawable.emoji_laugh);
        emojiIconMap.put("[难过]", R.drawable.emoji_sad);
        emojiIconMap.put("[生气]", R.drawable.emoji_angry);
        emojiIconMap.put("[惊讶]", R.drawable.emoji_surprise);
        emojiIconMap.put("[点赞]", R.drawable.emoji_thumb);
        emojiIconMap.put("[爱心]", R.drawable.emoji_heart);
        emojiIconMap.put("[再见]", R.drawable.emoji_bye);
    }

    /**
     * 整段文本只是一个表情代码时为 true（此时消息按表情发送）
     */
    public boolean isEmoji(String text) {
        // Needs an exact match on the whole string: "[微笑]" gives true, "[微笑] " or "hi[微笑]" give
        // false, and null or empty gives false.
        return !TextUtils.isEmpty(text) && emojiIconMap.containsKey(text);
    }

    /**
     * 表情代码到 drawable 资源 id，按面板显示顺序
     */
    public Map<String, Integer> getEmojiIconMap() {
        // Returns the live map, not a copy, so any change made through it affects every user.
        return emojiIconMap;
    }
}
