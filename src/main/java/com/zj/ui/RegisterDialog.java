/*
 * Shows the registration form and, once registration succeeds, signs the new account in and
 * reports the result to ZJManager's listener. submitRegister checks the input and calls register;
 * its success handler saves the returned username and calls loginAfterRegister. That method posts
 * a password grant to api/oauth/token and saves the token, then fetchUserInfo verifies it, adds
 * the uid to tokenInfo and reports status 0. The dialog dismisses itself as soon as registration
 * succeeds, so the login steps finish after it has closed.
 */
package com.zj.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zj.R;
import com.zj.ZJManager;
import com.zj.net.ApiClient;
import com.zj.net.ApiService;
import com.zj.net.JsonCallback;
import com.zj.net.RequestParams;
import com.zj.utils.DeviceIdUtils;
import com.zj.utils.SdkConfig;
import com.zj.utils.StringValidator;
import com.zj.utils.UserPrefs;
import com.zj.utils.tracking.RegisterTracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Not cancelable; the user leaves by registering or through the link to the login screen.
 */
public class RegisterDialog extends BottomDialog implements View.OnClickListener {

    private EditText usernameEditText;
    private EditText passwordEditText;
    private ImageView passwordToggleIcon;
    /**
     * Set by loginAfterRegister and given the uid by fetchUserInfo, so verification must not start
     * before the token request succeeds.
     */
    private JSONObject tokenInfo;
    private boolean isPasswordVisible = false;
    private Context mContext;

    public RegisterDialog(Context context) {
        super(context, R.style.zjsdk_style_dialog);
        mContext = context;
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zjsdk_dialog_register);
        adjustWindow();

        usernameEditText = findViewById(R.id.et_user_name);
        passwordEditText = findViewById(R.id.et_user_password);

        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.bt_go_login).setOnClickListener(this);

        passwordToggleIcon = findViewById(R.id.iv_password_state);
        passwordToggleIcon.setOnClickListener(this);

        TextView agreementTextView = findViewById(R.id.tv_agreement);
        // Builds the agreement line from two string resources in two colors; a tap anywhere on it
        // opens the protocol page.
        agreementTextView.setText(Html.fromHtml(
                "<font color=\"#FFFFFF\">" +
                        mContext.getResources().getString(R.string.agreement_content) +
                        "</font><font color=\"#0084ff\">" +
                        mContext.getResources().getString(R.string.agreement_title) +
                        "</font>"
        ));

        agreementTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == R.id.btn_submit) {

            submitRegister();

        } else if (id == R.id.bt_go_login) {

            ZJManager.showLoginUI(mContext);
            dismiss();

        } else if (id == R.id.tv_agreement) {

            // Passed to WebDialog as a relative path with the current language type and version 2.
            String agreementUrl = "api/home/protocol?language=" + SdkConfig.getLanguageType() + "&version=2";
            new WebDialog(mContext, agreementUrl).show();

        } else if (id == R.id.iv_password_state) {

            // When the flag is true the field becomes plain text; otherwise it becomes masked, and
            // the icon and flag change with it.
            if (isPasswordVisible) {

                passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                passwordToggleIcon.setBackground(mContext.getResources().getDrawable(R.drawable.zjsdk_password_state_true));
                isPasswordVisible = false;

            } else {
                passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordToggleIcon.setBackground(mContext.getResources().getDrawable(R.drawable.zjsdk_password_state_false));
                isPasswordVisible = true;
            }
        }
    }

    /**
     * Both values are trimmed, then checked with StringValidator's username and password rules; a
     * failed check shows a toast and sends nothing.
     */
    private void submitRegister() {

        final String username = usernameEditText.getText().toString().trim();
        final String password = passwordEditText.getText().toString().trim();

        if (!StringValidator.isValidUsername(username)) {
            ToastUtil.show(mContext, mContext.getResources().getString(R.string.register_account_failed));
            return;
        }

        if (!StringValidator.isValidPassword(password)) {
            ToastUtil.show(mContext, mContext.getResources().getString(R.string.register_password_failed));
            return;
        }
        // Refreshes the device id in SdkConfig before the register request.
        SdkConfig.setDeviceId(DeviceIdUtils.getDeviceId(mContext));
        ApiService.register(username, password, new JsonCallback(mContext, true) {
            @Override
            public void onSuccessData(JSONObject data) {
                try {

                    // The username returned by the server, not the typed one, is the one saved and
                    // used for login.
                    JSONObject dataObj = data.getJSONObject("data");
                    String user = dataObj.getString("user");
                    UserPrefs.saveUser(mContext, user, 0);
                    RegisterTracker.trackRegister(mContext, "general");
                    // Logs in with the server's username and the typed password.
                    loginAfterRegister(user, password);
                } catch (JSONException e) {
                    ZJManager.getCallBackListener().onLogin(1, data.toString());
                    e.printStackTrace();
                }
                // Runs after every successful response, even when parsing failed and status 1 was
                // reported.
                dismiss();
            }
        });
    }

    /**
     * Saves the user with type 0, the same type typed logins use, then requests a token with the
     * password grant, the SDK client id and secret, and scope "*". Only onCodeError is overridden,
     * so transport failures go to JsonCallback's own handling.
     */
    private void loginAfterRegister(String username, String password) {

        UserPrefs.saveUser(mContext, username, 0);

        RequestParams params = new RequestParams();
        params.addBodyParameter("username", username);
        params.addBodyParameter("password", password);
        params.addBodyParameter("grant_type", "password");
        params.addBodyParameter("client_id", SdkConfig.getClientId());
        params.addBodyParameter("client_secret", SdkConfig.getClientSecret());
        params.addBodyParameter("scope", "*");

        ApiClient.request("api/oauth/token", false, params, new JsonCallback(mContext, true) {
            @Override
            public void onSuccessData(JSONObject data) {
                try {

                    tokenInfo = data.getJSONObject("data");
                    UserPrefs.saveToken(mContext, tokenInfo);
                    // Verification reads tokenInfo, so it starts only after the token has been
                    // stored.
                    fetchUserInfo();
                } catch (Exception e) {
                    ToastUtil.show(mContext, mContext.getResources().getString(R.string.login_failed));
                    ZJManager.getCallBackListener().onLogin(1, data.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onCodeError(JSONObject data) {
                super.onCodeError(data);
                ZJManager.getCallBackListener().onLogin(1, data.toString());
            }
        });
    }

    /**
     * Verifies the new token and reports status 0 with the tokenInfo object itself, not its string
     * form, then dismisses the dialog.
     */
    private void fetchUserInfo() {

        ApiService.verification(mContext, new JsonCallback(mContext, false) {
            @Override
            public void onSuccessData(JSONObject data) {
                try {

                    JSONObject user = data.getJSONObject("data");
                    // A missing uid throws JSONException and reports status 1 instead of success.
                    tokenInfo.put("uid", user.getString("uid"));
                    UserPrefs.saveToken(mContext, user);
                    ZJManager.getCallBackListener().onLogin(0, tokenInfo);
                    dismiss();
                } catch (JSONException e) {
                    ZJManager.getCallBackListener().onLogin(1, data.toString());

                    e.printStackTrace();
                }
            }

            @Override
            public void onCodeError(JSONObject data) {
                super.onCodeError(data);
                ZJManager.getCallBackListener().onLogin(1, data.toString());
            }

            @Override
            public void onFailure(Exception ex, String msg) {
                super.onFailure(ex, msg);
                ZJManager.getCallBackListener().onLogin(1, msg);
            }
        });
    }
}
