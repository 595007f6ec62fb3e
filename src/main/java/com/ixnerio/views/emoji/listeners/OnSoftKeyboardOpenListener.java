package com.ixnerio.views.emoji.listeners;

/**
 * Listener for the soft keyboard show
 */
public interface OnSoftKeyboardOpenListener {

    /**
     * Notifies the listener that the soft keyboard just shown
     */
    public void onKeyboardOpen(final int keyBoardHeight);
}
