/*
 * View contract for a tabbed department file screen. The presenter sends department-list and
 * user-power results back through the success and error callbacks, and reads the send-file mode,
 * department, choice count and context from the view.
 */
package com.dorlaria.view;

import android.content.Context;

import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.request.RequestErrorEvent;

import java.util.HashMap;

public interface IDocNetdicView extends ICommNetdicView{

    boolean hasOutChoiceFile(String folderId);

    void queryUserDeptListSuccess(HashMap<String, Object> params);

    void queryUserDeptListError(RequestErrorEvent errorEvent);

    boolean isSendFile();

    MpDepartments getDeptValues();

    int getChoiceListSize();

    void queryPowerByUserSuccess(HashMap<String, Object> params);

    void queryPowerByUserError(RequestErrorEvent requestErrorEvent);


    Context getContext();

}
