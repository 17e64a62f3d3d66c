/*
 * Relays a broadcast to WebViewActivity: reads the "packagepath" string extra, logs it, and starts
 * that activity with the same extra.
 */
package com.dalmeza.guamigame.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalmeza.guamigame.WebViewActivity;

public class UpDateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String packagepath=intent.getStringExtra("packagepath");
        Log.i("TAG", "userClick:我被点击啦！！！packagepath: "+packagepath);
        // The new-task flag is needed because the receiver's context is not an activity.
        Intent i=new Intent(context,WebViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("packagepath", packagepath);
        context.startActivity(i);
    }
}
