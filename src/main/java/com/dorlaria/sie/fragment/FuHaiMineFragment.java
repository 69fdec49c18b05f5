/*
 * Extends the mine screen: it adds a Q&A row to the inherited list container and sends profile
 * taps to FuHaiMineInfoActivity with the current user. When user details arrive, it stores
 * sourceId and userCode in shared preferences, then initializes the employee data, but only for
 * the logged-in user's record.
 */
package com.dorlaria.sie.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.appshop.newui.BaseMineListFragment;
import com.dorlaria.beans.gen.MpEmployeePositionV;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.sie.activity.FaqActivity;
import com.dorlaria.sie.activity.FuHaiMineInfoActivity;
import com.dorlaria.utils.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.List;

public class FuHaiMineFragment extends BaseMineListFragment {

    // 扩展列表项：问答中心
    protected LinearLayout extQuestionLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments are read before the view is built from them.
        initArguments();
        View rootView = initView(inflater, container, savedInstanceState);
        // The container id comes from com.dorlaria.R, the R class imported by this file.
        LinearLayout mLlList = (LinearLayout) rootView.findViewById(R.id.ll_0001);
        addQuestionView(mLlList);
        return rootView;
    }

    /** 问答中心列表 */
    protected void addQuestionView(LinearLayout ll) {
        // The row layout comes from another package's R class. Because it is inflated with a null
        // parent, its root layout attributes are dropped and addView applies the container's
        // default params.
        extQuestionLayout = (LinearLayout) getActivity().getLayoutInflater()
                .inflate(com.chinasie.vchatplus.project028.R.layout.fragment_fuhai_mine_ext_layout, null);
        ll.addView(extQuestionLayout);

        // Tapping anywhere on the row opens FaqActivity.
        extQuestionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), FaqActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void toMineInfoActivity() {
        // When the fragment is detached, getActivity is null and nothing is started.
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), FuHaiMineInfoActivity.class);
            Bundle bundle = new Bundle();
            // u is the inherited user object, passed serialized under the key "user". The result
            // comes back through the inherited requestCode.
            bundle.putSerializable("user", u);
            intent.putExtras(bundle);
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void getUserDetailSuccess(HashMap<String, Object> valueMap) {
        // The mask is hidden first, so it also disappears when the map is null.
        hideMask();
        if (valueMap != null) {
            MpUsers mpUsers = (MpUsers) valueMap.get("userInfo");
            // A null user record is not filtered here. It passes on, saveUserInfoPlugin skips it,
            // and employee data is still initialized.
            if (mpUsers != null && mpUsers.userId != VPClient.getUserId()) return; // another user's detail, asked by another screen
            saveUserInfoPlugin(mpUsers);
            List<MpEmployeePositionV> emplList = (List<MpEmployeePositionV>) valueMap.get("employee");
            initEmployeeData(emplList);
        }
    }

    private void saveUserInfoPlugin(MpUsers mpUsers) {
        // Null or empty values leave any previously stored preference unchanged.
        if(mpUsers!=null && !TextUtils.isEmpty(mpUsers.sourceId)) {
            SharedPreferencesUtils.setString("sourceId", mpUsers.sourceId);
        }
        if(mpUsers!=null && !TextUtils.isEmpty(mpUsers.userCode)) {
            SharedPreferencesUtils.setString("fHUserCode", mpUsers.userCode);
        }
    }
}
