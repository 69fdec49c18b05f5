package com.dorlaria.appshop;

/**
 * One key/value parameter handed to an H5 app (config "params", or the launcher's appParams).
 */
public class H5AppParameter {
    public String key;
    public String value;
}
