/*
 * Callbacks the net-disk dialogs use to report user actions: a confirmed name for a new item, a
 * folder or a file, each menu action with its list position, and the delete confirmation.
 */
package com.dorlaria.util;

import com.dorlaria.bean.DocNetdicBean;

public interface NetdicInterface {
	public void onNetdicInterfaceClick(String name, DocNetdicBean bean, String folderId);
	public void onNetdicFileInterfaceClick(String name, DocNetdicBean bean, String folderId);
	public void onReNameNetdicFile(int position, DocNetdicBean bean);
	public void onDownLoadNetdicFile(int position, DocNetdicBean bean);
	public void onChangePNetdicFile(int position, DocNetdicBean bean);
	public void onDeleteNetdicFile(int position, DocNetdicBean bean);
	public void onSureNetdicClick(DocNetdicBean bean);
}
