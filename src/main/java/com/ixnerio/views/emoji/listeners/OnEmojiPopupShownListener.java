package com.ixnerio.views.emoji.listeners;

/**
 * Listener for the emoji popup show
 */
public interface OnEmojiPopupShownListener {

    /**
     * Notifies the listener that the emoji popup just shown
     */
    public void onEmojiPopupShown();
}
