/*
 * Static holder of the logged-in user's uid and tokens, shared across the process.
 */
package com.dalmeza.main;

public class YYWMain {
	/**
	 * 当前登录用户，由sdk登录写入
	 */
	public static User mUser = new User();

	public static class User {
		public String uid;
		public String token;
		public String yywtoken;
	}
}
