/*
 * Shows the SDK login screen and runs three sign-in paths that all end in the same
 * username-and-password token request. Typed credentials go through login, which stores them in
 * UserPrefs and calls requestLogin. Facebook and Google sign-in first trade the provider identity,
 * through checkAuth2User, for a server-issued username and password, and then call requestLogin as
 * well. requestLogin gets a token, then fetchUserInfo verifies it, adds the uid and reports
 * success through ZJManager's listener and the LoginCallback. Provider activity results reach this
 * dialog only through the listener registered with ZJSDKCallback, so the host activity must
 * forward them there.
 */
package com.zj.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.zj.Listener.ZJSDKCallback;
import com.zj.Listener.ZJSDKListener;
import com.zj.R;
import com.zj.ZJManager;
import com.zj.ZJUser;
import com.zj.net.ApiService;
import com.zj.net.JsonCallback;
import com.zj.utils.AppInfoUtils;
import com.zj.utils.DeviceIdUtils;
import com.zj.utils.LoadingDialog;
import com.zj.utils.RandomUtils;
import com.zj.utils.SdkConfig;
import com.zj.utils.UserPrefs;
import com.zj.utils.db.AccountStore;
import com.zj.utils.tracking.LoginTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Not cancelable, so the user leaves only by completing a login or through the register and bind
 * buttons, which dismiss it themselves.
 */
public class LoginDialog extends BottomDialog implements View.OnClickListener {
    /**
     * Invoked only after fetchUserInfo has reported status 0 and dismissed the dialog.
     */
    public interface LoginCallback {
        void onLoginSuccess();
    }
    private LoginCallback loginCallback;

    private EditText usernameEditText;
    private EditText passwordEditText;
    private ImageView dropdownArrow;
    private ImageView passwordToggleIcon;
    private LoadingDialog loadingDialog;
    private KeyValuePopup dropdownPopup;

    /**
     * Token JSON from the last successful requestLogin; fetchUserInfo adds the uid to it and reads
     * expires_in, refresh_token and access_token from it, so it must be set before verification
     * runs.
     */
    private JSONObject userTokenInfo;
    /**
     * Created anew for each Facebook attempt and null until the first one, which the
     * activity-result listener checks before forwarding.
     */
    private CallbackManager callbackManager;

    /**
     * Flipped by the eye icon: when true the field was last given the password-masking input type,
     * when false plain text.
     */
    private boolean isPasswordVisible = false;
    /**
     * Set true only on the typed-credential path and cleared before Facebook or Google sign-in, so
     * requestLogin writes the pair to AccountStore only for typed logins.
     */
    private boolean shouldSavePassword = false;
    private String googleWebClientId;
    private Context mContext;

    private ArrayList<String> usernames = new ArrayList<>();

    /**
     * Keeps the context because the Google and Facebook flows cast it to Activity to start their
     * sign-in screens.
     */
    public LoginDialog(Context context, LoginCallback loginCallback) {
        super(context, R.style.zjsdk_style_dialog);
        setCancelable(false);
        mContext = context;
        this.loginCallback = loginCallback;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zjsdk_dialog_login);
        // initView must run after setContentView because it looks up every view by id;
        // initListener then attaches the show and activity-result listeners.
        initView();
        initListener();
    }

    private void initView() {
        adjustWindow();
        usernameEditText = findViewById(R.id.et_user_name);
        passwordEditText = findViewById(R.id.et_user_password);
        dropdownArrow = findViewById(R.id.iv_down);
        passwordToggleIcon = findViewById(R.id.iv_password_state);

        dropdownArrow.setOnClickListener(this);
        passwordToggleIcon.setOnClickListener(this);

        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_fb_login).setOnClickListener(this);
        findViewById(R.id.btn_google_login).setOnClickListener(this);
        findViewById(R.id.btn_anonymity_login).setOnClickListener(this);
        findViewById(R.id.tv_go_register).setOnClickListener(this);
        findViewById(R.id.tv_find_password).setOnClickListener(this);
        findViewById(R.id.btn_login_bind).setOnClickListener(this);

        // Picking an entry fills both fields with the stored pair; the popup opens from the arrow
        // icon's click.
        dropdownPopup = new KeyValuePopup(mContext, usernameEditText,
                new KeyValuePopup.SelectListener() {
                    @Override
                    public void onSelected(String selectedUsername, String password) {
                        usernameEditText.setText(selectedUsername);
                        passwordEditText.setText(password);
                    }
                });

    }

    private void initListener() {

        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Refills the fields on every show, but only when the saved user type is 0, the
                // value that login(0) stores for typed accounts.
                int userType = UserPrefs.getUserType(mContext);
                if (userType == 0) {
                    usernameEditText.setText(UserPrefs.getUsername(mContext));
                    passwordEditText.setText(UserPrefs.getPassword(mContext));
                }
                // Puts the cursor after the last character of the username; with an empty name the
                // position is 0.
                usernameEditText.setSelection(usernameEditText.getText().toString().length());
            }
        });
        ZJSDKCallback.setZjsdkListener(new ZJSDKListener() {
            @Override
            public void sendActivityResult(int requestCode, int resultCode, Intent data) {
                // A result with a null data intent is ignored for both providers.
                if (data != null) {
                    // 8888 is the request code startGoogleLogin passes to startActivityForResult;
                    // any other code is handed to the Facebook CallbackManager if one exists.
                    if (requestCode == 8888) {
                        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                        handleGoogleResult(task);
                    } else {
                        Log.e("\u6765\u5230\u4e86\u8fd9\u91cc", "\u6570\u636e\uff1a" + requestCode + "    " + resultCode);
                        // Facebook login may not have been started yet
                        if (callbackManager != null) {
                            callbackManager.onActivityResult(requestCode, resultCode, data);
                        }
                    }
                }
            }

            @Override
            public void onDestroy() {

            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.btn_login) {
            // Type 0 is stored with the user and later decides whether onShow refills the fields.
            login(0);
        } else if (id == R.id.btn_anonymity_login) {
            // Registers a random account and only fills the fields with it; the user still presses
            // login to sign in.
            loginAsGuest();
        } else if (id == R.id.tv_go_register) {
            ZJManager.showRegisterUI(mContext);
            dismiss();
        } else if (id == R.id.btn_login_bind) {
            ZJManager.showBindUI(mContext);
            dismiss();
        } else if (id == R.id.tv_find_password) {
            // Passed to WebDialog as a relative path carrying the package name, language type and
            // version 2.
            String forgetUrl = "api/home/forgot-password?packageName=" + SdkConfig.getPackageName() + "&language=" + SdkConfig.getLanguageType() + "&version=2";
            new WebDialog(mContext, forgetUrl).show();
        } else if (id == R.id.btn_fb_login) {
            // Cleared so server-issued third-party credentials never reach AccountStore.
            shouldSavePassword = false;
            startFacebookLogin();
        } else if (id == R.id.btn_google_login) {
            shouldSavePassword = false;
            startGoogleLogin();
        } else if (id == R.id.iv_password_state) {

            // Each tap switches the input type and the icon drawable together and flips the flag,
            // so the three stay in step.
            if (isPasswordVisible) {
                passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                passwordToggleIcon.setBackground(mContext.getResources().getDrawable(R.drawable.zjsdk_password_state_true));
                isPasswordVisible = false;

            } else {
                passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordToggleIcon.setBackground(mContext.getResources().getDrawable(R.drawable.zjsdk_password_state_false));
                isPasswordVisible = true;
            }
        } else if (id == R.id.iv_down) {

            dropdownPopup.show();
        }
    }

    /**
     * Stops with a toast when no web client id is configured, because requestIdToken needs one;
     * the id is kept in a field so the failure logs can include it.
     */
    private void startGoogleLogin() {
        googleWebClientId = SdkConfig.getGoogleWebClientId();
        if (TextUtils.isEmpty(googleWebClientId)) {

            ToastUtil.show(mContext, "\u540e\u53f0\u672a\u914d\u7f6e\u7684GoogleWebClientId");
            return;
        }
        // The ID token requested here is what handleGoogleResult later sends to the server as the
        // token.
        GoogleSignInOptions gso = new GoogleSignInOptions.
                Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).
                requestId().
                requestIdToken(googleWebClientId)
                .requestProfile().build();
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(mContext, gso);
        // The result arrives through the ZJSDKCallback listener with request code 8888; mContext
        // must be an Activity or the cast throws ClassCastException.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        ((Activity) mContext).startActivityForResult(signInIntent, 8888);
    }

    /**
     * Starts the login with only the public_profile permission and registers the callback on a
     * fresh CallbackManager; the outcome is delivered only when the host forwards the activity
     * result.
     */
    private void startFacebookLogin() {
        callbackManager = CallbackManager.Factory.create();
        // Computed up front so onError can show it in the copy dialog.
        String keyHash = AppInfoUtils.getSignatureHash(mContext);
        FacebookCallback<LoginResult> callback = new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                handleLoginResult(loginResult);
            }

            public void handleLoginResult(final LoginResult result) {

                // The Graph me request is used only to read the display name; the user id and
                // token come from the access token itself.
                GraphRequest request = GraphRequest.newMeRequest(result.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A null object ends the attempt with no login request, no loading
                        // indicator and no message.
                        if (object != null) {
                            try {
                                String openId = result.getAccessToken().getUserId();
                                String accessToken = result.getAccessToken().getToken();
                                String nickName = object.getString("name");
                                // Facebook supplies no email here, so an empty string is sent.
                                loginWithThirdParty(openId, accessToken, nickName, "", "fb");
                                LoginTracker.trackLogin(mContext, "fb");
                                if (SdkConfig.getDebug()) {
                                    Log.i("DialogLogin", "fb\u83b7\u53d6\u4fe1\u606f\uff1aoppenId\uff1a" + openId + "   nickName\uff1a" + nickName);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Log.w("Login_fb", "Cancel");
            }

            @Override
            public void onError(FacebookException e) {
                // Shows the signature hash in the copy dialog with the Facebook title.
                showCopyDialog(keyHash, false);
                Log.e("Login_fb", "Error" + e);

            }
        };
        List<String> permissionNeeds = Arrays.asList("public_profile");
        LoginManager.getInstance().logInWithReadPermissions(((Activity) mContext), permissionNeeds);
        LoginManager.getInstance().registerCallback(callbackManager, callback);
    }

    /**
     * Handles the result of the Google sign-in.
     */
    private void handleGoogleResult(Task<GoogleSignInAccount> completedTask) {
         // An unsuccessful task and a thrown exception both show the SHA-1 signature in the copy
         // dialog and a toast; only the exception path adds the error text to the toast.
         try {
            if(completedTask.isSuccessful()){
                // getResult with ApiException.class rethrows a sign-in failure as ApiException,
                // which the catch below handles.
                GoogleSignInAccount account=completedTask.getResult(ApiException.class);
                String openId = account.getId();
                // The ID token, not an OAuth access token, goes to the server as the token
                // argument.
                String accessToken = account.getIdToken();
                String nickName = account.getDisplayName();
                String email = account.getEmail();

                loginWithThirdParty(openId, accessToken, nickName, email, "gg");
                LoginTracker.trackLogin(mContext, "gg");
                if (SdkConfig.getDebug()) {
                    Log.i("DialogLogin", "gg\u83b7\u53d6\u4fe1\u606f\uff1aoppenId:" + openId + "  nickName:" + nickName);
                }
            }else{
                // Sign-in failed
                Log.e("DialogLogin","\u53c2\u6570\uff1a"+googleWebClientId);
                Log.i("DialogLogin", "SHA1:" + AppInfoUtils.getSignatureSha1(mContext));
                showCopyDialog(AppInfoUtils.getSignatureSha1(mContext), true);
            ToastUtil.show(mContext, "\u8c37\u6b4c\u767b\u5f55\u5931\u8d25, \u8bf7\u68c0\u67e5\u914d\u7f6e\u7684GoogleWebClientId");
            }
        } catch (Exception e) {
            e.printStackTrace();
            showCopyDialog(AppInfoUtils.getSignatureSha1(mContext), true);
            Log.e("DialogLogin", "\u8c37\u6b4c\u767b\u5f55\u5931\u8d25\uff0c \u8bf7\u68c0\u67e5\u4f20\u5165\u7684GoogleWebClientId\u662f\u5426\u6709\u6548\uff0c\u5f53\u524d\u4f20\u5165GoogleWebClientId\u4e3a\uff1a" + googleWebClientId);
            ToastUtil.show(mContext, "\u8c37\u6b4c\u767b\u5f55\u5931\u8d25\uff0c \u8bf7\u68c0\u67e5\u4f20\u5165\u7684GoogleWebClientId\u662f\u5426\u6709\u6548" + e.toString());
        }
    }

    /**
     * Puts the text in an editable EditText so it can be selected and copied; isGoogle only picks
     * the title, and the positive button just closes the dialog.
     */
    private void showCopyDialog(String hashText, boolean isGoogle) {

        String title = isGoogle ? "\u590d\u5236\u4e0b\u9762\u53c2\u6570\u6dfb\u52a0\u5230\u8c37\u6b4c\u767b\u5f55" : "\u590d\u5236\u4e0b\u9762\u53c2\u6570\u5230FB\u5bc6\u94a5\u6563\u5217";
        EditText editText = new EditText(mContext);
        editText.setText(hashText);
        new AlertDialog.Builder(mContext).setTitle(title).setView(editText).setPositiveButton(mContext.getResources().getString(R.string.login_permission_sure), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setCancelable(true).show();

    }

    private void login(int type) {

        // Both fields are trimmed, so a password made only of spaces counts as empty and stops
        // here with a toast.
        String username = usernameEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {

            ToastUtil.show(mContext, mContext.getResources().getString(R.string.login_account));

            return;
        }
        if (TextUtils.isEmpty(password)) {

            ToastUtil.show(mContext, mContext.getResources().getString(R.string.login_password));

            return;
        }
        // Marks this attempt as typed so requestLogin stores the pair in AccountStore once the
        // token arrives.
        shouldSavePassword = true;
        // Credentials are saved before the request is sent, so they stay saved even if the server
        // rejects them.
        UserPrefs.saveUser(mContext, username, type);
        UserPrefs.savePassword(mContext, password);
        requestLogin(username, password);
        // Tracking is recorded when the request is sent, not when it succeeds.
        LoginTracker.trackLogin(mContext, "general");
    }

    /**
     * Creates a loading dialog only if none exists, because loginWithThirdParty has already opened
     * one; every failure branch clears it through dismissLoading.
     */
    private void requestLogin(String username, String password) {

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(mContext, null);
            loadingDialog.show();
        }
        // Refreshes the device id in SdkConfig before every login request.
        SdkConfig.setDeviceId(DeviceIdUtils.getDeviceId(mContext));
        ApiService.login(username, password, new JsonCallback(mContext, false) {
            @Override
            public void onSuccessData(JSONObject data) {
                try {
                    // The object under data is kept in userTokenInfo for fetchUserInfo and saved
                    // to UserPrefs at once.
                    userTokenInfo = data.getJSONObject("data");
                    UserPrefs.saveToken(mContext, userTokenInfo);
                    if (shouldSavePassword) {
                        AccountStore.insertAccount(username, password);
                    }
                    fetchUserInfo();
                } catch (Exception e) {
                    ToastUtil.show(mContext, mContext.getResources().getString(R.string.login_failed) + e.toString());
                    e.printStackTrace();
                    LoginDialog.this.dismissLoading();

                }
            }

            @Override
            public void onCodeError(JSONObject data) {
                super.onCodeError(data);
                LoginDialog.this.dismissLoading();
                // Status 1 reports failure with the raw response; status 0 is sent only from
                // fetchUserInfo's success branch.
                ZJManager.getCallBackListener().onLogin(1, data.toString());

            }

            @Override
            public void onFailure(Exception ex, String msg) {
                super.onFailure(ex, msg);
                LoginDialog.this.dismissLoading();
                ZJManager.getCallBackListener().onLogin(1, msg);
            }
        });
    }

    /**
     * Runs only after requestLogin has stored a token. On success it adds the uid to
     * userTokenInfo, saves the user object, reports 0 with the full token JSON, closes this dialog
     * and the loading dialog, and notifies LoginCallback; any missing field reports 1 instead.
     */
    private void fetchUserInfo() {

        ApiService.verification(mContext, new JsonCallback(mContext, false) {
            @Override
            public void onSuccessData(JSONObject data) {
                try {

                    JSONObject user = data.getJSONObject("data");
                    // getString throws JSONException when uid is missing, which jumps to the
                    // failure branch before anything is reported as success.
                    userTokenInfo.put("uid", user.getString("uid"));
                    UserPrefs.saveToken(mContext, user);

                    ZJUser zjUser = new ZJUser();
                    zjUser.setExpires_in(userTokenInfo.getString("expires_in"));
                    zjUser.setRefresh_token(userTokenInfo.getString("refresh_token"));
                    zjUser.setUid(userTokenInfo.getString("uid"));
                    zjUser.setToken(userTokenInfo.getString("access_token"));

                    // The JSON sent to the listener holds the token fields plus the uid added
                    // above.
                    ZJManager.getCallBackListener().onLogin(0, userTokenInfo.toString());
                    dismiss();
                    LoginDialog.this.dismissLoading();

                    loginCallback.onLoginSuccess();

                } catch (JSONException e) {

                    Log.e("\u6765\u5230\u4e86\u8fd9\u91cc", "" + e.toString());
                    LoginDialog.this.dismissLoading();
                    ZJManager.getCallBackListener().onLogin(1, data.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onCodeError(JSONObject data) {
                super.onCodeError(data);
                LoginDialog.this.dismissLoading();
                ZJManager.getCallBackListener().onLogin(1, data.toString());
            }

            @Override
            public void onFailure(Exception ex, String msg) {
                super.onFailure(ex, msg);
                LoginDialog.this.dismissLoading();
                ZJManager.getCallBackListener().onLogin(1, msg);
            }
        });
    }

    /**
     * Trades a provider identity for an SDK username and password and then reuses requestLogin;
     * thirdType is "fb" or "gg". The loading dialog opened here stays up through requestLogin,
     * which sees the field is non-null.
     */
    private void loginWithThirdParty(String openId, String token, String nickname, String email, final String thirdType) {
        loadingDialog = new LoadingDialog(mContext, null);
        loadingDialog.show();

        ApiService.checkAuth2User(openId, token, nickname, email, thirdType, new JsonCallback(mContext, false) {
            @Override
            public void onSuccessData(JSONObject data) {
                try {
                    JSONObject dataObj = data.getJSONObject("data");
                    String username = dataObj.getString("user");
                    String password = dataObj.getString("password");
                    // shouldSavePassword is false on this path, so the server-issued password is
                    // not written to AccountStore.
                    requestLogin(username, password);

                    if (SdkConfig.getDebug()) {
                        Log.i("DialogLogin", "SDKInfo\uff1a" + username);
                    }
                } catch (Exception e) {
                    ZJManager.getCallBackListener().onLogin(1, e.toString());
                    e.printStackTrace();
                    LoginDialog.this.dismissLoading();
                }
            }

            @Override
            public void onCodeError(JSONObject data) {
                super.onCodeError(data);
                LoginDialog.this.dismissLoading();
                ZJManager.getCallBackListener().onLogin(1, data.toString());
            }

            @Override
            public void onFailure(Exception ex, String msg) {
                super.onFailure(ex, msg);
                LoginDialog.this.dismissLoading();
                ZJManager.getCallBackListener().onLogin(1, msg);
            }
        });
    }

    /**
     * Creates an 8-character alphanumeric username and a 6-digit password, registers them, and on
     * success only fills the fields; no login request is made here.
     */
    private void loginAsGuest() {
        String user = RandomUtils.randomAlphaNum(8);
        String pwd = RandomUtils.randomDigits(6);
        SdkConfig.setDeviceId(DeviceIdUtils.getDeviceId(mContext));
        ApiService.register(user, pwd, new JsonCallback(mContext, true) {
            @Override
            public void onSuccessData(JSONObject data) {
                usernameEditText.setText(user);
                passwordEditText.setText(pwd);
            }
        });
    }

    /**
     * Dismisses and clears the shared loading dialog; a dismiss error is ignored and the field is
     * nulled anyway, so the next requestLogin creates a fresh one.
     */
    private void dismissLoading() {

        if (loadingDialog != null) {
            try {
                loadingDialog.dismiss();
            } catch (Exception ignored) {
            }
            loadingDialog = null;
        }
    }
}
