package com.ixnerio.views.emoji.listeners;

import android.view.View;

/**
 * Listener for clicks on the backspace button
 * 当用户点击了退格按钮的监听器
 */
public interface OnEmojiBackspaceClickListener {

    /**
     * Notifies the listener that the backspace button was clicked
     * 当用户点击了退格按钮的监听器
     * @param v The view that was clicked
     */
    public void onEmojiBackspaceClicked(final View v);
}
