/*
 * Shows a countdown built from the offer data and two buttons that share one click handler. Pay
 * starts SdkController.pay with the order given to the constructor. Close records the offer's time
 * through UserPrefs.saveActivityState with false. Both then dismiss the dialog.
 */
package com.zj.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zj.OrderInfo;
import com.zj.R;
import com.zj.ui.BottomDialog;
import com.zj.utils.SdkController;
import com.zj.utils.UserPrefs;

import org.json.JSONObject;

import java.util.Locale;

/**
 * The pay offer with its time left; closing it keeps it shut for the day.
 */
public class ActivityDialog extends BottomDialog implements View.OnClickListener {
    private Context mContext;
    private OrderInfo orderInfo;
    private JSONObject data;

    public ActivityDialog(Context context, OrderInfo orderInfo, JSONObject data) {
        super(context, R.style.zjsdk_style_dialog);
        this.mContext = context;
        this.orderInfo = orderInfo;
        this.data = data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zjsdk_dialog_activity);
        // Both fields are decimal strings of seconds; a missing one reads as "" and makes
        // parseLong throw here. For example, 7325 seconds left shows as 2:02:05.
        long left = Long.parseLong(data.optString("remaining_time")) - Long.parseLong(data.optString("time"));
        ((TextView) findViewById(R.id.tv_time)).setText(String.format(Locale.US, "%d:%02d:%02d",
                left / 3600, left / 60 % 60, left % 60));
        findViewById(R.id.btn_pay).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_pay) {
            SdkController.pay(mContext, orderInfo);
        } else {
            UserPrefs.saveActivityState(mContext, false, data.optString("time"));
        }
        dismiss();
    }
}
