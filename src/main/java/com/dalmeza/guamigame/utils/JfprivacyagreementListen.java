/*
 * Callbacks for the privacy dialog: already accepted, accepted now, or declined.
 */
package com.dalmeza.guamigame.utils;

public interface JfprivacyagreementListen {
	void onAlreadyConfirm();
	void onClickConfirm();
	void onClickCancel();
}
