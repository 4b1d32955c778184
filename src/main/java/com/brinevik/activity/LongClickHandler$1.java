package com.brinevik.activity;

import android.view.View;

/**
 * 把WebView的长按交给LongClickHandler
 */
public class LongClickHandler$1 implements View.OnLongClickListener {

    private final LongClickHandler handler;

    public LongClickHandler$1(LongClickHandler handler) {
        this.handler = handler;
    }

    @Override
    public boolean onLongClick(View view) {
        return handler.onLongClick(view);
    }
}
