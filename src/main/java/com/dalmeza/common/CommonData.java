/*
 * Shared, changeable locations of the H5 payment UI resources: the version JSON and the zip
 * package.
 */
package com.dalmeza.common;

public class CommonData {
	//h5支付界面资源版本
	public static String psdkversionurl = "https://static.gamesdk.example/static/sdk/sdkh5ui/sdkversion.json";
	//h5支付界面资源包
	public static String psdkpathurl = "https://static.gamesdk.example/static/sdk/sdkh5ui/sdkh5ui.zip";
}
