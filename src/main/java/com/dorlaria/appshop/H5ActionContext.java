/*
 * Declares the operations an H5 page can request on its container's toolbar and surrounding
 * chrome. Most come in pairs: one form takes a list of H5Action records to change several actions
 * at once, and the other takes one action id, or one action, with a single value. The remaining
 * operations set the toolbar title, set the visibility of the action bar, tabs and menu, or read
 * the current actions.
 */
package com.dorlaria.appshop;

import java.util.List;

/**
 * What an H5 page may do with the toolbar actions, title, tabs and menu of its container.
 */
public interface H5ActionContext {
    List<H5Action> getActions();

    H5Action getActionById(int actionId);

    void resetActions(List<H5Action> actions);

    void setActionVisible(List<H5Action> actions);

    void setActionVisible(int actionId, boolean visible);

    void removeActions(List<H5Action> actions);

    void removeActions(int actionId);

    void appendAction(List<H5Action> actions);

    void appendAction(H5Action action);

    void setActionEnable(List<H5Action> actions);

    void setActionEnable(int actionId, boolean enable);

    void anchorActions(List<H5Action> actions);

    void anchorActions(int actionId, boolean alwaysShow);

    void updateTitle(List<H5Action> actions);

    void updateTitle(int actionId, String title);

    void updateCallback(List<H5Action> actions);

    void updateCallback(int actionId, String callback);

    void updateAction(List<H5Action> actions);

    void updateAction(H5Action action);

    void setActionBarTitle(String title);

    void setActionBarVisible(boolean visible);

    void setActionChecked(int actionId, boolean checked);

    void setActionChecked(List<H5Action> actions);

    void setActionIcon(int actionId, String icon);

    void setActionIcon(List<H5Action> actions);

    void setTabVisible(boolean visible);

    void setMenuVisible(boolean visible);
}
