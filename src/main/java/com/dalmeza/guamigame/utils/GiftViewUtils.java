/*
 * Builds a frame-by-frame AnimationDrawable from numbered PNG files on local storage and sets it
 * on an ImageView. The constructors store the target view, folder name, frame count, frame
 * duration and loop flag. setAnimToView reads files named name_i.png from the folder name under
 * AssetsCopyTOSDcard.base_path. It must run before startAnim or stopAnim, which only log an error
 * while no drawable exists. tryRecycleAnimationDrawable stops a drawable and frees its frame
 * bitmaps.
 */
package com.dalmeza.guamigame.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.dalmeza.sdk.viewbase.AssetsCopyTOSDcard;
import com.dalmeza.utils.Yayalog;

import java.io.File;

/**
 * 从本地动画文件夹读取帧图片，生成逐帧动画并设置到传入的ImageView上
 */
public class GiftViewUtils {
    private Activity mActivity;
    private ImageView mImageView;
    private String mAnimname;
    private int mPicturecount = 45;
    /**
     * The duration of each frame in milliseconds, passed to addFrame. Both constructors overwrite
     * this default and the picture-count default.
     */
    private int mFrame = 55;
    /**
     * The default false makes the animation play once.
     */
    private boolean mIsRepeat = false;
    private AnimationDrawable giftanim;
    private AssetsCopyTOSDcard assetsCopyTOSDcard;

    /**
     * This overload leaves mIsRepeat false, so the animation plays once and stops on its last
     * frame.
     */
    public GiftViewUtils(Activity mactivity, ImageView imageView, String animname, int picturecount, int frame) {
        mActivity = mactivity;
        mImageView = imageView;
        mAnimname = animname;
        mPicturecount = picturecount;
        mFrame = frame;
        assetsCopyTOSDcard= new AssetsCopyTOSDcard(mactivity);
    }
    public GiftViewUtils(Activity mactivity, ImageView imageView, String animname, int picturecount, int frame,boolean isRepeat) {
        mActivity = mactivity;
        mImageView = imageView;
        mAnimname = animname;
        mPicturecount = picturecount;
        mFrame = frame;
        mIsRepeat=isRepeat;
        assetsCopyTOSDcard= new AssetsCopyTOSDcard(mactivity);
    }

    /**
     * Must run before startAnim, which otherwise only logs. The folder must exist, since
     * exp_dir.list() returns null for a missing directory.
     */
    public AnimationDrawable setAnimToView() {

        Yayalog.loger(AssetsCopyTOSDcard.base_path + mAnimname);
        giftanim = new AnimationDrawable();
        String file_path = "" + mAnimname+"";//sdk文件夹下的文件夹
        File exp_dir = new File(AssetsCopyTOSDcard.base_path + file_path);
        String[] file_names = exp_dir.list();

        // The listing is only logged. Frames are chosen by index, not from this array.
        Yayalog.loger(file_names.length + " tupian");
        // Indices run from 0 to mPicturecount minus 1, and missing files are skipped. For example,
        // a count of 45 with only files 0 to 39 present gives 40 frames of mFrame ms each.
        for (int i = 0; i < mPicturecount; i++) {
            File file=new File(AssetsCopyTOSDcard.base_path + file_path + File.separator + mAnimname + "_" + i + ".png");
            if (file.exists()){
                Yayalog.loger("ccccc","添加的动画文件"+AssetsCopyTOSDcard.base_path + file_path + File.separator + mAnimname + "_" + i + ".png");
                Bitmap imgFromLocal = getImgFromLocal(AssetsCopyTOSDcard.base_path + file_path + File.separator + mAnimname + "_" + i + ".png");
                giftanim.addFrame(new BitmapDrawable(imgFromLocal), mFrame);
            }else{
                Yayalog.loger("ccccc","添加的动画文件不存在"+AssetsCopyTOSDcard.base_path + file_path + File.separator + mAnimname + "_" + i + ".png");
            }
        }
        // A one-shot animation halts on its last frame, so a repeat request maps to false.
        giftanim.setOneShot(!mIsRepeat);
        // Setting the drawable does not start playback; startAnim does.
        mImageView.setImageDrawable(giftanim);
        return giftanim;

    }

    //以下为本地图片获取方法
    private Bitmap getImgFromLocal(String filePath) {
        Log.e("xxx", "filePath = " + filePath);
        File imgFile = new File(filePath);
        // Returns null for a missing file. decodeFile also returns null when the data cannot be
        // decoded.
        if (imgFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            return bitmap;
        } else {
            return null;
        }
    }

    public void startAnim() {
        if (giftanim != null) {
            giftanim.start();
            Yayalog.loger("startAnim");
        } else {
            Log.e("startAnim", " startAnim = null");
        }

    }

    public void stopAnim() {
        if (giftanim != null) {
            giftanim.stop();
        } else {
            Log.e("startAnim", " startAnim = null");
        }

    }

    /**
     * After this runs every frame bitmap is recycled, so the drawable must not be drawn or started
     * again. Clearing the callbacks detaches the frames and the drawable from any view.
     */
    private void tryRecycleAnimationDrawable(AnimationDrawable anim) {
        if (null != anim) {
            anim.stop();
            for (int i = 0; i < anim.getNumberOfFrames(); i++) {
                Drawable frame = anim.getFrame(i);
                if (frame instanceof BitmapDrawable) {
                    if (((BitmapDrawable) frame).getBitmap() != null) {
                        ((BitmapDrawable) frame).getBitmap().recycle();
                    }
                }
                frame.setCallback(null);
            }
            anim.setCallback(null);
        }
    }

}
