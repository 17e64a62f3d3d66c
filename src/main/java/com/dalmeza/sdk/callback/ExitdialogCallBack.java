/*
 * Single-method callback through which a dialog asks its owner to perform the exit.
 */
package com.dalmeza.sdk.callback;

public interface ExitdialogCallBack {
	void goExit();
}
