/*
 * Links a username and password account to a Facebook or Google identity from inside a bottom
 * dialog. The user first picks a provider. The Facebook sign-in result arrives through the
 * registered CallbackManager, the Google one through the activity result routed by the
 * ZJSDKListener, and either fills the shared openId, accessToken, nickName and loginType fields.
 * Submitting validates the inputs, requires openId and posts the first bind request. Depending on
 * reg_type, the reply either ends with a message or leads to a role confirmation or role choice,
 * after which a second bind request is sent. So the provider sign-in must finish before submit,
 * and the submit reply must arrive before bindAccount.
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
import com.zj.net.ApiService;
import com.zj.net.JsonCallback;
import com.zj.utils.AppInfoUtils;
import com.zj.utils.DeviceIdUtils;
import com.zj.utils.SdkConfig;
import com.zj.utils.StringValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号绑定弹框
 */

public class BindAccountDialog extends BottomDialog implements View.OnClickListener {

    private EditText userNameInput;
    private EditText passwordInput;
    private ImageView passwordToggle;
    /**
     * Flipped by each tap on the eye icon and starts false; its current value decides which input
     * type and icon the next tap applies.
     */
    private boolean passwordVisible = false;
    /**
     * Identity from the latest successful Facebook or Google sign-in, null until then; a later
     * sign-in overwrites it, and submitBind stops while openId is empty.
     */
    private String loginType,openId,accessToken,nickName;
    /**
     * Created anew on each Facebook login; activity results with non-null data and a request code
     * other than 8888 are forwarded to it.
     */
    private CallbackManager callbackManager;
    /**
     * Parallel to roleTexts: both are filled from role_a then role_b, so index i of the texts
     * shown in the choice dialog matches index i here.
     */
    private ArrayList<String> roleUids = new ArrayList<>();
    private ArrayList<String> roleTexts = new ArrayList<>();
    /**
     * Set from roleUids just before bindAccount, which sends it with the second request.
     */
    private String selectedRoleUid;
    /**
     * Both come from the first bind reply and are echoed back unchanged in the second bind
     * request.
     */
    private String regType,ext;

    /**
     * Compared against the server's reg_type string with equals, so the reply must carry these
     * exact digit strings.
     */
    private final String codeZero = "0";
    private final String codeOne = "1";
    private final String codeTwo = "2";
    private final String codeThree = "3";
    private Context mContext;

    /**
     * The dialog cannot be cancelled by back or outside taps; only the go-login button dismisses
     * it here. mContext must be an Activity, because both sign-in paths cast it.
     */
    public BindAccountDialog(Context context) {
        super(context, R.style.zjsdk_style_dialog);
        setCancelable(false);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zjsdk_dialog_bind);
        adjustWindow();
        userNameInput = findViewById(R.id.et_user_name);
        passwordInput = findViewById(R.id.et_user_password);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.bt_go_login).setOnClickListener(this);
        findViewById(R.id.btn_bind_select).setOnClickListener(this);
        passwordToggle = findViewById(R.id.iv_password_state);
        passwordToggle.setOnClickListener(this);
        // Activity results reach this dialog only through this listener, and results whose data is
        // null are dropped without any message.
        ZJSDKCallback.setZjsdkListener(new ZJSDKListener() {
            @Override
            public void onDestroy() {

            }
            @Override
            public void sendActivityResult(int requestCode, int resultCode, Intent data) {
                if(data != null) {
                    // 8888 is the Google sign-in request code, everything else goes to Facebook
                    if (requestCode == 8888) {
                        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                        ToastUtil.show(mContext,"选择了谷歌登录");
                        handleGoogleSignIn(task);
                    } else {
                        Log.e("来到了这里","数据："+requestCode+"    "+resultCode);
                        ToastUtil.show(mContext,"选择了facebook");
                        callbackManager.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }

        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.btn_submit) {
            submitBind();
        } else if(id == R.id.bt_go_login) {
            ZJManager.showLoginUI(mContext);
            this.dismiss();
        } else if(id == R.id.iv_password_state) {
            // First tap, with the flag false, applies the password variation and sets the flag
            // true; the next tap switches to plain text and sets it false.
            if(passwordVisible) {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                passwordToggle.setBackground(mContext.getResources().getDrawable(R.drawable.zjsdk_password_state_true));
                passwordVisible = false;
            } else {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordToggle.setBackground(mContext.getResources().getDrawable(R.drawable.zjsdk_password_state_false));
                passwordVisible = true;
            } 
        } else if(id == R.id.btn_bind_select) {
            // Item order matters: index 0 starts Facebook and index 1 Google, matching the
            // branches in showAccountChoice.
            String[] items = {"Facebook", "Google"};
            showAccountChoice(items,false);
        } 
    } 

    /**
     * Serves two purposes. With flag false it picks a sign-in provider; with flag true it picks
     * one of the server's roles and then runs the second bind.
     */
    private void showAccountChoice(String[] items, boolean flag){
        // One-element array so the anonymous listener can record the choice, since captured locals
        // must be effectively final; 0 matches the preselected first item.
        int[] selectedIndex = {0};
        String bindTitle = mContext.getResources().getString(R.string.bind_btn_content);
        String bindPositiveButtonText = mContext.getResources().getString(R.string.login_permission_sure);
        String bindNegativeButtonText = mContext.getResources().getString(R.string.login_permission_cancel);
        if(flag) {
            // Preset to the first role before the dialog shows; the positive button sets it again
            // from the current selection.
            selectedRoleUid = roleUids.get(0);
            bindPositiveButtonText = mContext.getResources().getString(R.string.bind_positive_btn);
            bindNegativeButtonText = mContext.getResources().getString(R.string.bind_cancel_btn);
            bindTitle = mContext.getResources().getString(R.string.bind_second_title);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(bindTitle);
        builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedIndex[0] = which;
            }
        });
        builder.setPositiveButton(bindPositiveButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(flag){
                    // Choosing the second item gives selectedIndex 1, so roleUids.get(1), the
                    // role_b uid, is sent.
                    selectedRoleUid = roleUids.get(selectedIndex[0]);
                    bindAccount();
                } else if (selectedIndex[0] == 0) {
                    loginWithFacebook();
                } else {
                    loginWithGoogle();
                }
            }
        });
        // The negative button only closes the choice dialog, leaving all fields as they were.
        builder.setNegativeButton(bindNegativeButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
        builder.show();
    }

    private void loginWithFacebook(){
        callbackManager = CallbackManager.Factory.create();
        // Computed before login starts so onError can show it in the copyable dialog.
        final String hashKey = AppInfoUtils.getSignatureHash(mContext);
        FacebookCallback<LoginResult> loginResultFacebookCallback = new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                onLoginSuccess(loginResult);
            }
            public void onLoginSuccess(final LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A null profile leaves the identity fields unchanged, so an earlier
                        // sign-in's values remain.
                        if (object != null) {
                            try {
                                // openId and accessToken are assigned before the name lookup, so a
                                // JSONException on a missing "name" leaves them updated while
                                // nickName and loginType keep older values.
                                openId = loginResult.getAccessToken().getUserId();
                                accessToken = loginResult.getAccessToken().getToken();
                                nickName = object.getString("name");
                                loginType = "fb";
                                if(SdkConfig.getDebug()){
                                    Log.i("DialogBind","fb获取信息："+"oppenId："+openId+"   nickName："+nickName);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                // Runs asynchronously; the fields are filled only when onCompleted fires, and a
                // submit before then finds openId empty.
                request.executeAsync();
            }
            @Override
            public void onCancel() {
                Log.w("DialogBind","Cancel");
            }
            @Override
            public void onError(FacebookException exception) {
                showSecretDialog(hashKey,false);
                Log.e("DialogBind","Error" + exception);
            }
        };
        List<String> permissionNeeds = Arrays.asList("public_profile");
        // Login is started, then the callback is registered; the result comes back through
        // callbackManager.onActivityResult in sendActivityResult.
        LoginManager.getInstance().logInWithReadPermissions((Activity) mContext,permissionNeeds);
        LoginManager.getInstance().registerCallback(callbackManager,loginResultFacebookCallback);
    }

    private void loginWithGoogle(){
        // An empty Google web client id stops here, before any sign-in screen opens.
        String googleClientId = SdkConfig.getGoogleWebClientId();
        if(TextUtils.isEmpty(googleClientId)){
            ToastUtil.show(mContext,"后台未配置的GoogleWebClientId");
            return;
        }
        // The requested id, id token and profile become openId, accessToken and nickName in
        // handleGoogleSignIn, so the id token depends on the web client id passed here.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId()
                .requestIdToken(googleClientId)
                .requestProfile()
                .build();
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(mContext, gso);

        // Started with request code 8888 so sendActivityResult routes the result to
        // handleGoogleSignIn rather than to Facebook.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        ((Activity) mContext).startActivityForResult(signInIntent, 8888);
    }
    
    /**
     * On success it copies the account into the identity fields with loginType "gg". On an
     * unsuccessful task or any thrown exception, such as the ApiException from getResult, it shows
     * the signing SHA1 for copying and a toast.
     */
    private void handleGoogleSignIn(Task<GoogleSignInAccount> completedTask){
        try {
            if (completedTask.isSuccessful()) {
                GoogleSignInAccount account = completedTask.getResult(ApiException.class);
                openId = account.getId();
                accessToken = account.getIdToken();
                nickName = account.getDisplayName();
                loginType = "gg";
            } else{
                Log.e("DialogBind","参数："+ SdkConfig.getGoogleWebClientId());
                Log.i("DialogBind","SHA1:"+AppInfoUtils.getSignatureSha1(mContext));
                showSecretDialog(AppInfoUtils.getSignatureSha1(mContext),true);
                ToastUtil.show(mContext,"谷歌登录失败, 请检查配置的GoogleWebClientId");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            showSecretDialog(AppInfoUtils.getSignatureSha1(mContext),true);
            Log.e("DialogBind","谷歌登录失败， 请检查传入的GoogleWebClientId是否有效，当前传入GoogleWebClientId为："+SdkConfig.getGoogleWebClientId());
            ToastUtil.show(mContext,"谷歌登录失败， 请检查传入的GoogleWebClientId是否有效" + ex.toString());
        }
    }

    /**
     * Puts the value into an editable EditText so the user can select and copy it; isGoogle only
     * chooses which title is shown.
     */
    private void showSecretDialog(String secretData,boolean isGoogle){
        String secretTitle;
        if(isGoogle){
            secretTitle = "复制下面参数添加到谷歌登录";
        } else {
            secretTitle = "复制下面参数到FB密钥散列";
        }
        final EditText et = new EditText(mContext);
        et.setText(secretData);
        new AlertDialog.Builder(mContext).setTitle(secretTitle)
                .setView(et)
                .setPositiveButton(mContext.getResources().getString(R.string.login_permission_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                })
                .setCancelable(true).show();
    }  

    /**
     * Checks run in order of username, password, then openId, and the first failure shows its
     * toast and returns. Both inputs are trimmed, so leading or trailing spaces are never
     * validated or sent.
     */
    private void submitBind() {
        String username = userNameInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        if(!StringValidator.isValidUsername(username)){
            ToastUtil.show(mContext,mContext.getResources().getString(R.string.register_account_failed));
            return;
        }
        if(!StringValidator.isValidPassword(password)){
            ToastUtil.show(mContext,mContext.getResources().getString(R.string.register_password_failed));
            return;
        }
        if(TextUtils.isEmpty(openId)){
            ToastUtil.show(mContext,mContext.getResources().getString(R.string.bind_btn_content));
            return;
        }
        // The device id is refreshed into SdkConfig right before the request is posted.
        SdkConfig.setDeviceId(DeviceIdUtils.getDeviceId(mContext));
        ApiService.postUserBind(username, password, openId, accessToken, nickName, loginType, new JsonCallback(mContext, true) {
            @Override
            public void onSuccessData(JSONObject data) {
                try {
                    JSONObject dataObj = data.getJSONObject("data");
                    regType = dataObj.getString("reg_type");
                    ext = dataObj.getString("ext");
                    // reg_type 0/1: done, 2: confirm the first role, 3: pick one of two roles
                    if (regType.equals(codeZero) || regType.equals(codeOne)) {
                        // reg_type 0 or 1 ends the flow here with the server's message, and the
                        // role lists are left untouched.
                        ToastUtil.show(mContext,dataObj.getString("send_msg"));
                    } else  {
                        // Cleared first so a repeated submit replaces the two roles instead of
                        // appending to the earlier ones.
                        roleUids.clear();
                        roleTexts.clear();
                        JSONObject roleInfo = dataObj.getJSONObject("role_info");
                        roleUids.add(roleInfo.getJSONObject("role_a").getString("uid"));
                        roleUids.add(roleInfo.getJSONObject("role_b").getString("uid"));
                        roleTexts.add(roleInfo.getJSONObject("role_a").getString("text"));
                        roleTexts.add(roleInfo.getJSONObject("role_b").getString("text"));
                        if (regType.equals(codeTwo)) {
                            showRoleConfirm();
                        } else if (regType.equals(codeThree)) {
                            // Built from roleTexts in the same order as roleUids, so the chosen
                            // index maps straight back to a uid.
                            String[] items = roleTexts.toArray(new String[0]);
                            showAccountChoice(items,true);
                        }
                    }
                } catch (Exception e) {
                    // Any missing key, such as an absent role_info or ext, lands here and the
                    // exception text is shown as a toast. A reg_type outside 0 to 3 fills the
                    // lists but opens no dialog.
                    ToastUtil.show(mContext,e.toString());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * For reg_type 2 the user is asked to confirm binding rather than pick a role. The prompt
     * cannot be cancelled by back, and confirming always binds role_a, the first uid.
     */
    private void showRoleConfirm(){
        new AlertDialog.Builder(mContext)
                .setMessage(mContext.getResources().getString(R.string.bind_account_title))
                .setPositiveButton(mContext.getResources().getString(R.string.login_permission_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedRoleUid = roleUids.get(0);
                        bindAccount();
                    }
                })
                .setNegativeButton(mContext.getResources().getString(R.string.login_permission_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                })
                .setCancelable(false).show();
    }

    /**
     * Re-reads username and password from the inputs, so edits made since submit are what gets
     * sent. It is sent alongside the chosen role uid and the ext and regType kept from the first
     * reply.
     */
    private void bindAccount(){
        String username = userNameInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        ApiService.postSecondBind(username, password, openId, accessToken, nickName, loginType, selectedRoleUid, ext, regType, new JsonCallback(mContext, true) {
            @Override
            public void onSuccessData(JSONObject data) {
                try {
                    JSONObject dataObj = data.getJSONObject("data");
                    // The server's send_msg is shown on success; a reply without data or send_msg
                    // shows the exception text instead.
                    ToastUtil.show(mContext,dataObj.getString("send_msg"));
                } catch (Exception e) {
                    ToastUtil.show(mContext,e.toString());
                    e.printStackTrace();
                }
            }
        });
    }
}
