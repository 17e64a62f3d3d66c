/*
 * Endpoint URLs held as static, non-final strings, so code can reassign them.
 */
package com.dalmeza.utils;

public class ViewConstants {
	//sdk更新检查
	public static String updateurl = "https://api.gamesdk.example/sdk/update/";
	//防沉迷在线时长上报
	public static String online_v2 = "https://api.gamesdk.example/sdk/online_v2/";
}
