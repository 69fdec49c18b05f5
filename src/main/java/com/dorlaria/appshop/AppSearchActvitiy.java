/*
 * Lists the apps that carry one tag. The tag becomes the screen title and, together with the
 * module type, the arguments of an embedded AppShopListFragment, which does the loading.
 */
package com.dorlaria.appshop;

import android.os.Bundle;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;

/**
 * Apps of one tag (extras "searchTag", "moduleType"), shown by an AppShopListFragment.
 */
public class AppSearchActvitiy extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String tag = getIntent().getStringExtra("searchTag");
        setTitle(tag);
        setContentView(R.layout.activity_service_no_list);
        // This runs only on first creation; after recreation the fragment manager restores the
        // fragment, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            AppShopListFragment fragment = new AppShopListFragment(null, 0);
            Bundle args = new Bundle();
            args.putString("moduleType", getIntent().getStringExtra("moduleType"));
            args.putString("tagName", tag);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    @Override
    protected void registerRequestHandler() {
    }
}
