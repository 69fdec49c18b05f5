/*
 * Extends the task presenter with paged queries: queryPendingFileByUser takes a Page and user id
 * and answers through a success map or a RequestErrorEvent. examineFileOnGroupSuccess receives a
 * result map, and setRefreshOrDoMore picks refresh or load-more.
 */
package com.dorlaria.presenter;

import com.dorlaria.beans.Page;
import com.dorlaria.request.RequestErrorEvent;

import java.util.HashMap;
import java.util.List;

public interface IMaNetdicTaskPresenter extends IDocNetdicTaskPresenter {

    void initWpFilesDatas();

    Page getInitPage();

    void initPage();

    void notifyDataAdapter(List bean);

    void queryPendingFileByUser(Page page, String userId);

    void queryPendingFileByUserSuccess(HashMap<String, Object> data);

    void queryPendingFileByUserError(RequestErrorEvent httpRequestError);

    void setRefreshOrDoMore(boolean isLoadMore);

    void examineFileOnGroupSuccess(HashMap<String, Object> o);
}
