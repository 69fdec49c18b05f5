package com.dorlaria.appshop;

/**
 * App shop constants.
 */
public class ShopConstants {
    /** default shop action of the mine and home tabs: open the app shop list */
    public static final String SHOP_ACTION_CODE = "SHOP";
}
