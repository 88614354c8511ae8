/*
 * Builds a 48 dp image button in the constructor and adds it at once to the activity's content
 * view with FrameLayout margins, so it is visible as soon as it is made. show and hide only change
 * its visibility. Each new instance adds another button.
 */
package com.zj.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zj.R;
import com.zj.utils.ScreenUtils;
import com.zj.utils.SdkController;

/**
 * A small button over the game's content view at x, y dp (x -1: the right edge) that opens the
 * user centre.
 */
public class FloatWindow {
    private ImageView button;

    public FloatWindow(final Activity activity, int x, int y) {
        button = new ImageView(activity);
        button.setImageResource(R.drawable.zjsdk_float_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkController.openUserCenter(activity);
            }
        });
        int size = ScreenUtils.dp2px(activity, 48);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        // With x == -1 only the gravity changes and no left margin is set. Otherwise x is
        // converted to pixels: x 10 at density 2 gives a 20 px left margin.
        if (x == -1) {
            lp.gravity = Gravity.TOP | Gravity.RIGHT;
        } else {
            lp.gravity = Gravity.TOP | Gravity.LEFT;
            lp.leftMargin = ScreenUtils.dp2px(activity, x);
        }
        lp.topMargin = ScreenUtils.dp2px(activity, y);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(button, lp);
    }

    public void show() {
        button.setVisibility(View.VISIBLE);
        // Bringing the button to the front keeps it above views added to the content after it.
        button.bringToFront();
    }

    public void hide() {
        button.setVisibility(View.GONE);
    }
}
