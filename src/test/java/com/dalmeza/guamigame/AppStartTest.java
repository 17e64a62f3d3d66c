package com.dalmeza.guamigame;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.Button;

import com.qianguo.laomigame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void firstStartShowsConsentDialog() {
        PrivacyagreementActivity activity = Robolectric.setupActivity(PrivacyagreementActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ShadowWebView web = shadowOf((android.webkit.WebView) dialog.findViewById(R.id.yinsiwebview));
        assertEquals("file:///android_asset/qg_ysxy.html", web.getLastLoadedUrl());
        assertNotNull(web.getJavascriptInterface("GameApi"));
        assertNotNull((Button) dialog.findViewById(R.id.agree));
    }
}
