/*
 * Shows a full-screen gift dialog that plays a frame-by-frame gift animation with its sound
 * between two users, with their avatars, names, VIP badges and the gift amount. The constructors
 * store the gift data and call initlogic, which builds the frame animation from numbered PNG
 * files, loads the VIP badges and avatars, and prepares the sound asynchronously. dialogShow
 * starts the sound and the animation together once the player is prepared, or at once if there is
 * no player. It then schedules an automatic dismissal. On dismissal the frame bitmaps are recycled
 * and the MediaPlayer is released, so a dismissed instance cannot replay its animation.
 */
package com.dalmeza.guamigame.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalmeza.sdk.callback.ExitdialogCallBack;
import com.dalmeza.sdk.utils.Basedialogview;
import com.dalmeza.sdk.viewbase.AssetsCopyTOSDcard;
import com.dalmeza.sdk.viewbase.DisplayUtils;
import com.dalmeza.sdk.viewbase.JfImageView;
import com.dalmeza.sdk.viewbase.JfTextView;
import com.dalmeza.sdk.viewbase.ResourceUtil;
import com.dalmeza.sdk.viewbase.ShineTextView;
import com.dalmeza.sdk.xml.MachineFactory;
import com.dalmeza.utils.DeviceUtil;
import com.dalmeza.utils.Yayalog;

import java.io.File;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class Gift_dialog extends Basedialogview {
    private ImageView mImageView;
    protected final int SHOWCONTENT = 3;

    public ExitdialogCallBack mExitdialogcallback;

    private ShineTextView mGivename1View;

    private ShineTextView mGivename2View;

    private JfImageView mTouxiang1View;

    private JfImageView mTouxiang2View;

    private JfImageView mGuajian1View;

    private String mVip1type;

    private String mVip2type;

    private JfImageView mGuajian2View;

    private Button mStartbuttonView;

    private AnimationDrawable giftanim;

    private String mGiftname;

    private MediaPlayer player;

    private String mAv1url;

    private String mAv2url;

    private String mVip2name;

    private String mVip1name;

    private ShineTextView mGivesizeView;

    private String mGiftmount;

    private ImageButton iv_mPre;

    private LinearLayout ll_mPre;

    /**
     * Number of frame files to look for (giftname_0.png up to giftname_65.png by default). It also
     * sets the auto-dismiss delay together with frame.
     */
    private int mPicturecount = 66;

    /**
     * Milliseconds each frame stays on screen. With the defaults the dialog closes after 66 * 55 =
     * 3630 ms.
     */
    private int frame=55;

    private JfTextView mFrameView;

    private int namestoptime = 400;




    public Gift_dialog(Activity activity) {
        super(activity);
    }

    public Gift_dialog(Activity facty, String giftname, String vip1type, String vip2type, String av1url, String
            av2url, String giftmount,  String vip1name, String vip2name) {
        super(facty);
        this.mGiftname = giftname;
        this.mVip1type = vip1type;
        this.mVip2type = vip2type;
        this.mAv1url = av1url;
        this.mAv2url = av2url;
        this.mVip1name = vip1name;
        this.mVip2name = vip2name;
        this.mGiftmount=giftmount;
        initlogic();
    }
    /**
     * Same as the nine-argument constructor, but it also takes the frame time and frame count as
     * decimal strings. Integer.parseInt throws NumberFormatException on a null or non-numeric
     * value, and both are parsed before initlogic runs, so they are already used when the frames
     * are built.
     */
    public Gift_dialog(Activity facty,String giftname,String vip1type,String vip2type,String av1url,String av2url,String
            giftmount,String vip1name,String vip2name,String frametime,String piccountstr) {
        super(facty);
        this.mGiftname=giftname;
        this.mVip1type=vip1type;
        this.mVip2type=vip2type;
        this.mAv1url=av1url;
        this.mAv2url=av2url;
        this.mVip1name = vip1name;
        this.mVip2name = vip2name;
        this.mGiftmount=giftmount;
        this.frame = Integer.parseInt(frametime);
        this.mPicturecount = Integer.parseInt(piccountstr);
        initlogic();
    }

    public ImageView getmImageView() {
        return mImageView;
    }

    public void setmImageView(ImageView mImageView) {
        this.mImageView = mImageView;
    }

    @Override
    public void createDialog(Activity mActivity) {
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        boolean isLandscape = DeviceUtil.isLandscape(mContext);
        // These dimensions go to MachineFactory.MachineView for the root layout: 1080 by 1920 in
        // portrait, swapped to 1920 by 1080 in landscape.
        int width = 1080;
        int height = 1920;
        if (isLandscape) {
            width = 1920;
            height = 1080;
        }
        baselin = new LinearLayout(mContext);
        baselin.setOrientation(LinearLayout.VERTICAL);
        MachineFactory machineFactory = new MachineFactory(mActivity);
        machineFactory.MachineView(baselin, width, height, "LinearLayout");
        baselin.setBackgroundColor(Color.TRANSPARENT);
        baselin.setGravity(Gravity.CENTER_VERTICAL);
        // Inflates the giftdialog layout straight into baselin, so every view looked up below is
        // found under the returned root.
        View viewgift = View.inflate(mActivity, ResourceUtil.getIdFromLayout(mContext, "giftdialog"), baselin);
        mImageView = (ImageView) viewgift.findViewById(ResourceUtil.getIdByName(mActivity, "id", "frame_animation"));
        mStartbuttonView = (Button) viewgift.findViewById(ResourceUtil.getIdByName(mActivity, "id", "bt_dialogstart"));
        ShineTextView mGivetextView = (ShineTextView) viewgift.findViewById(ResourceUtil.getIdByName(mActivity, "id",
                "tv_givetext"));
        mGivetextView.addOuterShadow((float) 12, 0, 0, Color.parseColor("#881c40"));
        mGivetextView.invalidate();
        mGivesizeView = (ShineTextView) viewgift.findViewById(ResourceUtil.getIdByName(mActivity, "id",
                "tv_givesize"));
        mGivesizeView.addOuterShadow((float) 12, 0, 0, Color.parseColor("#881c40"));
        mGivesizeView.addOuterShadow((float) 12, 0, 0, Color.parseColor("#881c40"));
        mGivesizeView.invalidate();
        mGivename1View = (ShineTextView) viewgift.findViewById(ResourceUtil.getIdByName(mActivity, "id",
                "tv_givename1"));
        mGivename1View.addOuterShadow((float) 12, 0, 0, Color.parseColor("#881c40"));
        mGivename1View.addOuterShadow((float) 12, 0, 0, Color.parseColor("#881c40"));
        mGivename1View.invalidate();
        mGivename2View = (ShineTextView) viewgift.findViewById(ResourceUtil.getIdByName(mActivity, "id",
                "tv_givename2"));
        mGivename2View.addOuterShadow((float) 12, 0, 0, Color.parseColor("#881c40"));
        mGivename2View.addOuterShadow((float) 12, 0, 0, Color.parseColor("#881c40"));
        mGivename2View.invalidate();
        mTouxiang1View = (JfImageView) viewgift.findViewById(ResourceUtil.getIdByName(mActivity, "id",
                "im_touxiang1"));
        mTouxiang2View = (JfImageView) viewgift.findViewById(ResourceUtil.getIdByName(mActivity, "id",
                "im_touxiang2"));
        mGuajian1View = (JfImageView) viewgift.findViewById(ResourceUtil.getIdByName(mActivity, "id",
                "im_guajian1"));
        mGuajian2View = (JfImageView) viewgift.findViewById(ResourceUtil.getIdByName(mActivity, "id",
                "im_guajian2"));
        JfImageView mJfImageViewClose = (JfImageView) viewgift.findViewById(ResourceUtil.getIdByName(mActivity, "id",
                "bt_dialogStop"));

        // mFrameView is only looked up and shown in debug builds. initlogic checks the same
        // condition before writing to it, so it is never touched when it is null.
        if (DeviceUtil.isDebug(mActivity)) {
            mFrameView = (JfTextView) viewgift.findViewById(ResourceUtil.getIdByName(mActivity, "id",
                    "bt_dialogframe"));
            mFrameView.setVisibility(View.VISIBLE);
            mFrameView.setTextColor(Color.parseColor("#ff0000"));
        }
        mJfImageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDismiss();
            }
        });

        dialog.setContentView(baselin);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        wl.alpha = 1.0f;
        // The window itself stays fully opaque, while everything behind the dialog is dimmed to
        // half.
        wl.dimAmount = 0.5f;
        window.setAttributes(wl);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCanceledOnTouchOutside(true);
        // 点dialog以外的区域，dialog消失
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        // Dismissing by any route (close button, outside touch or the timed dismissal) ends here.
        // The frame bitmaps are freed and the sound stopped and released. player is set to null so
        // the onPrepared callback of dialogShow skips it if preparation finishes after dismissal.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                tryRecycleAnimationDrawable(giftanim);
                if (player != null) {
                    // 释放平台声音
                    player.stop();
                    player.release();
                    player = null;
                }
                Yayalog.loger("shoudong gc");
                System.gc();
            }
        });
    }


    /**
     * 初始化数据
     */
    private void initlogic() {

        //创建本地帧动画并设置
        AssetsCopyTOSDcard asset = new AssetsCopyTOSDcard(mActivity);
        // The frame folder is base_path followed directly by the gift name. Frames inside it are
        // named after the gift as well.
        doStartAnimation(asset.base_path + mGiftname, mImageView, mGiftname);
        mGivename1View.setText(mVip1name);
        mGivename2View.setText(mVip2name);
        mGivesizeView.setText("x" + mGiftmount);

        if (DeviceUtil.isDebug(mActivity)) {
            mFrameView.setText("当前每张图片停留时间：" + frame);
        }
        // A VIP type of 0 or below leaves the badge view unchanged. For type "3" the file is
        // base_path/vip/vip3.png. If that file is missing, getImgFromLocal returns null and the
        // badge is set to a null bitmap.
        if (Integer.parseInt(mVip1type) > 0) {
            mGuajian1View.setImageBitmap(getImgFromLocal(asset.base_path + File.separator +
                    "vip" + File.separator + "vip" + Integer.parseInt(mVip1type) + ".png"));
        }

        if (Integer.parseInt(mVip2type) > 0) {

            mGuajian2View.setImageBitmap(getImgFromLocal(asset.base_path + File.separator +
                    "vip" + File.separator + "vip" + Integer.parseInt(mVip2type) + ".png"));

        }

        // Both avatars use a square size of 175 passed through DisplayUtils.dealWihtSize. The
        // corner radius is half that size, so the square image is cropped to a circle.
        ImageOptions options = new ImageOptions.Builder()
                .setSize(DisplayUtils.dealWihtSize(175, mActivity), DisplayUtils.dealWihtSize(175, mActivity))//图片大小
                .setRadius(DisplayUtils.dealWihtSize(175, mActivity) / 2)//ImageView圆角半径
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setIgnoreGif(false)//是否忽略GIF格式的图片
                .build();
        Log.e("av url1:", mAv1url);
        Log.e("av url2:", mAv2url);
        x.image().bind(mTouxiang1View, mAv1url, options);
        x.image().bind(mTouxiang2View, mAv2url, options);
        // prepareAsync returns at once. The player is only ready when its OnPreparedListener
        // fires, and that listener is attached in dialogShow.
        player = new MediaPlayer();
        try {
            player.setDataSource(asset.base_path + "giftvoice" + File
                    .separator + mGiftname + ".mp3");
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // Without its sound the gift still plays: dialogShow starts it at once.
            player.release();
            player = null;
        }


    }

    /**
     * 返回一个空的动画集合，重复次数为1
     */
    private AnimationSet getScaAnmis() {
        AnimationSet scaleAnim = new AnimationSet(true);
        scaleAnim.setRepeatCount(1);
        return scaleAnim;

    }

    @Override
    public void dialogShow() {
        //开始播放语音
        MediaPlayer.OnPreparedListener playgift = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (player != null) {
                    player.start();
                }
                mTouxiang1View.startAnimation(getScaAnmis());
                mTouxiang2View.startAnimation(getScaAnmis());
                mGuajian1View.startAnimation(getScaAnmis());
                mGuajian2View.startAnimation(getScaAnmis());
                giftanim.start();
            }
        };
        super.dialogShow();
        if (player != null) {
            player.setOnPreparedListener(playgift);
        } else {
            // With no player there is nothing to wait for, so the listener is called directly with
            // a null MediaPlayer, which its body never reads.
            playgift.onPrepared(null);
        }
        // new Handler() binds to the calling thread's Looper, so dialogShow must run on a thread
        // that has one. The delay is mPicturecount * frame, based on the expected frame count and
        // not on how many frame files were actually found.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                dialogDismiss();

            }
        }, mPicturecount * frame);
    }

    /**
     * 获取当前程序的名字
     */
    public synchronized static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(),
                    0);
            // labelRes is 0 when the application label is a plain string and not a resource.
            // getString(0) then throws, the catch block logs it, and the method returns null. Any
            // other failure also returns null.
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 从本地文件读取bitmap，文件不存在时返回null
     */
    private Bitmap getImgFromLocal(String filePath) {
        Bitmap bitmap = null;
        Log.e("xxx", "filePath = " + filePath);
        File file = new File(filePath);
        // A missing file returns null. BitmapFactory.decodeFile also returns null for a file it
        // cannot decode, so callers must accept a null bitmap either way.
        if (file.exists()) {
            bitmap = BitmapFactory.decodeFile(filePath);
        }
        return bitmap;
    }

    /**
     * 构建帧动画并设置到ImageView
     */
    private void doStartAnimation(String anmipathname, ImageView imview, String anminame) {

        Log.e("ccccc", "x = " + imview.getX() + ", y = " + imview.getY() + " anmipathname:" + anmipathname);


        // The new drawable replaces giftanim. onDismiss and dialogShow both use this field, so it
        // must be built before either runs.
        giftanim = new AnimationDrawable();

        // Frames are loaded as <giftname>_0.png up to <giftname>_(mPicturecount-1).png. A frame
        // that is missing is skipped.
        for (int i = 0; i < mPicturecount; i++) {
            if (new File(anmipathname + File.separator + anminame + "_" + i + ".png").exists()) {
                Log.e("ccccc", "添加的动画文件" + anmipathname + File.separator + anminame + "_" + i + ".png");
                Bitmap bitmap = getImgFromLocal(anmipathname + File.separator + anminame + "_" + i + ".png");
                BitmapDrawable bitmapDrawable=new BitmapDrawable(bitmap);
                giftanim.addFrame(bitmapDrawable, frame);

            }
        }
        // Plays once and stops on the last frame instead of looping until the timed dismissal.
        giftanim.setOneShot(true);
        //设置动画

        imview.setImageDrawable(giftanim);


        Log.e("ccccc", "....  x = " + imview.getX() + ", y = " + imview.getY());

    }

    @Override
    public void dialogDismiss() {
        super.dialogDismiss();
        Log.e("huishou", "++++");
    }

    /**
     * description:try to free AnimationDrawable resources.
     */
    private void tryRecycleAnimationDrawable(AnimationDrawable currentAnimationDrawable) {
        // Stops the animation, then recycles every frame bitmap. A recycled bitmap cannot be drawn
        // again, so this must only run when the dialog is going away.
        if (currentAnimationDrawable != null) {
            currentAnimationDrawable.stop();
            // This local Drawable shadows the int field frame inside this method.
            Drawable frame = null;
            for (int i = 0; i < currentAnimationDrawable.getNumberOfFrames(); i++) {
                frame = currentAnimationDrawable.getFrame(i);
                if (frame instanceof BitmapDrawable) {
                    if (((BitmapDrawable) frame).getBitmap() != null) {
                        ((BitmapDrawable) frame).getBitmap().recycle();
                    }
                }
                // Clearing each frame's callback and then the drawable's own callback drops their
                // references back to the view.
                frame.setCallback(null);
            }
            currentAnimationDrawable.setCallback(null);
        }
    }
}
