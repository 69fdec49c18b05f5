/*
 * Cleans up a list of app history records before display, as an override of the parent manager's
 * clearMoreData hook. It first merges records that share an appId, then scans backwards to drop
 * entries whose names match certain localized strings. Entries matching the collection string are
 * moved into a separate list that callers read through getCollection.
 */
package com.dorlaria.appshop.newui;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.appshop.ISetupAppObserver;
import com.dorlaria.appshop.SetupAppMgr;
import com.dorlaria.beans.gen.MpAppHisV;

import java.util.ArrayList;
import java.util.List;

public class SetupMineMgr extends SetupAppMgr {

    /**
     * Refilled on each clearMoreData call and handed out as the live list, not a copy.
     */
    protected List<MpAppHisV> collection = new ArrayList<>();



    public SetupMineMgr(ISetupAppObserver appObserver) {
        super(appObserver);
    }


    @Override
    protected  List<MpAppHisV> clearMoreData(List<MpAppHisV> app){
        // Cleared first so the list holds only the collection entries from the latest pass.
        collection.clear();
        long seqNo;
        for(int i=0;i<app.size();i++) {
            // Runs from the end down to i+1, so removing index j never shifts the elements still
            // to be visited.
            for (int j = app.size() - 1; j > i; j--) {

                if (app.get(i).appId == app.get(j).appId) {
                    seqNo = app.get(j).seqNo;
                    // A duplicate with lastHisId 0 is dropped and the survivor inherits its seqNo.
                    // Example: A(seq 1, last 5) at i and A(seq 2, last 0) at j leaves one A with
                    // seq 2. If both have a nonzero lastHisId, both are kept.
                    if(app.get(j).lastHisId == 0) {
                        app.remove(j);
                        app.get(i).seqNo = seqNo;
                        continue;
                    }

                    seqNo = app.get(i).seqNo;
                    if(app.get(i).lastHisId == 0) {
                        app.get(j).seqNo = seqNo;
                        // Removing index i shifts later items left, so i-- makes the outer loop
                        // look at that index again.
                        app.remove(i);
                        i--;
                        break;
                    }
                }
            }
        }

        // Walks backwards so removals do not skip the next element. Names are compared
        // case-insensitively against the app's localized strings.
        for (int i = app.size()-1; i > -1; i--) {
            MpAppHisV mpAppHisV =app.get(i);
            if(mpAppHisV != null && mpAppHisV.appName.equalsIgnoreCase(VPClient.getInstance().getApplicationContext().getString(R.string.setting)))
            {
                app.remove(i);
            }
            if(mpAppHisV != null && mpAppHisV.appName.equalsIgnoreCase(VPClient.getInstance().getApplicationContext().getString(R.string.input_app_collection)))
            {
                collection.add(mpAppHisV);
                app.remove(i);
            }
            if(mpAppHisV!=null && (mpAppHisV.appName.equalsIgnoreCase(VPClient.getInstance().getApplicationContext().getString(R.string.base_mine_code_str))
                || mpAppHisV.appName.equalsIgnoreCase(VPClient.getInstance().getApplicationContext().getString(R.string.base_mine_code_new_str)))){
                app.remove(i);
            }

        }




        return  app;
    }

    public List<MpAppHisV> getCollection() {
        return collection;
    }
}
