/*
 * Base handler for ApiClient responses. When showNetworkError is set, a loading dialog is shown
 * from construction until a response or error arrives. The body is parsed as JSON and routed by
 * its code field: "1" goes to the abstract onSuccessData, and any other code goes to onCodeError,
 * after "1002" has either logged out or refreshed the token. In errorMode "2" any error field is
 * toasted; transport errors go to onFailure with an optional network-error toast.
 */
package com.zj.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zj.R;
import com.zj.ZJManager;
import com.zj.net.http.callback.HttpCallback;
import com.zj.ui.ToastUtil;
import com.zj.utils.LoadingDialog;
import com.zj.utils.LoginHelper;
import com.zj.utils.SdkConfig;
import com.zj.utils.UserPrefs;
import com.zj.utils.db.OrderStore;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonCallback extends HttpCallback {
	private LoadingDialog loadingDialog;
	private Context context;
	private boolean showNetworkError;
	private String errorMode = "2";

	public JsonCallback(Context context, boolean showNetworkError) {
		this.context = context;
		this.errorMode = "2";
		this.showNetworkError = showNetworkError;
		// The dialog exists only with showNetworkError and a non-null context, so dismissLoading
		// must accept a null dialog.
		if (this.showNetworkError && context != null) {
			this.loadingDialog = new LoadingDialog(this.context, null);
			loadingDialog.show();
		}
	}

	public JsonCallback(Context context, boolean showNetworkError, String errorMode) {
		this.context = context;
		this.errorMode = errorMode;
		this.showNetworkError = showNetworkError;
		if (this.showNetworkError && context != null) {
			this.loadingDialog = new LoadingDialog(this.context, null);
			loadingDialog.show();
		}
	}

	public void dismissLoading() {
		if (loadingDialog != null)
			try {
				loadingDialog.dismiss();
			} catch (Exception e) {
			}
	}

	/**
	 * 返回结果处理
	 */
	@Override
	public void onSuccess(String response, int id) {

		// Exceptions from handleResponse, including those thrown by subclass callbacks, are caught
		// so the dialog is still dismissed.
		try {
			handleResponse(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		dismissLoading();
	}

	public void handleResponse(String response) {
		try {

			if (SdkConfig.getDebug()) {
				Log.i("json", response);
			}
			// A plain substring test on the raw body: any response containing "success" anywhere
			// clears completed orders, before the body is even parsed.
			if (response.contains("success")) {
				OrderStore.deleteCompletedOrder();
			}
			JSONObject result = new JSONObject(response);
			// A missing code defaults to "0", which is handled as an error code.
			String code = "0";
			if (result.has("code")) {
				code = result.getString("code");
			}
			// Only mode "2", the default, toasts an error field, and it does so even when code is
			// "1".
			if (result.has("error") && "2".equals(errorMode)) {
				ToastUtil.show(context, result.getString("error"));
			}

			if (code.equals("1")) {
				onSuccessData(result);
			} else {
				switch (code) {
					case "1001":
						break;
					case "1002":
						// For "1002", no stored refresh token means logout; otherwise a token
						// refresh starts. In both cases onCodeError still runs afterwards.
						if (TextUtils.isEmpty(UserPrefs.getRefreshToken(context))) {
							ZJManager.logout(context);
						} else {
							LoginHelper.refreshToken(context);
						}
						break;
					case "1003":
						break;
					case "1004":
						break;
					case "1005":
						break;
					case "1006":
						break;
					case "1007":
						break;
					case "1008":
						break;
					case "1009":
						break;
					default:
				}

				onCodeError(result);// 返回 code是错误
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Only the parse throws JSONException here: a body that is not JSON is a failure.
			if (e instanceof JSONException) onFailure(e, response);
		}

	}

	@Override
	public void onError(Call call, Exception e, int id) {
		// Transport errors reach onFailure with an empty message, while JSON parse failures pass
		// the raw body.
		onFailure(e, "");
		dismissLoading();
		Log.i("erro", e.toString());
		if (showNetworkError && context != null) {
			ToastUtil.show(context, context.getResources().getString(R.string.newwork_error));
		}
	}

	public Context getContext() {
		return context;
	}

	public abstract void onSuccessData(JSONObject response);

	/**
	 * No-op by default; subclasses override onFailure and onCodeError as needed.
	 */
	public void onFailure(Exception error, String msg) {

	}

	public void onCodeError(JSONObject response) {

	}
}
