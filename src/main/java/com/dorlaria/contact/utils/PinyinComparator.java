/*
 * Orders contacts by their sort-letter string, with a null letter treated as "#" and every "#"
 * entry placed after all others.
 */
package com.dorlaria.contact.utils;

import com.dorlaria.contact.beans.SortModel;

import java.util.Comparator;

/**
 * 按首字母排序联系人，"#" 组排在最后
 */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {
        String l1 = o1.getSortLetters() == null ? "#" : o1.getSortLetters();
        String l2 = o2.getSortLetters() == null ? "#" : o2.getSortLetters();
        // The equality check comes first so that two "#" entries tie at 0 instead of each claiming
        // to sort last.
        if (l1.equals(l2)) {
            return 0;
        } else if ("#".equals(l1)) {
            return 1;
        } else if ("#".equals(l2)) {
            return -1;
        }
        return l1.compareTo(l2);
    }
}
