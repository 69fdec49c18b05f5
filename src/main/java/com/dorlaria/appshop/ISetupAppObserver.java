package com.dorlaria.appshop;

/**
 * Told by SetupAppMgr when its app list changes; the manager hands itself over in its constructor.
 */
public interface ISetupAppObserver {
    void injectAppMgr(SetupAppMgr appMgr);

    void onAppAdd(long appId, long appHisId, int index);

    void onAppRemove(long appId, long appHisId, int index);

    void onAppChanged(long appId, long appHisId, int index);

    void onAppLoaded();
}
