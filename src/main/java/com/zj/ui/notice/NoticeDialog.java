/*
 * Holds the text until onCreate puts it in the layout. The dismiss listener is set in the
 * constructor, so it is in place before the dialog first shows, and the close button reaches it
 * through dismiss().
 */
package com.zj.ui.notice;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zj.R;
import com.zj.ui.BottomDialog;

/**
 * Shows the notice text; closing it in any way tells the listener.
 */
public class NoticeDialog extends BottomDialog {

    /**
     * The callback takes no arguments, so callers learn only that the dialog went away.
     */
    public interface DismissListener {
        void onDismiss();
    }

    private String text;

    public NoticeDialog(Context context, String text, final DismissListener listener) {
        super(context, R.style.zjsdk_style_dialog);
        this.text = text;
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The listener is called without a null check, so a non-null one is required.
                listener.onDismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zjsdk_dialog_notice);
        ((TextView) findViewById(R.id.tv_notice)).setText(text);
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
