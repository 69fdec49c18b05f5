package com.dorlaria.appshop;

/**
 * A header or cookie of an app's web environment.
 */
public class AppWebEvnItem {
    public String key;
    public String value;
}
