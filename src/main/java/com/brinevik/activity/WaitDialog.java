/*
 * A dialog whose only content is a spinning ProgressBar, styled by the theme it is given.
 */
package com.brinevik.activity;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * 等待框
 */
public class WaitDialog extends Dialog {

    public WaitDialog(Context context, int theme) {
        super(context, theme);
        setContentView(new ProgressBar(context));
    }
}
