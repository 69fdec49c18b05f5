/*
 * Looks up a user's display name or avatar by id. The logged-in user's own values come from the
 * current user object, and every other id goes to the user info manager. Both return an empty
 * string when no user is logged in.
 */
package com.dorlaria.lmgift.utils;

import com.dorlaria.app.VPClient;

public class DataUtils {

    public static String getNameById(long uid) {
        if (VPClient.getInstance().getCurrentUser() == null) {
            return "";
        }
        long loginUId = VPClient.getInstance().getCurrentUser().userId;
        return uid == loginUId ?
                VPClient.getInstance().getCurrentUser().userName :
                VPClient.getInstance().getUserInfoManager().getName(uid);
    }

    public static String getAvatarById(long uid) {
        if (VPClient.getInstance().getCurrentUser() == null) {
            return "";
        }
        long loginUId = VPClient.getInstance().getCurrentUser().userId;
        return uid == loginUId ?
                VPClient.getInstance().getCurrentUser().avatar :
                VPClient.getInstance().getUserInfoManager().getAvatar(uid);
    }

}
