/*
 * Locks the H5 page to portrait unless its config carries a setScreen parameter equal to Y, in any
 * letter case, in which case the orientation is left unspecified.
 */
package com.dorlaria.sie.activity;

import android.content.pm.ActivityInfo;

import com.dorlaria.appshop.H5Activity;
import com.dorlaria.appshop.H5AppParameter;

public class FuHaiH5Activity extends H5Activity {

    @Override
    public void applyConfig(){
        super.applyConfig();
        boolean orien = false;

        if(cfg.params!=null){
            for (H5AppParameter params:cfg.params
                 ) {
                if ("setScreen".equalsIgnoreCase(params.key)&&"Y".equalsIgnoreCase(params.value)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    orien = true;
                }
            }
        }

        // Runs when params is null or when no entry matched.
        if(!orien)setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);



    }

}
