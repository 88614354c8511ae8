/*
 * Shows a dialog pinned to the bottom of the screen. The constructor sizes the window through
 * adjustWindow, stops touches outside the dialog from cancelling it, and reports the new dialog to
 * DialogHelper. dismiss only closes the dialog while the host Activity is still alive, so a late
 * dismiss after the Activity is finishing does nothing.
 */
package com.zj.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.zj.utils.DialogHelper;
import com.zj.utils.ScreenUtils;

public class BottomDialog extends Dialog {
    Context context;

    public BottomDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        adjustWindow();

        //点击外部不可取消
        this.setCanceledOnTouchOutside(false);

        DialogHelper.onDialogCreated(context);
    }

    /**
     * 宿主Activity已销毁或正在结束时不再关闭
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void dismiss() {
        // The context passed to the constructor must be an Activity, or this cast throws
        // ClassCastException on every dismiss.
        Activity activity = (Activity) context;
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            super.dismiss();
        }
    }

    /**
     * The window spans the full width in both orientations. In portrait it wraps its content
     * height; in landscape it fills the screen height. In both cases the decor view's padding on
     * all four sides is set from dp2px of 0.
     */
    public void adjustWindow() {
        Window w = getWindow();
        w.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        if (ScreenUtils.isPortrait(context)) {
            w.getDecorView().setPadding(ScreenUtils.dp2px(context, 0.0F), ScreenUtils.dp2px(context, 0.0F), ScreenUtils.dp2px(context, 0.0F), ScreenUtils.dp2px(context, 0.0F));
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            Log.w("BottomDialog","竖屏");
        } else {
            w.getDecorView().setPadding(ScreenUtils.dp2px(context, 0.0F), ScreenUtils.dp2px(context, 0.0F), ScreenUtils.dp2px(context, 0.0F), ScreenUtils.dp2px(context, 0.0F));
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            Log.w("BottomDialog","横屏");
        }

        // lp is written back last, so the gravity, width and height set above only take effect at
        // this call.
        w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        w.setAttributes(lp);
    }
}
