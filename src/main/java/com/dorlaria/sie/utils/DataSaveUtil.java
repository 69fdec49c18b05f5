/*
 * Keeps MpPluginV rows, each an id paired with a content string, in the local database through
 * ORMLite. Saving creates or updates a row by id. The readers return only non-empty content,
 * either for all rows or for one id, as a list that is empty rather than null when nothing
 * matches.
 */
package com.dorlaria.sie.utils;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.dorlaria.app.VPClient;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.sie.bean.MpPluginV;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DataSaveUtil {
	public static final String VALUE_SIGN = "SER_";

	public static int saveHtmlReturnData(String id, String content) throws SQLException {
		MpPluginV pv = new MpPluginV();
		pv.dataId = id;
		pv.content = content;
		Dao tvdao = VPClient.getDao(MpPluginV.class);
		// createOrUpdate writes a second save with the same id over the existing row, and the
		// number returned is the count of rows it changed.
		Dao.CreateOrUpdateStatus status = tvdao.createOrUpdate(pv);
		return status.getNumLinesChanged();
	}
	
	public static List<String> getHtmlReturnData(){
		List<String> list = new ArrayList<String>();
		List<MpPluginV> datas = DAOUtils.queryForAll(MpPluginV.class);
		if(datas != null && datas.size() > 0){
			for (MpPluginV mpPluginV : datas) {
				if(!TextUtils.isEmpty(mpPluginV.content)){
					list.add(mpPluginV.content);
				}
			}
		}
		return list;
	}
	
	public static List<String> getHtmlReturnDataById(String dataId){
		List<String> list = new ArrayList<String>();
		Object entity = DAOUtils.getEntity(MpPluginV.class, dataId);
		if(entity != null){
			MpPluginV v = (MpPluginV) entity;
			if(v != null && !TextUtils.isEmpty(v.content)){
				list.add(v.content);
			}
		}
		return list;
	}
	
	public static int clearAllDatas(){
		return DAOUtils.deleteAllData(MpPluginV.class);
	}
	
	public static void deleteDataById(String id){
		DAOUtils.deleteDataSimple(MpPluginV.class, "ID", id);
	}
	
	public static List<MpPluginV> getAllData(){
		List<MpPluginV> data = DAOUtils.queryForAll(MpPluginV.class);
		return data;
	}
	
}
