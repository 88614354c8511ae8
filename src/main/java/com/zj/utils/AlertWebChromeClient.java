/*
 * Replaces the WebView's JavaScript alert, confirm, prompt and before-unload boxes with native
 * AlertDialogs, and makes the WebView visible once the page reports full progress. Every JS
 * callback funnels into showAlert, which builds one dialog titled with the page URL. That dialog
 * settles the JsResult through OK, Cancel or dismissal with the back key. Only prompts get a text
 * field, and its contents are handed back to the page.
 */
package com.zj.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

public class AlertWebChromeClient extends WebChromeClient {

    /**
     * Context from which every dialog is built; it is fixed at construction and shared by all
     * callbacks.
     */
    private Context context;

    public AlertWebChromeClient(Context context) {
        this.context = context;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Visibility is set only at 100, so a WebView hidden beforehand stays hidden until the
        // page has finished loading; this code never hides it again.
        if (newProgress == 100) {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        showAlert(message, url, result, context, null);
        // Returning true tells WebView the dialog is handled here, so the page's JS call waits
        // until showAlert confirms or cancels result.
        return true;
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        showAlert(message, url, result, context, null);
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        showAlert(message, url, result, context, null);
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // The page's default value pre-fills the input field, so confirming without typing returns
        // it unchanged.
        showAlert(message, url, result, context, defaultValue);
        return true;
    }

    /**
     * The url argument becomes the dialog title. Each way out of the dialog settles result: the
     * positive button confirms, and both the negative button and cancellation cancel.
     */
    private void showAlert(String message, String title, JsResult result, Context context, String defaultValue) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setTitle(title);
        // A prompt asks for a value: it gets a field, and confirm hands its text to the page.
        final EditText input = new EditText(context);
        input.setText(defaultValue);
        if (result instanceof JsPromptResult) builder.setView(input);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (result instanceof JsPromptResult) ((JsPromptResult) result).confirm(input.getText().toString());
                else result.confirm();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.cancel();
            }
        });
        // Back-key or outside cancellation also cancels the JsResult, so the page's blocked JS
        // call is not left waiting.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                result.cancel();
            }
        });
        builder.create().show();
    }
}
