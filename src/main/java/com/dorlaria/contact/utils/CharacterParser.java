/*
 * Converts text to lowercase, toneless Hanyu Pinyin with pinyin4j, so names can be compared by
 * spelling. The output format is set once in the constructor and reused for each character.
 */
package com.dorlaria.contact.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 汉字转拼音（pinyin4j），用于联系人排序和搜索
 */
public class CharacterParser {
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    public CharacterParser() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v, so 女 becomes "nv".
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * 返回整句的拼音，汉字取第一个读音，其它字符原样保留；如 "张3" 得 "zhang3"
     */
    public String getSelling(String chs) {
        if (chs == null) {
            // Null is treated as empty text, which sorts before any non-empty spelling.
            return "";
        }
        StringBuilder buffer = new StringBuilder();
        for (char c : chs.toCharArray()) {
            String[] pinyins = null;
            try {
                // A character with several readings returns several spellings, and only the first
                // is used. A character pinyin4j cannot map gives null and is appended unchanged; a
                // conversion exception is logged and handled the same way.
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (pinyins != null && pinyins.length > 0) {
                buffer.append(pinyins[0]);
            } else {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }
}
