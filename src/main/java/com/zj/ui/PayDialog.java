/*
 * Builds a web payment URL from an order and opens it in a WebDialog from the constructor, before
 * this dialog is ever shown. The order's sorted parameters get the app id, uid, trade type and SDK
 * type, become query parameters, and a sign value is appended last.
 */
package com.zj.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.zj.OrderInfo;
import com.zj.R;
import com.zj.net.http.util.SignUtil;
import com.zj.utils.SdkConfig;
import com.zj.utils.UserPrefs;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class PayDialog extends BottomDialog implements View.OnClickListener {

	private HashMap<String, String> params = new HashMap<>();
	String extraInfo = "";
	OrderInfo orderInfo;
	Context mContext;

	public PayDialog(Context context, OrderInfo info) {
		super(context, R.style.zjsdk_style_dialog);
		this.mContext = context;
		this.orderInfo = info;

		// Runs during construction, so the payment page opens even if this dialog is never shown.
		requestPayment();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zjsdk_dialog_pay);

		findViewById(R.id.btn_submit).setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btn_submit) {
			// The payment page is already opened from the constructor
		}

	}

	private void requestPayment() {
		// With no stored uid, nothing is built or opened.
		if (UserPrefs.getUid(mContext).equals("")) {
			Log.e("DialogPay", "uid\u4e3a\u7a7a");
			return;
		}

		TreeMap<String, String> map = this.orderInfo.getStringParameter();
		map.put("app_id", SdkConfig.getAppId());
		map.put("uid", UserPrefs.getUid(mContext));
		map.put("trade_type", "web");
		map.put("sdk_type", "android");

		String sign = SignUtil.sign(this.orderInfo.getStringParameter());
		String url = SdkConfig.getBaseUrl2() + "api/showWeb";
		String payUrl = buildPayUrl(map, url) + "&sign=" + sign;
		new WebDialog(mContext, payUrl, 1).show();
	}

	/**
	 * TreeMap yields keys in ascending order, so for example app_id comes before sdk_type,
	 * trade_type and uid; appendQueryParameter encodes each key and value.
	 */
	private String buildPayUrl(TreeMap<String, String> params, String baseUrl) {
		Iterator<Map.Entry<String, String>> iterator = params.entrySet()
				.iterator();
		Uri uri = Uri.parse(baseUrl);
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			uri = uri
					.buildUpon()
					.appendQueryParameter(entry.getKey(),
							entry.getValue()).build();
		}
		return uri.toString();
	}
}
