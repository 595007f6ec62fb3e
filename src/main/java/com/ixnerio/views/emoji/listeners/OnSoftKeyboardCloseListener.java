package com.ixnerio.views.emoji.listeners;

/**
 * Listener for the soft keyboard close
 */
public interface OnSoftKeyboardCloseListener {

    /**
     * Notifies the listener that the soft keyboard just closed
     */
    public void onKeyboardClose();
}
