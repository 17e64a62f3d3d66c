/*
 * Shows a dialog that plays a frame-by-frame gift animation from image files on local storage.
 * Around it the dialog shows two names, a gift count, two avatars loaded by URL, two VIP badge
 * images and a gift sound. createDialog inflates the giftdialog layout and keeps its views in
 * fields, and initlogic (called from the constructors) fills those views, builds the frame
 * animation and starts preparing the sound. dialogShow starts the sound, the scale animations and
 * the frame animation, then schedules a dismissal after mPicturecount*frame milliseconds. The
 * dismiss listener, reached by that timer, the stop button or a touch outside, recycles the frame
 * bitmaps and releases the player.
 */
package com.dalmeza.sdk.viewbase;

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
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalmeza.sdk.callback.ExitdialogCallBack;
import com.dalmeza.sdk.utils.Basedialogview;
import com.dalmeza.sdk.xml.MachineFactory;
import com.dalmeza.utils.DeviceUtil;
import com.dalmeza.utils.Handle;

import java.io.File;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class Gift_dialog extends Basedialogview {


    protected final int SHOWCONTENT=3;
    private ImageView mImageView;
    /**
     * Number of frame files tried, and together with frame it sets how long the dialog stays open:
     * 66 frames at 50 ms give 3300 ms.
     */
    private int mPicturecount=66;
    /**
     * Duration of one animation frame in milliseconds, used both for each AnimationDrawable frame
     * and for the auto-dismiss delay.
     */
    private int frame=50;
    /**
     * Pause in milliseconds, split evenly around the midpoint, during which the avatars and badges
     * stay at full size between growing and shrinking.
     */
    private int namestoptime=400;
    private Handle mhander;

    /**
     * Built in doStartAnimation and started in dialogShow; its bitmaps are recycled in the dismiss
     * listener, so it must not be drawn again after dismissal.
     */
    private AnimationDrawable giftanim;

    private String mGiftname;
    private String mVip1name ;
    private String mVip2name;

    private String mVip1type;
    private String mVip2type;

    private String mAv1url;
    private String mAv2url;

    private String mGiftmount;

    /**
     * Created and prepared asynchronously in initlogic, started in dialogShow once prepared, and
     * released and set to null on dismiss.
     */
    private MediaPlayer player;

    private Button mStartbuttonView;
    private JfImageView mGuajian1View;
    private JfImageView mGuajian2View;
    /**
     * 头像部分
     */
    private JfImageView mTouxiang1View;
    private JfImageView mTouxiang2View;

    private ShineTextView mGivename1View;
    private ShineTextView mGivename2View;
    private ShineTextView mGivesizeView;

    private ImageButton iv_mPre;
    private LinearLayout ll_mPre;

    public ExitdialogCallBack mExitdialogcallback;

    public Gift_dialog(Activity activity) {
        super(activity);
        this.mhander=new Handle();


    }
    /**
     * @param duration	每帧时长(毫秒)
     * @param pucturecount	帧数
     */

    public Gift_dialog(Activity activity, String name,String vipname1,String vipname2,String avm,String avf,String gc,
                       String banpeople1,String banpeople2,String duration,String pucturecount) {
        super(activity);
        this.mhander=new Handle();
        this.mGiftname=name;
        this.mVip1type=vipname1;
        this.mVip2type=vipname2;
        this.mAv1url=avm;
        this.mAv2url=avf;
        this.mVip1name = banpeople1;
        this.mVip2name=banpeople2;
        this.mGiftmount=gc;
        // Both strings are parsed as decimal ints, and a non-numeric value throws
        // NumberFormatException out of the constructor; "40" and "75" give 75 frames of 40 ms and
        // a 3000 ms dialog.
        this.frame=Integer.parseInt(duration);
        this.mPicturecount=Integer.parseInt(pucturecount);
        // initlogic dereferences the views that createDialog assigns, so those fields must already
        // be set at this point.
        initlogic();

    }


  /**
   * Keeps the default 66 frames of 50 ms each.
   */
  public Gift_dialog(Activity activity, String name,String vipname1,String vipname2,String avm,String avf,String gc,String banpeople1,String banpeople2) {
      super(activity);
      this.mhander=new Handle();
      this.mGiftname=name;
      this.mVip1type=vipname1;
      this.mVip2type=vipname2;
      this.mAv1url=avm;
      this.mAv2url=avf;
      this.mVip1name = banpeople1;
      this.mVip2name=banpeople2;
      this.mGiftmount=gc;
      initlogic();
  }

    public ImageView getmImageView() {
        return mImageView;
    }

    public void setmImageView(ImageView mImageView) {
        this.mImageView = mImageView;
    }

    @Override
    public void createDialog(Activity activity) {
        // The layout is built against a reference size of 1080x1920 in portrait, swapped to
        // 1920x1080 in landscape.
        dialog=new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        boolean islandscape=DeviceUtil.isLandscape(mContext);

        int phoneheight=1920;
        int phonwidth=1080;
        if(islandscape){
            phonwidth=1920;
            phoneheight=1080;
        }


        baselin=new LinearLayout(mContext);
        baselin.setOrientation(LinearLayout.VERTICAL);
        //设置布局
        MachineFactory mf=new MachineFactory(activity);
        mf.MachineView(baselin, phonwidth, phoneheight, "LinearLayout");
        baselin.setBackgroundColor(Color.TRANSPARENT);
        baselin.setGravity(Gravity.CENTER_VERTICAL);


        // Inflating into baselin attaches the layout to it, so all later findViewById lookups
        // search that tree.
        View view = View.inflate(activity, ResourceUtil.getIdFromLayout(mContext, "giftdialog"), baselin);
        mImageView=(ImageView) view.findViewById(ResourceUtil.getIdByName(activity, "id", "frame_animation"));

        mStartbuttonView=(Button) view.findViewById(ResourceUtil.getIdByName(activity, "id", "bt_dialogstart"));




        ShineTextView mGivetext=(ShineTextView) view.findViewById(ResourceUtil.getIdByName(activity, "id", "tv_givetext"));
        mGivetext.addOuterShadow(12,0,0,Color.parseColor("#881c40") );
        mGivetext.invalidate();
        mGivesizeView=(ShineTextView ) view.findViewById(ResourceUtil.getIdByName(activity, "id", "tv_givesize"));
        mGivesizeView.addOuterShadow(12,0,0,Color.parseColor("#881c40") );
        mGivesizeView.addOuterShadow(12,0,0,Color.parseColor("#881c40") );
        mGivesizeView.invalidate();
        mGivename1View=(ShineTextView)view.findViewById(ResourceUtil.getIdByName(activity, "id", "tv_givename1"));
        mGivename1View.addOuterShadow(12,0,0,Color.parseColor("#881c40") );
        mGivename1View.addOuterShadow(12,0,0,Color.parseColor("#881c40") );
        mGivename1View.invalidate();

        mGivename2View=(ShineTextView)view.findViewById(ResourceUtil.getIdByName(activity, "id", "tv_givename2"));
        mGivename2View.addOuterShadow(12,0,0,Color.parseColor("#881c40") );
        mGivename2View.addOuterShadow(12,0,0,Color.parseColor("#881c40") );
        mGivename2View.invalidate();

        mTouxiang1View=(JfImageView)view.findViewById(ResourceUtil.getIdByName(activity, "id", "im_touxiang1"));
        mTouxiang2View=(JfImageView)view.findViewById(ResourceUtil.getIdByName(activity, "id", "im_touxiang2"));
        mGuajian1View=(JfImageView)view.findViewById(ResourceUtil.getIdByName(activity, "id", "im_guajian1"));
        mGuajian2View=(JfImageView)view.findViewById(ResourceUtil.getIdByName(activity, "id", "im_guajian2"));

        JfImageView bt_dialogStop=(JfImageView)view.findViewById(ResourceUtil.getIdByName(activity, "id", "bt_dialogStop"));




        // The stop button closes the dialog early, which still runs the dismiss listener below.
        bt_dialogStop.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                dialogDismiss();
            }
        });

        dialog.setContentView(baselin);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        // The dialog itself is fully opaque while whatever lies behind it is dimmed by half.
        lp.alpha = 1.0f ;
        lp.dimAmount = 0.5f;
        dialogWindow.setAttributes(lp);


        dialog.setCanceledOnTouchOutside(false);



        // Because this call comes last, a touch outside the dialog cancels it and so dismisses it.
        dialog.setCanceledOnTouchOutside(true);

        // A BitmapDrawable with no bitmap draws nothing, so the default window background is
        // replaced and only the transparent layout is visible.
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());

        // Runs on every dismissal path, so frame bitmaps and the media player are released whether
        // the timer, the stop button or an outside touch closed the dialog.
        dialog.setOnDismissListener(new Dialog.OnDismissListener()
        {

            @Override
            public void onDismiss(DialogInterface arg0) {

                // Recycling happens only here, after the dialog is gone, because a recycled bitmap
                // can no longer be drawn.
                tryRecycleAnimationDrawable(giftanim);
                if( player != null ) {
                    player.release();
                    player = null;
                }

                // Only a hint to the runtime to reclaim the now-released frame bitmaps sooner.
                System.gc();
            }
        });

    }
    private void initlogic(){
        AssetsCopyTOSDcard copy=new AssetsCopyTOSDcard(mActivity);

        // Frames are read from a folder named after the gift under the copied assets base path.
        final String mpmpath=copy.base_path+mGiftname;
        doStartAnimation(mpmpath,mImageView,mGiftname);


        // The names and count are plain strings; the count is shown with an "x" prefix, so "5"
        // displays as "x5".
        mGivename1View.setText(mVip1name);
        mGivename2View.setText(mVip2name);
        mGivesizeView.setText("x"+mGiftmount);
        //镶嵌的vip头像的设置
        mGuajian1View.setImageBitmap(getImgFromLocal(
                copy.base_path + File.separator+"vip"
                        + File.separator+"vip"+Integer.parseInt(mVip1type)+".png"));
        // Badge paths are built as base_path/vip/vip<n>.png, where n is the parsed VIP type, so
        // "03" gives vip3.png. A non-numeric type throws, and a missing file yields a null bitmap,
        // which leaves the badge empty.
        mGuajian2View.setImageBitmap(getImgFromLocal(
                copy.base_path + File.separator+"vip"
                        + File.separator+"vip"+Integer.parseInt(mVip2type)+".png"));
        // Both avatars are drawn at 175 scaled units square with a radius of half that, which
        // rounds them into circles; GIF avatars are kept animated.
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setSize(DisplayUtils.dealWihtSize(175, mActivity),DisplayUtils.dealWihtSize(175, mActivity))
                .setRadius(DisplayUtils.dealWihtSize(175, mActivity)/2)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setIgnoreGif(false)//不忽略gif格式
                .build();
        Log.e("av url1:",mAv1url);
        Log.e("av url2:",mAv2url);
        // xUtils loads the avatar URLs in the background and fills the views when each image
        // arrives.
        x.image().bind(mTouxiang1View, mAv1url, imageOptions);
        x.image().bind(mTouxiang2View, mAv2url, imageOptions);

        player=new MediaPlayer();

        try {

            // The sound file is base_path + "giftvoice/" + gift name + ".mp3".
            String giftvoice=copy.base_path+"giftvoice"+File.separator+mGiftname+".mp3";
            player.setDataSource(giftvoice);
            //异步准备
            player.prepareAsync();
        } catch (Exception e) {
            // If the data source cannot be set, the player never reports prepared, so the dialog
            // runs silently.
            e.printStackTrace();
        }

    }



    /**
     * Scales a view from its top-left corner, from nothing to full size and back. With the
     * defaults each half takes 3300/2-100 = 1550 ms and the shrink starts at 1650+200 = 1850 ms.
     */
    private void scaAnmi(View textview)
    {

        AnimationSet sset=new AnimationSet(true);
        sset.setRepeatCount(1);
        AnimationSet set=new AnimationSet(true);

        ScaleAnimation jinanmi=new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.0F, ScaleAnimation.RELATIVE_TO_SELF, 0.0f);
        jinanmi.setDuration((mPicturecount*frame)/2-100);
        ScaleAnimation tuianmi=new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.0F, ScaleAnimation.RELATIVE_TO_SELF, 0.0f);
        tuianmi.setDuration((mPicturecount*frame)/2-100);
        tuianmi.setStartOffset((mPicturecount*frame)/2+200);

        set.addAnimation(jinanmi);

        set.addAnimation(tuianmi);

        textview.startAnimation(set);

    }

    /**
     * Builds a centre-pivoted grow, hold and shrink sequence; dialogShow asks for a fresh set for
     * each view instead of sharing one animation between several views.
     */
    private AnimationSet getScaAnmis(){

        AnimationSet set=new AnimationSet(true);

        set.setRepeatCount(1);

        ScaleAnimation jinanmi=new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5F, ScaleAnimation.RELATIVE_TO_SELF, 0.5F);
        // With the defaults the total is 66*50 = 3300 ms. The avatars grow from their centre for
        // 3300/2-200 = 1450 ms and hold full size until 1850 ms (1650+200). They then shrink for
        // another 1450 ms, ending as the dialog closes.
        jinanmi.setDuration((mPicturecount*frame)/2-namestoptime/2);
        ScaleAnimation tuianmi=new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5F, ScaleAnimation.RELATIVE_TO_SELF, 0.5F);
        tuianmi.setDuration((mPicturecount*frame)/2-namestoptime/2);
        tuianmi.setStartOffset((mPicturecount*frame)/2+namestoptime/2);

        set.addAnimation(jinanmi);

        set.addAnimation(tuianmi);
        return set;
    }

    @Override
    public void dialogShow() {
        super.dialogShow();
        // Playback starts from this callback once the preparation begun in initlogic reports
        // ready.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();//准备好后开始播放
            }
        });
        // The two avatars and two badges each get their own scale set, timed to end as the
        // auto-dismiss fires.
        mTouxiang1View.startAnimation(getScaAnmis());
        mTouxiang2View.startAnimation(getScaAnmis());
        mGuajian1View.startAnimation(getScaAnmis());
        mGuajian2View.startAnimation(getScaAnmis());



        //动画
        giftanim.start();

        // Closes the dialog once every frame should have played, after mPicturecount*frame ms
        // (3300 ms by default), even if some frame files were missing and the animation ended
        // sooner.
        new  android.os.Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                dialogDismiss();
                // 提前关闭时播放器已在onDismiss中释放
                if (player != null) {
                    player.stop();
                    player.release();
                }
            }
        }, mPicturecount*frame);

    }

    /**
     * Static and synchronized, so concurrent calls are serialized on the class; returns null when
     * any step throws.
     */
    public synchronized static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            // labelRes is 0 when the application label is a literal string instead of a resource;
            // getString then throws, and the method returns null.
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Returns null when the file does not exist; BitmapFactory can also return null for a file it
     * cannot decode.
     */
    private Bitmap getImgFromLocal(String file_path) {
        Bitmap bitmap = null;
        File image_file = null;
        Log.e("xxx", "filePath = " + file_path);
        image_file = new File(file_path);

        if (image_file.exists()) {
            bitmap = BitmapFactory.decodeFile(file_path);

        } else {
            bitmap = null;
        }
        return bitmap;
    }
    /**
     * Frames come from files named <name>_<i>.png inside pmpathname; the view only receives the
     * drawable here, and playback begins in dialogShow.
     */
    private void doStartAnimation(String pmpathname, ImageView imageView,String name) {

        Log.e("ccccc", "x = " + imageView.getX() + ", y = "
                + imageView.getY() +" anmipathname:"+pmpathname);

        giftanim =new AnimationDrawable();
        // Exactly mPicturecount frames are attempted. Frames are read by the name "<gift>_<i>.png"
        // with i counting from 0, and a frame is added only when that file exists. Each frame
        // lasts frame ms.
        for(int i=0;i<mPicturecount;i++)
        {
            File old = new File(pmpathname+File.separator+name+"_"+i+".png");


            if (old.exists()) {
                Log.e("ccccc", "添加的动画文件"+pmpathname + File.separator+name+"_"+i+".png");

                Bitmap bitmap = getImgFromLocal(pmpathname + File.separator+name+"_"+i+".png");
                Drawable frameDrawable = new BitmapDrawable(bitmap);
                // 添加帧
                giftanim.addFrame(frameDrawable, frame);
            }

        }
        // One-shot, so the animation stops on its last frame instead of looping.
        giftanim.setOneShot(true); //false：循环    true:播放一次

        // Binding the drawable to the view lets it redraw as frames advance once dialogShow calls
        // start.
        imageView.setImageDrawable(giftanim);

        Log.e("ccccc", "....  x = " + imageView.getX() + ", y = "
                + imageView.getY());
    }
    @Override
    public void dialogDismiss(){
        // The cleanup work is done in the dismiss listener set in createDialog, which this call
        // triggers.
        super.dialogDismiss();

        Log.e("huishou", "++++");



    }


    /**
     * Accepts null, for a dialog shown before any animation was built, and returns without doing
     * anything.
     */
    private void tryRecycleAnimationDrawable(AnimationDrawable animationDrawable) {
        if (null == animationDrawable ) {
            return;
        }
        animationDrawable.stop();
        // Each frame's bitmap is recycled and its callback cleared, so the drawables no longer
        // refer back to the view.
        for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
            Drawable frame = animationDrawable.getFrame(i);
            if (frame instanceof BitmapDrawable) {
                BitmapDrawable bmpDrawable = (BitmapDrawable) frame;
                if (null != bmpDrawable.getBitmap()) {
                    bmpDrawable.getBitmap().recycle();
                }
            }
            // Cleared for every frame, including frames that are not BitmapDrawables.
            frame.setCallback(null);
        }
        animationDrawable.setCallback(null);

    }

}
