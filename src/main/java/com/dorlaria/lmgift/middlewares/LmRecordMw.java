/*
 * Data for one record row; LmRecordAdapter shows each field in its own TextView.
 */
package com.dorlaria.lmgift.middlewares;

/**
 * 红包记录列表一行：左侧主/副文字，右侧主/副文字
 */
public class LmRecordMw {
    public String mainText;
    public String subText;
    public String rightText;
    public String rightSubText;
}
