/*
 * Shrinks a WebView while the soft keyboard covers part of the window, and restores its layout
 * height when the keyboard hides. The constructor registers two global-layout listeners. The one
 * on the WebView records its first measured height and layout-params height. The one on the
 * content root recomputes the visible height on every layout pass and passes it to
 * possiblyResizeChildOfContent. That method treats a gap of more than a quarter of the full height
 * as an open keyboard, and a navigation-bar check decides which height formulas apply.
 */
package com.dalmeza.guamigame.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.FrameLayout;

import com.tencent.smtt.sdk.WebView;
import com.dalmeza.utils.Yayalog;

import java.lang.reflect.Method;

public class AndroidBug5497Workaround2 {

    // To use this class, simply invoke assistActivity() on an Activity that already has its content view set.

    public static void assistActivity(Activity activity, WebView WebView) {
        // The instance stays reachable through the listeners it registers, so callers need not
        // keep it.
        new AndroidBug5497Workaround2(activity, WebView);
    }

    private View mChildOfContent;
    /**
     * Starts at 0, so the first layout pass with a non-zero usable height always runs the resize
     * logic.
     */
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;
    private final Activity activity;
    private WebView mWebView;
    private ViewGroup.LayoutParams mWebviewlayoutParams;//WebView布局
    private int statusBarHeight;
    private int mOrigWebviewHeight = 110;//110 表示尚未记录WebView初始高度
    /**
     * Captured together with the first measured height; it can hold MATCH_PARENT or WRAP_CONTENT,
     * and it is what the hide branch writes back.
     */
    private int mOrigWebviewlayoutParamsHeight;


    public AndroidBug5497Workaround2(final Activity activity, WebView mWebView) {
        this.activity = activity;
        this.mWebView = mWebView;
        //获取状态栏高度
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // If the platform lacks this dimen, the identifier is 0 and getDimensionPixelSize throws
        // Resources.NotFoundException.
        statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        // The cast assumes the content container is a FrameLayout. Its first child is the root
        // whose visible window frame is measured.
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The navigation-bar check runs again on every layout pass, so a bar shown or
                // hidden at runtime switches the formulas below.
                boolean hasNavigationBar = checkDeviceHasNavigationBar(activity);
                possiblyResizeChildOfContent(hasNavigationBar);

            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        mWebviewlayoutParams = mWebView.getLayoutParams();//获取WebView初布局
        mWebView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int webviewheight = AndroidBug5497Workaround2.this.mWebView.getHeight();
                // 首次布局时记录WebView的初始高度
                if (mOrigWebviewHeight == 110) {
                    mOrigWebviewHeight = webviewheight;
                    mOrigWebviewlayoutParamsHeight = AndroidBug5497Workaround2.this.mWebView.getLayoutParams().height;
                }

            }
        });

    }

    //当主布局发生变化时
    private void possiblyResizeChildOfContent(boolean hasNavigationBar) {
        int usableHeightNow = computeUsableHeight(hasNavigationBar);
        Yayalog.loger("jiafan usableHeightNow " + usableHeightNow + "======usableHeightPrevious" + usableHeightPrevious);
        // Acting only on a change keeps repeated layout passes from reapplying the params,
        // including the pass caused by requestLayout below.
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard;
            // The full height is the content child's own height when a navigation bar exists.
            // Otherwise it is the root view's height, less the status bar below API 19.
            if (hasNavigationBar) {
                usableHeightSansKeyboard = mChildOfContent.getHeight();
            } else {
                usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
                if (Build.VERSION.SDK_INT < 19) {
                    Rect r = new Rect();
                    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                    int top = r.top;//这个top就是状态栏的高度
                    usableHeightSansKeyboard = usableHeightSansKeyboard - top;
                }
            }
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // Example: full height 1920 and usable height 1100 give a difference of 820, above
            // 480, so the keyboard counts as open. A difference of 300 counts as closed.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // 键盘弹出中，重新设置mOrigWebviewlayoutParams布局高度
                mWebviewlayoutParams.height = mOrigWebviewHeight - heightDifference;
                mWebView.setLayoutParams(mWebviewlayoutParams);
            } else {
                // 键盘隐藏，恢复WebView原布局高度
                if (mOrigWebviewHeight != 110) {
                    mWebviewlayoutParams.height = mOrigWebviewlayoutParamsHeight;
                    mWebView.setLayoutParams(mWebviewlayoutParams);
                }
            }
            mChildOfContent.requestLayout();
            // Stored only after the params are written, so the next pass compares against the
            // height just handled.
            usableHeightPrevious = usableHeightNow;
        }
    }

    /**
     * Returns the visible height of the content child's window. With a navigation bar the status
     * bar is excluded. Without one on API 19 and up, the visible frame's top offset is added back,
     * so the height counts from the screen top.
     */
    private int computeUsableHeight(boolean hasNavigationBar) {
        if (hasNavigationBar) {
            Rect r = new Rect();
            mChildOfContent.getWindowVisibleDisplayFrame(r);
            if (r.top >= statusBarHeight) {
                //keyboard is below statusbar , ignore statusbar
                return (r.bottom - r.top);
            } else {
                //keyboard overlaps status bar
                return r.bottom - statusBarHeight;
            }
        } else {
            if (Build.VERSION.SDK_INT >= 19) {
                Rect frameRect = new Rect();
                int statusHeight = 0;

                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frameRect);
                statusHeight = frameRect.top;
                //先通过activity获取状态栏高度
                //再获取布局的可见区域
                Rect r = new Rect();
                mChildOfContent.getWindowVisibleDisplayFrame(r);
                //并将状态栏高度添加进布局的高度
                return r.bottom - r.top + statusHeight;
            } else {
                Rect r = new Rect();
                mChildOfContent.getWindowVisibleDisplayFrame(r);
                return r.bottom - r.top;
            }
        }
    }

    /**
     * 判断是否需要显示导航虚拟键,返回true说明有虚拟键显示
     */
    private static boolean checkDeviceHasNavigationBar(Activity activity) {
        //通过判断设备是否有返回键、菜单键(不是虚拟键,是手机屏幕外的按键)来确定是否有navigation bar
        boolean hasNavigationBar = false;
        Resources rs = activity.getResources();
        // An identifier of 0 means the framework boolean is absent, and the default false stays.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            // Reads the qemu.hw.mainkeys system property through reflection because
            // SystemProperties is a hidden API. "1" forces no bar, "0" forces a bar, and any other
            // value falls back to comparing display sizes. A reflection failure keeps the config
            // value.
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            } else {
                hasNavigationBar = hasNavBar(activity);
            }
        } catch (Exception e) {

        }
        return hasNavigationBar;

    }

    /**
     * Reports a bar when the real display exceeds the app's render size in either dimension; for
     * example, a real height of 2340 against 2214 gives true. Below API 19 the real metrics are
     * never filled, so both stay 0 and the result is false.
     */
    private static boolean hasNavBar(Activity activity) {
        Display d = activity.getWindowManager().getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= 19) {
            d.getRealMetrics(realDisplayMetrics);
        }

        // Grab the real display metrics.
        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        // Fetch the size used to render the application.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        // Return whether the application rendering size is smaller than the screen.
        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }
}
