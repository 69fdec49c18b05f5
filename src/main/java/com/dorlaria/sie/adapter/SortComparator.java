package com.dorlaria.sie.adapter;

import com.dorlaria.beans.gen.MpAppHisV;

import java.util.Comparator;

/**
 * Orders apps by ascending seqNo (service order).
 */
public class SortComparator implements Comparator<MpAppHisV> {
    @Override
    public int compare(MpAppHisV a, MpAppHisV b) {
        return a.seqNo < b.seqNo ? -1 : (a.seqNo == b.seqNo ? 0 : 1);
    }
}
