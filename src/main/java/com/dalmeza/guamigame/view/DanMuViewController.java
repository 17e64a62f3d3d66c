/*
 * Shows queued danmu messages one at a time as a banner that slides across the current Activity.
 * addDanmu puts tasks on a static queue and posts a check message; the Handler polls one task only
 * when none is showing, calls toShowDanmu, then posts a message that clears the showing flag and,
 * while tasks remain, another check. toShowDanmu runs on the UI thread, adds the danmu layout
 * under base_view when needed and plays a slide-in, hold, slide-out animation whose timing comes
 * from mduration. One instance is shared, so all callers feed the same queue and flag.
 */
package com.dalmeza.guamigame.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.qianguo.laomigame.R;
import com.dalmeza.guamigame.model.DanmuTask;
import com.dalmeza.sdk.viewbase.JfImageView;
import com.dalmeza.sdk.viewbase.JfTextView;
import com.dalmeza.utils.Yayalog;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DanMuViewController {
	private static DanMuViewController mDanMuViewController; 
	/**
	 * Static, so queued tasks outlive and are shared by every Activity the singleton is pointed
	 * at; the concurrent queue lets addDanmu offer from any thread.
	 */
	private static Queue<DanmuTask> MdanMuTaskQueue=new ConcurrentLinkedQueue<DanmuTask>();
	private Activity mActivity;
	private RelativeLayout danmurlview;
	
	/*弹幕相关*/
	private final int DANMUHANDER=521131415;/*首先启动handler*/
	
	private final int DANMUPLAYING=52113151;/*弹幕播放完毕标识*/
	/**
	 * Read and written only inside handleMessage, so it changes only on the Handler's thread.
	 */
	private boolean DANMUISPLAYING=false;/*弹幕状态标识*/
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the singleton, so
	 * getDanMuViewInstance must first be called on a Looper thread such as the main thread.
	 */
	private Handler mhandler =new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case DANMUHANDER:
				if(!DANMUISPLAYING){//当前没有弹幕在显示
					DanmuTask mDanmuTask=MdanMuTaskQueue.poll();//从队列取出一个
					if(mDanmuTask!=null){
						toShowDanmu(mDanmuTask.getmPicturename(),mDanmuTask.getmText());
						DANMUISPLAYING=true;
						// Cleared after the on-screen time: slide in, 2000 ms hold, slide out (8000 ms
						// by default).
						mhandler.sendEmptyMessageDelayed(DANMUPLAYING, mduration*2+2000);
						// With the default mduration of 3000 the flag clears at 8000 ms and this
						// check runs at 9000 ms, leaving a 1000 ms gap between banners.
						if(MdanMuTaskQueue.size()!=0){//isPLaying 为false的时候需要重新检测是否进行下一个弹幕显示
							mhandler.sendEmptyMessageDelayed(DANMUHANDER, mduration*2+3000);
						}
					
					}
				}else{//弹幕显示此时进行中
					// A banner is still up, so retry in 5000 ms; with an empty queue no retry is
					// posted and the next addDanmu restarts the cycle.
					if(MdanMuTaskQueue.size()!=0){
						mhandler.sendEmptyMessageDelayed(DANMUHANDER, 5000);
					}
				}
				
				break;

			case DANMUPLAYING:
				DANMUISPLAYING=false;//显示状态标识重置为false
				break;
				
			default:
				break;
			}
		};
	};
	private DanMuViewController(Activity mactivity) {
		this.mActivity=mactivity;
		
	}
	
	/**
	 *@Description:获取单利对象
	 *@param:
	 *@return:
	 *public 
	 **/
	public static DanMuViewController getDanMuViewInstance(Activity mactivity){
		if(mDanMuViewController!=null){
			// Created once; later danmu are drawn into the Activity that asked last.
			mDanMuViewController.mActivity=mactivity;
			return mDanMuViewController;
		}
		mDanMuViewController=new DanMuViewController(mactivity);
		return mDanMuViewController;
	}
	/**
	 *@Description:添加一个弹幕
	 *@param:
	 *@return:
	 *public 
	 **/
	public void addDanmu(String danmuname,String danmutext){
		DanmuTask mDanmuTask=new DanmuTask();
		mDanmuTask.setmPicturename(danmuname);
		mDanmuTask.setmText(danmutext);
		// Only an empty queue starts a new check, because a non-empty queue already has a check
		// pending from the Handler loop.
		if(MdanMuTaskQueue.size()==0){/*如果之前没有弹幕正在弹出*/
			MdanMuTaskQueue.offer(mDanmuTask);
			mhandler.sendEmptyMessageDelayed(DANMUHANDER, 500);/*延迟500毫秒*/
		}else{
			MdanMuTaskQueue.offer(mDanmuTask);/*因为延时发送机制,当有弹幕关闭的时候会检测队列的*/
		}
	}
	
	/**
	 *@Description:初始化弹幕view
	 *@param:
	 *@return:
	 *public 
	 **/
	private RelativeLayout initDanmurlview(){
		// Requires base_view to be a RelativeLayout in the current layout; the inflated banner
		// starts GONE and is appended as its last child.
		RelativeLayout baseview=(RelativeLayout)mActivity.findViewById(R.id.base_view);
		RelativeLayout danmu_use=(RelativeLayout)View.inflate(mActivity,R.layout.danmu, null);
		danmu_use.setVisibility(View.GONE);
		baseview.addView(danmu_use);
		return danmu_use;
	}
	//The different style to show the danmu message
	// 不同样式的弹幕内容展示
	public SpannableString style1(String danmu){
		SpannableString spannableString = new SpannableString(danmu);
		spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#fdf85e")), 0, danmu.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;	
	}
	
	/**
	 * Every level case is empty, so whatever the level, the whole text gets the same white span.
	 */
	public SpannableString stylelevel(String level,String danmu){
		SpannableString spannableString = new SpannableString(danmu);
		switch (level) {
		case "danmu_level_1_3":
			break;
		case "danmu_level_4_6":
		
			break;
		case "danmu_level_7_9":
			
			break;

		case "danmu_level_10_12":
			break;

		default:
			break;
		}
		spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), 0, danmu.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;	
	}
	
	
	
	
	/**
	 * Used both for each slide animation and for the Handler delays, so the queue timing follows
	 * any change here.
	 */
	private int mduration=3000;//默认3s
	
	public int getMduration() {
		return mduration;
	}
	/**
	 *@Description:设置显示时间间隔
	 *@param:
	 *@return:
	 *public 
	 **/
	public void setMduration(int mduration) {
		this.mduration = mduration;
	}
	
	/**
	 *@Description:弹幕展示
	 *@param:
	 *@return:
	 *private 
	 **/
	private void toShowDanmu(final String picturename, final String text){
		mActivity.runOnUiThread(new Runnable() {
			public void run() {//UI线程展示弹幕 UI
				// Inflated lazily on first display in each Activity and reused; needs base_view in
				// the current layout.
				if(danmurlview==null||danmurlview.getContext()!=mActivity){
					danmurlview=initDanmurlview();	
				}
				JfImageView danmu_img=(JfImageView)danmurlview.findViewById(R.id.danmu_img);
				Yayalog.loger(getResource(mActivity, picturename)+"++++++++++++"+picturename);
				// The image is fixed; picturename is only looked up for the log line above.
				danmu_img.setImageResource(R.drawable.danmu_level_1_3);
				JfTextView  danmu_text=(JfTextView)danmurlview.findViewById(R.id.danmu_text);
				// Text is read as HTML, so tags in the danmu text are rendered, not shown.
				danmu_text.setText(Html.fromHtml(text));
				danmurlview.setVisibility(View.VISIBLE);
				// Moves from one full view width to the right back to its laid-out position.
				final TranslateAnimation ta1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,  0f , Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
				//控制动画播放时间  
				ta1.setDuration(mduration);  
				//控制动画结束位置  
				final TranslateAnimation ta2= new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,  -1f , Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
				ta2.setDuration(mduration);
				// Waits for ta1's mduration and then a 2000 ms hold before sliding one width to
				// the left.
				ta2.setStartOffset(mduration+2000);//此处需要设置展示上一弹幕的时间
				
				AnimationSet set = new AnimationSet(true);  
				set.addAnimation(ta1);  
				set.addAnimation(ta2);  
				danmurlview.startAnimation(set);
				set.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation arg0) {
					}
					
					@Override
					public void onAnimationRepeat(Animation arg0) {
					
					}
					
					@Override
					public void onAnimationEnd(Animation arg0) {
						// Hides the banner after both slides so the next toShowDanmu starts from a
						// hidden view.
						danmurlview.setVisibility(View.GONE);
					}
				});
				
				
			}
		});
	}
	
	
	
	/*
     * 获得drawable目录下图片
     * */
    public static int getResource(Activity activity, String imageName) {  
            Context ctx = activity.getBaseContext();  
            // getIdentifier returns 0 when no drawable of that name exists in the app package.
            int resId = activity.getResources().getIdentifier(imageName, "drawable", ctx.getPackageName());  
             return resId;  
    }
	
	
}
