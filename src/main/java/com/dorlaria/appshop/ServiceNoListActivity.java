/*
 * Hosts an AppShopListFragment for one module type and titles the screen after it. It uses
 * service_no_list_title for the public-account type and app_shop_title for every other type.
 */
package com.dorlaria.appshop;

import android.os.Bundle;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;

/**
 * Shop list of one module type (extra "moduleType": PUBLICNO, the public accounts, by default;
 * SHOP for the app shop), shown by an AppShopListFragment.
 */
public class ServiceNoListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String moduleType = getIntent().getStringExtra("moduleType");
        if (moduleType == null) {
            moduleType = AppLauncher.APP_TYPE_PUBLIC_NO;
        }
        // The comparison ignores case, so any casing of the public-account type picks that title.
        setTitle(AppLauncher.APP_TYPE_PUBLIC_NO.equalsIgnoreCase(moduleType) ? R.string.service_no_list_title : R.string.app_shop_title);
        setContentView(R.layout.activity_service_no_list);
        // This is skipped on recreation, when the fragment manager restores the existing fragment.
        if (savedInstanceState == null) {
            AppShopListFragment fragment = new AppShopListFragment(null, 0);
            Bundle args = new Bundle();
            args.putString("moduleType", moduleType);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    @Override
    protected void registerRequestHandler() {
    }
}
