/*
 * Coordinates the SDK's startup and UI through static state shared by every call. init fires three
 * independent requests for init, remote config and notice, and each completion goes through
 * InitListener to retry showLoginDialog. That method opens the login dialog only once init and
 * config are done and showAfterLogin has set fromLogin, and it shows the notice first while the
 * notice is unresolved. Failed requests retry themselves on a Handler after one or three seconds.
 * After login the notice step runs again, and each role update under a new uid triggers a check
 * for a payment activity popup.
 */
package com.zj.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.zj.OrderInfo;
import com.zj.R;
import com.zj.ZJInitInfo;
import com.zj.ZJManager;
import com.zj.ZJRoleInfo;
import com.zj.net.ApiClient;
import com.zj.net.ApiService;
import com.zj.net.JsonCallback;
import com.zj.net.RequestParams;
import com.zj.ui.BindAccountDialog;
import com.zj.ui.FloatWindow;
import com.zj.ui.LoginDialog;
import com.zj.ui.RegisterDialog;
import com.zj.ui.WebDialog;
import com.zj.ui.activity.ActivityDialog;
import com.zj.ui.notice.NoticeDialog;
import com.zj.utils.db.OrderStore;
import com.zj.utils.payutils.PayUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkController {

    /**
     * Last context passed in by almost any method; the listeners read it, so they act on whichever
     * screen called in most recently.
     */
    private static Context context;
    private static LoginDialog loginDialog;
    private static RegisterDialog registerDialog;
    private static FloatWindow floatWindow;
    private static BindAccountDialog bindDialog;
    private static OrderInfo orderInfo;

    private static NoticeDialog noticeDialog;

    private static InitListener initListener;
    private static NoticeDialog.DismissListener noticeCallback;
    private static LoginDialog.LoginCallback loginCallback;

    /**
     * These flags gate showLoginDialog; logout resets only loggedIn and noticeLoaded, so init and
     * config are not requested again.
     */
    private static boolean configLoaded;
    private static boolean fromLogin;
    private static boolean initDone;
    private static boolean loggedIn;
    private static boolean noticeLoaded;
    /**
     * uid that last triggered checkPayNotice, so the popup check runs once per account rather than
     * on every role update.
     */
    private static String lastUid;

    // Steps of the startup sequence; each one retries showing the login dialog.
    private interface InitListener {
        void onInitDone();
        void onConfigDone();
        void onNoticeDone();
    }

    /**
     * Creates the callbacks once; repeated init calls keep the first instances, which read the
     * static context field instead of capturing one.
     */
    private static void initListeners() {
        if (initListener != null) return;

        initListener = new InitListener() {
            @Override
            public void onInitDone() {
                initDone = true;
                showLoginDialog(context);
            }

            @Override
            public void onConfigDone() {
                configLoaded = true;
                showLoginDialog(context);
            }

            @Override
            public void onNoticeDone() {
                noticeLoaded = true;
                // Type "2" notices are the ones shown to logged-in users (see showNoticeDialog),
                // so closing one does not open the login dialog again.
                if (!UserPrefs.getNoticeShowType(context).equals("2")) {
                    showLoginDialog(context);
                }
            }
        };

        noticeCallback = new NoticeDialog.DismissListener() {
            @Override
            public void onDismiss() {
                initListener.onNoticeDone();
            }
        };

        loginCallback = new LoginDialog.LoginCallback() {
            @Override
            public void onLoginSuccess() {
                loggedIn = true;
                showNoticeDialog(context);
            }
        };
    }

    /**
     * The three requests complete independently and in any order; the listener flags make the
     * login dialog wait for everything it needs.
     */
    public static void init(Context ctx) {
        context = ctx;
        initListeners();
        requestInit(context);
        requestConfig(context);
        requestNotice(context, false);
    }

    private static void requestInit(final Context ctx) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("device_id", SdkConfig.getDeviceId());
        params.addBodyParameter("channel", SdkConfig.getPlatformCode());

        ApiClient.request("api/home/init", false, params, new JsonCallback(ctx, true) {
            @Override
            public void onSuccessData(JSONObject jsonObject) {
                ZJManager.getCallBackListener().onInitSDK(0, jsonObject.toString());
                initListener.onInitDone();
            }

            @Override
            public void onFailure(Exception e, String s) {
                super.onFailure(e, s);
                // On failure the whole init is re-run after 3 s, which also repeats the config and
                // notice requests, and this repeats until a success.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        init(ctx);
                    }
                }, 3000);
                ZJManager.getCallBackListener().onInitSDK(1, null);
            }

            @Override
            public void onCodeError(JSONObject jsonObject) {
                super.onCodeError(jsonObject);
                ZJManager.getCallBackListener().onInitSDK(1, jsonObject.toString());
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        init(ctx);
                    }
                }, 3000);
            }
        });
    }

    /**
     * requestInit sends the device id and platform code set here, so this should run before init.
     * Null credential fields keep the values already in SdkConfig, while the AF key and language
     * type are set unconditionally.
     */
    public static void saveInitInfo(Context ctx, ZJInitInfo info) {
        context = ctx;
        if (info == null) return;

        if (info.getAppId() != null) SdkConfig.setAppId(info.getAppId());
        if (info.getAppKey() != null) SdkConfig.setAppSecret(info.getAppKey());
        if (info.getClientId() != null) SdkConfig.setClientId(info.getClientId());
        if (info.getClientSecret() != null) SdkConfig.setClientSecret(info.getClientSecret());

        SdkConfig.setAfDevKey(info.getAfdev());
        SdkConfig.setMacAddress(DeviceIdUtils.getWifiMacAddress());
        SdkConfig.setDeviceId(DeviceIdUtils.getDeviceId(ctx));
        SdkConfig.setLanguageType(info.getLanguageType());
        SdkConfig.setPlatformCode(SdkKeyUtils.getKeyOrDefault(ctx, "default_default_1"));
        SdkConfig.setPackageName(AppInfoUtils.getProcessName(ctx));

        // The instance is constructed and discarded; any effect comes from its constructor.
        new OrderStore(ctx);
    }

    private static void requestConfig(final Context ctx) {
        context = ctx;

        ApiService.getRelateKey(new JsonCallback(ctx, false) {
            @Override
            public void onSuccessData(JSONObject jsonObject) {
                try {
                    // A missing key throws JSONException and skips the keys after it, but the
                    // finally still marks config done, so a partial config never holds back the
                    // login dialog.
                    JSONObject data = jsonObject.getJSONObject("data");
                    String googlePayBase64 = data.getString("googlePayBase64");
                    String googleWebClientId = data.getString("googleWebClientId");
                    String paypalClientId = data.getString("paypalCientId");

                    if (!TextUtils.isEmpty(googlePayBase64)) SdkConfig.setGooglePayKey(googlePayBase64);
                    if (!TextUtils.isEmpty(googleWebClientId)) {
                        SdkConfig.setGoogleWebClientId(googleWebClientId);
                        UserPrefs.saveGoogleWebId(ctx, googleWebClientId);
                    }
                    if (!TextUtils.isEmpty(paypalClientId)) SdkConfig.setPaypalClientId(paypalClientId);
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    initListener.onConfigDone();
                }
            }

            @Override
            public void onCodeError(JSONObject jsonObject) {
                super.onCodeError(jsonObject);
                // Only server error codes are retried here, after 1 s; config stays unmarked until
                // a request succeeds.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        requestConfig(ctx);
                    }
                }, 1000);
            }
        });
    }

    /**
     * With true, the login dialog appears as soon as init and config finish, or at once if they
     * already have.
     */
    public static void showAfterLogin(Context ctx, boolean fromLogin) {
        context = ctx;
        SdkController.fromLogin = fromLogin;
        showLoginDialog(context);
    }

    // Shows the dialog only once init, config and the login flag are all set; the notice comes first.
    private static void showLoginDialog(Context ctx) {
        if (initDone && configLoaded && fromLogin) {
            if (!noticeLoaded) {
                showNoticeDialog(ctx);
                return;
            }

            // Keeps a single login dialog: because every listener step can call this again, a
            // showing dialog is closed before the new one replaces it in loginDialog.
            if (loginDialog != null && loginDialog.isShowing()) loginDialog.dismiss();
            LoginDialog dialog = new LoginDialog(ctx, loginCallback);
            dialog.show();
            loginDialog = dialog;
        }
    }

    /**
     * Also signs out of the Facebook LoginManager. lastUid is kept, so the same account logging
     * back in does not trigger the pay check again.
     */
    public static void logout(Context ctx) {
        context = ctx;
        loggedIn = false;
        noticeLoaded = false;
        UserPrefs.clearUser(ctx);
        ZJManager.showLoginUI(ctx);
        LoginManager.getInstance().logOut();
        ZJManager.getCallBackListener().onLogout(0);
    }

    public static void updateRole(final Context ctx, ZJRoleInfo roleInfo) {
        context = ctx;
        final String uid = UserPrefs.getUid(ctx);

        ApiService.createRole(uid, roleInfo, new JsonCallback(ctx, false) {
            @Override
            public void onSuccessData(JSONObject jsonObject) {
                ZJManager.getCallBackListener().onUpdateRole(0, jsonObject);
                // Example: the first update for uid "A" checks, a second for "A" does not, and a
                // switch to "B" checks again.
                if (lastUid == null || !lastUid.equals(uid)) {
                    lastUid = uid;
                    // Uses the orderInfo stored by setOrderInfo; checkPayNotice returns at once
                    // while it is null.
                    checkPayNotice(ctx, orderInfo);
                }
            }

            @Override
            public void onCodeError(JSONObject jsonObject) {
                super.onCodeError(jsonObject);
                ZJManager.getCallBackListener().onUpdateRole(1, jsonObject);
            }

            @Override
            public void onFailure(Exception e, String s) {
                super.onFailure(e, s);
                ZJManager.getCallBackListener().onUpdateRole(1, null);
            }
        });
    }

    public static void setOrderInfo(OrderInfo info) {
        orderInfo = info;
    }

    private static void checkPayNotice(final Context ctx, final OrderInfo info) {
        // The guard reads the static orderInfo while the dialog receives the info argument; the
        // only caller shown passes the same object.
        if (ctx == null || orderInfo == null) return;
        context = ctx;

        ApiService.getActivity(new JsonCallback(ctx, false) {
            @Override
            public void onSuccessData(JSONObject jsonObject) {
                try {
                    JSONObject data = new JSONObject(jsonObject.getString("data"));
                    boolean isPay = data.getString("isPay").equals("1");
                    boolean shouldShow = UserPrefs.shouldShowActivity(ctx, data.getString("time"));
                    long time = Long.parseLong(data.getString("time"));
                    long remainingTime = Long.parseLong(data.getString("remaining_time"));

                    // Example: time 1000 and remaining_time 1600 give 600, so the dialog can show;
                    // equal values give 0, so it does not.
                    if (isPay && shouldShow && remainingTime - time > 0) {
                        new ActivityDialog(context, info, data).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static void showNoticeDialog(Context ctx) {
        // Returns while a notice is showing, so repeated listener calls never stack notice
        // dialogs.
        if (ctx == null || (noticeDialog != null && noticeDialog.isShowing())) return;
        context = ctx;

        String showType = UserPrefs.getNoticeShowType(ctx);
        String showText = UserPrefs.getNoticeShowContent(ctx);

        // An empty type means no notice is stored, for example after logout clears user_info; it
        // is fetched with show=true so the login dialog is retried once it arrives.
        if (showType.equals("")) {
            requestNotice(ctx, true);
            return;
        }

        // Type "1" shows only before login and "2" only after it; for example, a logged-out user
        // with type "2" sees nothing here.
        if ((!loggedIn && showType.equals("1")) || (loggedIn && showType.equals("2"))) {
            noticeDialog = new NoticeDialog(ctx, showText, noticeCallback);
            noticeDialog.show();
        }
    }

    private static void requestNotice(final Context ctx, final boolean show) {
        ApiService.getNotice(new JsonCallback(ctx, show) {
            @Override
            public void onSuccessData(JSONObject jsonObject) {
                try {
                    JSONObject data = new JSONObject(jsonObject.getString("data"));
                    String showType = data.getString("show");
                    String text = data.getString("text");
                    UserPrefs.saveNotice(ctx, showType, text);
                    // Any type other than "1" counts as done immediately; type "1" is marked done
                    // only when its dialog is dismissed through noticeCallback.
                    if (!showType.equals("1")) initListener.onNoticeDone();
                } catch (JSONException e) {
                    initListener.onNoticeDone();
                    e.printStackTrace();
                } finally {
                    // When fetched on demand from showNoticeDialog, retries the login dialog,
                    // which now finds a stored type and shows the notice first.
                    if (show) showLoginDialog(context);
                }
            }

            @Override
            public void onCodeError(JSONObject jsonObject) {
                super.onCodeError(jsonObject);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        requestNotice(ctx, show);
                    }
                }, 1000);
            }
        });
    }

    public static void pay(Context ctx, OrderInfo info) {
        context = ctx;
        PayUtils.startPay(ctx, "11", info);
    }

    public static void openUserCenter(final Context ctx) {
        context = ctx;
        if (LoginHelper.isLoggedIn(ctx)) {
            RequestParams params = new RequestParams();
            // Current milliseconds fill the random parameter, so each opening builds a distinct
            // URL.
            String time = System.currentTimeMillis() + "";
            params.addBodyParameter("app_id", SdkConfig.getAppId());
            params.addBodyParameter("random", time);

            String url = "api/home/user-center?" + params.getUrlStr() + "&language=" + SdkConfig.getLanguageType();
            WebDialog dialog = new WebDialog(ctx, url, 1);
            dialog.show();
        } else {
            Toast.makeText(ctx, ctx.getResources().getString(R.string.login_first), Toast.LENGTH_SHORT).show();
        }
    }

    public static void openContactService(Context ctx) {
        context = ctx;
        String url = "api/home/contact-service?language=" + SdkConfig.getLanguageType();
        WebDialog dialog = new WebDialog(ctx, url, 2);
        dialog.show();
    }

    public static void showRegisterDialog(Context ctx) {
        context = ctx;
        // Only one register dialog at a time: a showing one is dismissed and replaced.
        if (registerDialog != null && registerDialog.isShowing()) registerDialog.dismiss();
        RegisterDialog dialog = new RegisterDialog(ctx);
        dialog.show();
        registerDialog = dialog;
    }

    public static void showBindDialog(Context ctx) {
        context = ctx;
        // Same single-instance rule as the register dialog.
        if (bindDialog != null && bindDialog.isShowing()) bindDialog.dismiss();
        BindAccountDialog dialog = new BindAccountDialog(ctx);
        dialog.show();
        bindDialog = dialog;
    }

    public static void hideFloatWindow() {
        if (floatWindow != null) floatWindow.hide();
    }

    public static void showFloatWindow(Context ctx, int x, int y) {
        context = ctx;
        // The first call creates the window at x, y; later calls only show the existing one and
        // ignore the coordinates.
        if (floatWindow == null) {
            floatWindow = new FloatWindow((Activity) ctx, x, y);
        } else {
            floatWindow.show();
        }
    }

    public static void showExitDialog(Context ctx) {
        new AlertDialog.Builder(ctx)
                .setMessage(ctx.getResources().getString(R.string.exit_context))
                .setPositiveButton(ctx.getResources().getString(R.string.login_permission_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reset();
                        // The null check lets exit proceed even when no callback listener is
                        // registered.
                        if (ZJManager.getCallBackListener() != null) {
                            ZJManager.getCallBackListener().onExit(0);
                        }
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                })
                .setNegativeButton(ctx.getResources().getString(R.string.login_permission_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel action - do nothing
                    }
                })
                .setCancelable(true)
                .show();
    }

    /**
     * Drops only the dialog and float-window references; flags, listeners, context and orderInfo
     * are kept.
     */
    public static void reset() {
        loginDialog = null;
        registerDialog = null;
        floatWindow = null;
        bindDialog = null;
    }
}
