package com.ixnerio.views.emoji.listeners;

/**
 * Listener for the emoji popup dismiss
 */
public interface OnEmojiPopupDismissListener {

    /**
     * Notifies the listener that the emoji popup just dismissed
     */
    public void onEmojiPopupDismiss();
}
