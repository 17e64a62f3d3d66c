/*
 * Reads and writes strings and ints in one private SharedPreferences file named "laomigame". Each
 * put uses commit, so it writes synchronously and returns whether the write succeeded.
 */
package com.dalmeza.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Sputils {
	/**
	 * Each call asks the Context for the file by name again; Android hands back one shared
	 * instance per name within a process.
	 */
	private static SharedPreferences sp(Context mcontext) {
		return mcontext.getSharedPreferences("laomigame", Context.MODE_PRIVATE);
	}

	public static String getSPstring(String kv, String defaultv, Context mcontext) {
		return sp(mcontext).getString(kv, defaultv);
	}

	public static boolean putSPstring(String kv, String vv, Context mcontext) {
		return sp(mcontext).edit().putString(kv, vv).commit();
	}

	public static int getSPint(String kv, int defaultv, Context mcontext) {
		return sp(mcontext).getInt(kv, defaultv);
	}

	public static boolean putSPint(String kv, int vv, Context mcontext) {
		return sp(mcontext).edit().putInt(kv, vv).commit();
	}
}
