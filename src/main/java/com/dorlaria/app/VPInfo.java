package com.dorlaria.app;

/**
 * Mutable static version numbers; versionCode starts equal to BASE_VERSION_PROJ, 2.
 */
public class VPInfo {
	//基础版本
	public static int BASE_VERSION_PROJ = 2;	
	//版本号
	public static int versionCode = BASE_VERSION_PROJ;
}
