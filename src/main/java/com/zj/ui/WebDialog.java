/*
 * Resolves the URL and the optional full-screen size in the constructor. onCreate then inflates
 * the layout, prepares the web view through WebViewLoader and loads the page.
 */
package com.zj.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.zj.R;
import com.zj.utils.SdkConfig;
import com.zj.utils.WebViewLoader;

/**
 * A web page in a dialog with a close button. screen 1 fills the screen.
 */
public class WebDialog extends BottomDialog {
    private String url;

    public WebDialog(Context context, String url) {
        this(context, url, 0);
    }

    public WebDialog(Context context, String url, int screen) {
        super(context, R.style.zjsdk_style_dialog);
        // Relative paths get the base URL, as ApiClient does.
        this.url = url.contains("http") ? url : SdkConfig.getBaseUrl2() + url;
        if (screen == 1) {
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zjsdk_dialog_web);
        WebView webView = findViewById(R.id.wv_content);
        // load only applies settings and the client and logs; the loadUrl after it starts the
        // page, with JavaScript already on.
        WebViewLoader.load(webView, url);
        webView.loadUrl(url);
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
