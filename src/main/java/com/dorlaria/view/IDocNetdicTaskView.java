package com.dorlaria.view;

/**
 * 文件管理多部门显示界面
 * <pre>
 *     1、显示多部门多界面
 * </pre>
 */
public interface IDocNetdicTaskView extends ICommNetdicView{

}
