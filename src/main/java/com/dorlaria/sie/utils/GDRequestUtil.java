/*
 * Posts paged list queries to the portal server and hands the decoded result to a
 * GDRequestListener. Both methods build a JSON body, send it through RequestUtils.rest, and treat
 * errCode "S" in the response callback as success. On success the data array is parsed with Gson
 * into NoticeBean or NewsBean objects and put under the key "result" in the map passed to
 * onSuccess. Any other errCode goes to onFail with errMsg, or with an empty string when errMsg is
 * absent; network errors and parse exceptions also go to onFail.
 */
package com.dorlaria.sie.utils;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dorlaria.app.VPClient;
import com.dorlaria.contact.utils.ContactRequestUtil;
import com.dorlaria.request.RequestUtils;
import com.dorlaria.request.UrlConstants;
import com.dorlaria.sie.bean.NewsBean;
import com.dorlaria.sie.bean.NoticeBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GDRequestUtil {
	public static final String NEWS_TYPE_NEWS = "NEWS";
	public static final String NEWS_TYPE_FHB = "FHB";
	public static final String QUERY_TYPE_OA_NOTICE = "OA_NOTICE";
	public static final String QUERY_TYPE_OA_NEWS = "OA_NEWS";

	/**
	 * Callback for both requests. The map given to onSuccess holds a List under "result" only when
	 * the server returned non-empty data, so callers must allow the key to be absent.
	 */
	public interface GDRequestListener {
		void onSuccess(Map<String, Object> map);

		void onFail(String error);
	}

	public static void getNoticeList(final int pageIndex, final int pageSize, String keyWord, final GDRequestListener listener) {
		// Nothing is sent without a listener. Exceptions while building the body are printed and
		// no callback fires.
		if (listener != null) {
			try {
				String url = UrlConstants.MP_HOST + "com.sie.portal.SqlServerInfo.getNoticesInfo.biz.ext";
				// Gson parses date fields in the pattern year-month-day hour:minute:second; a date
				// in another format makes fromJson throw, and the inner catch turns that into
				// onFail.
				final Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

				JSONObject param = new JSONObject();
				// If getCurrentUser returns null, this dereference throws a NullPointerException;
				// the outer catch takes it, so neither callback fires.
				param.put("userCode", VPClient.getInstance().getCurrentUser().userCode);
				param.put("pageIndex", pageIndex);
				param.put("pageSize", pageSize);
				param.put("keyWord", keyWord);
				RequestUtils.rest(url, param, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						try {
							// A response without errCode, or with errCode null, matches neither
							// branch, so no callback is called.
							if (jsonObject != null && jsonObject.has("errCode") && !jsonObject.isNull("errCode") && jsonObject.get("errCode") != null) {
								String errCode = String.valueOf(jsonObject.get("errCode"));
								if ("S".equals(errCode)) {
									Map<String, Object> map = new HashMap<>();
									if (jsonObject.has("data") && !jsonObject.isNull("data") && jsonObject.get("data") != null) {
										String jsonData = jsonObject.get("data").toString();
										if(!TextUtils.isEmpty(jsonData)) {
											// The anonymous TypeToken subclass keeps the generic
											// List<NoticeBean> type, so Gson builds beans instead
											// of plain maps.
											List<NoticeBean> list = mGson.fromJson(jsonData, new TypeToken<List<NoticeBean>>() {
											}.getType());
											map.put("result", list);
										}
									}
									if (listener != null) {
										listener.onSuccess(map);
									}
								} else {
									String errMsg = "";
									if (jsonObject.has("errMsg") && !jsonObject.isNull("errMsg") && jsonObject.get("errMsg") != null) {
										errMsg = String.valueOf(jsonObject.get("errMsg"));
									}
									if (listener != null) {
										listener.onFail(errMsg);
									}

								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Reached for JSON or Gson failures inside the callback;
							// e.getMessage() may be null.
							listener.onFail(e.getMessage());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						listener.onFail(ContactRequestUtil.dealRequestVolleyError(volleyError.getMessage()));
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same flow as getNoticeList but against the getInfo endpoint. It sends no userCode, sends
	 * newsType as the type field, and parses data into NewsBean.
	 */
	public static void getNewsList(final int pageIndex, final int pageSize, String keyWord, final String newsType, final GDRequestListener listener) {
		if (listener != null) {
			try {
				String url = UrlConstants.MP_HOST + "com.sie.portal.SqlServerInfo.getInfo.biz.ext";
				final Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

				JSONObject param = new JSONObject();
				param.put("pageIndex", pageIndex);
				param.put("pageSize", pageSize);
				param.put("keyWord", keyWord);
				param.put("type", newsType);
				RequestUtils.rest(url, param, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						try {
							if (jsonObject != null && jsonObject.has("errCode") && !jsonObject.isNull("errCode") && jsonObject.get("errCode") != null) {
								String errCode = String.valueOf(jsonObject.get("errCode"));
								if ("S".equals(errCode)) {
									Map<String, Object> map = new HashMap<>();
									if (jsonObject.has("data") && !jsonObject.isNull("data") && jsonObject.get("data") != null) {
										String jsonData = jsonObject.get("data").toString();
										if(!TextUtils.isEmpty(jsonData)) {
											List<NewsBean> list = mGson.fromJson(jsonData, new TypeToken<List<NewsBean>>() {
											}.getType());
											map.put("result", list);
										}
									}
									if (listener != null) {
										listener.onSuccess(map);
									}
								} else {
									String errMsg = "";
									if (jsonObject.has("errMsg") && !jsonObject.isNull("errMsg") && jsonObject.get("errMsg") != null) {
										errMsg = String.valueOf(jsonObject.get("errMsg"));
									}
									if (listener != null) {
										listener.onFail(errMsg);
									}

								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							listener.onFail(e.getMessage());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						listener.onFail(ContactRequestUtil.dealRequestVolleyError(volleyError.getMessage()));
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
