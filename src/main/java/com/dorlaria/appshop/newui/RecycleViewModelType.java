/*
 * Integer view-type constants, each distinct, for telling RecyclerView row kinds apart.
 */
package com.dorlaria.appshop.newui;

public class RecycleViewModelType {

    public static final int TITLEITEM = 2;
    public static final int GRALLYITEM = 3;
    public static final int ITEMVIEW = 4;
}
