/*
 * Shows a privacy agreement through JfprivacyagreementUtils before the app goes on. If the
 * agreement was already confirmed, or the user confirms it now, the activity starts SplashActivity
 * and finishes itself. If the user cancels, it only finishes, so nothing else is launched from
 * this screen.
 */
package com.dalmeza.guamigame;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.qianguo.laomigame.R;
import com.dalmeza.guamigame.utils.JfprivacyagreementListen;
import com.dalmeza.guamigame.utils.JfprivacyagreementUtils;

public class PrivacyagreementActivity extends AppCompatActivity {
    BGABanner mContentBanner;
    int positionnow = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        final JfprivacyagreementUtils jfprivacyagreementUtils = new JfprivacyagreementUtils();
        // Navigation happens only inside these listener callbacks, so this screen stays open until
        // one of them fires.
        jfprivacyagreementUtils.privacyAgreementShow(PrivacyagreementActivity.this, "示例科技公司", new JfprivacyagreementListen() {
            @Override
            public void onAlreadyConfirm() {
                Intent intent = new Intent(PrivacyagreementActivity.this,SplashActivity.class);
                startActivity(intent);
                // Finishing takes this screen off the back stack, so Back from the splash does not
                // return to the agreement.
                finish();
            }

            @Override
            public void onClickConfirm() {
                Intent intent = new Intent(PrivacyagreementActivity.this,SplashActivity.class);
                startActivity(intent);
                finish();
            }
            @Override
            public void onClickCancel() {
                //不同意
                PrivacyagreementActivity.this.finish();
            }
        });
    }

}
