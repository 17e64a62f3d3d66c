/*
 * Shows a four-image guide banner on the first launch only, and on every later launch goes
 * straight to WebViewActivity. Image URLs come from a JSON object whose "data" array holds them. A
 * copy cached in preferences is shown at once and then refreshed from the network. With no cache,
 * the banner waits for the network answer, and the built-in list field is the fallback. Tapping
 * the last image or the banner's enter/skip callback opens WebViewActivity and finishes this
 * activity.
 */
package com.dalmeza.guamigame;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.qianguo.laomigame.R;
import com.dalmeza.utils.Sputils;
import com.dalmeza.utils.Yayalog;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    BGABanner mContentBanner;
    int positionnow = 0;
    /**
     * Fallback JSON in the same shape as the server answer: an object whose data array holds the
     * four image URLs that putImageToView reads.
     */
    String list ="{\n" +
            "  \"data\": [\n" +
            "    \"https://d.assets.example/static/app/s/1.png\",\n" +
            "    \"https://d.assets.example/static/app/s/2.png\",\n" +
            "    \"https://d.assets.example/static/app/s/3.png\",\n" +
            "    \"https://d.assets.example/static/app/s/4.png\"\n" +
            "  ]\n" +
            "}";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mContentBanner = (BGABanner) findViewById(R.id.banner_guide_content);

        // The flag defaults to "yes" when it was never stored, so only the first launch shows the
        // guide. It is set to "no" right after initSplash starts, before any image arrives, so a
        // launch closed early still skips the guide the next time.
        String otherfirst = Sputils.getSPstring("splashisfirst","yes",SplashActivity.this);
        if(otherfirst.equals("yes")){
            initSplash();
            Sputils.putSPstring("splashisfirst","no",SplashActivity.this);
        }else{
            Intent intent = new Intent(SplashActivity.this,WebViewActivity.class);
            startActivity(intent);
            SplashActivity.this.finish();
        }
        // This leads to the same WebViewActivity as a click on the last image.
        mContentBanner.setEnterSkipViewIdAndDelegate(0,0,new BGABanner.GuideDelegate(){

            @Override
            public void onClickEnterOrSkip() {
                Intent intent = new Intent(SplashActivity.this,WebViewActivity.class);
                startActivity(intent);
                SplashActivity.this.finish();
            }
        });
    }

    /**
     * Parses jsonstring, binds the first four data entries to the banner and then sets the click
     * delegate. A missing data array, or fewer than four entries, throws JSONException, which is
     * printed here and leaves the banner without new data. The click delegate is set either way,
     * because it sits outside the try.
     */
    private void putImageToView(String jsonstring){
        try {

            JSONObject jsonObject = new JSONObject(jsonstring);
            final JSONArray jsonArray = jsonObject.getJSONArray("data");

            mContentBanner.setAdapter(new BGABanner.Adapter<ImageView, String>() {
                @Override
                public void fillBannerItem(BGABanner banner, ImageView itemView, String model, int position) {
                    itemView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    Glide.with(SplashActivity.this).load(model).into(itemView);
                    // Records the index of the item most recently filled.
                    positionnow = position;
                }
            });
            // Only indexes 0 to 3 are read: with data ["a","b","c","d","e"], "e" is ignored. The
            // second list pairs one empty string with each of the four models.
            mContentBanner.setData(Arrays.asList(jsonArray.get(0), jsonArray.get(1), jsonArray.get(2), jsonArray.get(3)), Arrays.asList("", "", "", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mContentBanner.setDelegate(new BGABanner.Delegate<ImageView, String>() {
            @Override
            public void onBannerItemClick(BGABanner banner, ImageView itemView, String model, int position) {
                // A click opens the web view only on the last of the four images.
                if(position==3){
                    Intent intent = new Intent(SplashActivity.this, WebViewActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Shows the cached image list at once when there is one, and in both branches sends the same
     * GET for the current list.
     */
    private void initSplash(){
        Yayalog.loger("initSplash ");
        // The cache holds the full JSON text of the last parseable response, or "nourl" when
        // nothing has been stored.
        final String splashpageurl =  Sputils.getSPstring("splashpageurllist","nourl",SplashActivity.this);
        // Without a cache the banner stays empty until this request answers. If it fails or the
        // answer is not JSON, the built-in list is shown.
        if(splashpageurl.equals("nourl")){
            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.GET,
                    "https://c.assets.example/static/app/s/s.json",
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            Yayalog.loger("splash responseInfo.result:"+responseInfo.result);
                            try {
                                JSONObject jsonObject = new JSONObject(responseInfo.result);
                                // The built-in list is used only when the answer is not a JSON
                                // object at all. A JSON object whose data cannot be read is still
                                // cached and passed on, and putImageToView handles that error
                                // itself.
                                Sputils.putSPstring("splashpageurllist",jsonObject.toString(),SplashActivity.this);
                                putImageToView(jsonObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                                putImageToView(list);
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            putImageToView(list);
                        }
                    });

        }else{
            // putImageToView may run twice in this branch: now with the cached list, and again
            // once the refresh succeeds.
            putImageToView(splashpageurl);
            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.GET,
                    "https://c.assets.example/static/app/s/s.json",
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            Yayalog.loger("splash responseInfo.result:"+responseInfo.result);
                            try {
                                JSONObject jsonObject = new JSONObject(responseInfo.result);

                                //最新splash
                                Yayalog.loger("splash url:"+jsonObject.toString());
                                // Both sides are JSONObject.toString output, so an unchanged
                                // answer skips the preference write.
                                if(!splashpageurl.equals(jsonObject.toString())) {
                                    Sputils.putSPstring("splashpageurllist", jsonObject.toString(), SplashActivity.this);
                                }
                                // This runs even when the answer matched the cache, so the adapter
                                // and data are set a second time.
                                putImageToView(jsonObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // A failed refresh leaves the cached images on screen and the cache
                        // unchanged.
                        @Override
                        public void onFailure(HttpException error, String msg) {
                        }
                    });
        }
    }
}
