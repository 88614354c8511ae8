/*
 * Wraps a non-cancelable loading Dialog with a timed lifecycle. show() displays it, one background
 * thread makes it cancelable after three seconds, and a second thread dismisses it after 57
 * seconds unless show() ran again meanwhile. loadCount is the shared counter that tells a stale
 * timer from the latest one. Both show and dismiss cast the context to Activity and check
 * isFinishing before touching the window.
 */
package com.zj.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zj.R;

public class LoadingDialog {

    /**
     * Null when the layout fails to inflate; show and dismiss then do nothing.
     */
    private Dialog dialog = null;
    /**
     * Incremented on every show that reaches the timers; each auto-dismiss thread compares its own
     * snapshot against it.
     */
    private int loadCount = 0;
    private Context context;

    public LoadingDialog(Context context, String message) {
        this.context = context;
        this.dialog = createDialog(context, message);
    }

    public void show() {
        if (dialog == null) return;
        try {
            // With a non-Activity context the cast throws, and the catch returns before any timer
            // starts.
            if (context != null && !((Activity) context).isFinishing()) {
                dialog.show();
            }
        } catch (Exception ignored) {
            return;
        }

        // Becomes cancelable after 3 seconds.
        new Thread() {
            public void run() {
                try {
                    sleep(3000);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (dialog != null) {
                        dialog.setCancelable(true);
                    }
                }
            }
        }.start();

        // Closes itself after 57 seconds, unless it was shown again since.
        final int shown = ++loadCount;
        new Thread() {
            public void run() {
                try {
                    sleep(57000);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Example: shows at 0 s and 10 s take counts 1 and 2; the first timer wakes at
                    // 57 s, sees 1 against 2 and does nothing, leaving the second timer to close
                    // the dialog at 67 s.
                    if (shown == loadCount) dismiss();
                }
            }
        }.start();
    }

    public void dismiss() {
        // Skips a dialog that is absent or already hidden, and swallows errors from dismissing
        // against a finished window.
        if (dialog != null && dialog.isShowing()) {
            try {
                if (context != null && !((Activity) context).isFinishing()) {
                    dialog.dismiss();
                }
            } catch (Exception ignored) {
            }
        }
    }

    public Dialog createDialog(Context context, String message) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout;

        try {
            layout = inflater.inflate(R.layout.zjsdk_dialog_loading, null);
        } catch (InflateException e) {
            Log.w("InflateException", e.toString());
            return null;
        }

        // With a null or empty message the tip view keeps its layout defaults; otherwise it gets
        // the text and is made visible.
        if (!TextUtils.isEmpty(message)) {
            TextView tip = layout.findViewById(R.id.tipTextView);
            tip.setText(message);
            tip.setVisibility(View.VISIBLE);
        }

        Dialog loadingDialog = new Dialog(context, R.style.zjsdk_style_dialog);
        // Starts non-cancelable; show() relaxes this after three seconds.
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        loadingDialog.setCanceledOnTouchOutside(false);

        return loadingDialog;
    }
}
