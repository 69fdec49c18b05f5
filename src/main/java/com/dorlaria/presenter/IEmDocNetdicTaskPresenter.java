/*
 * Extends the task presenter with paged queries: queryPersonalUploadHistory takes a Page and
 * answers through a success map or a RequestErrorEvent, while initPage, getInitPage and
 * setRefreshOrDoMore manage paging.
 */
package com.dorlaria.presenter;

import com.dorlaria.beans.Page;
import com.dorlaria.request.RequestErrorEvent;

import java.util.HashMap;
import java.util.List;

public interface IEmDocNetdicTaskPresenter extends IDocNetdicTaskPresenter {
    void initWpFilesDatas();

    Page getInitPage();

    void initPage();

    void notifyDataAdapter(List data);

    void queryPersonalUploadHistory(Page page);

    void queryPersonalUploadHistorySuccess(HashMap<String, Object> data);

    void queryPersonalUploadHistoryError(RequestErrorEvent httpRequestError);

    void setRefreshOrDoMore(boolean isLoadMore);
}
