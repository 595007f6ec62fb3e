package com.ixnerio.views.emoji.listeners;

import com.ixnerio.views.emoji.emoji.Emoji;

/**
 * Listener for clicks on {@link Emoji}
 * 当用户点击Emoji时的监听器
 */
public interface OnEmojiClickedListener {

    /**
     * Notifies the listener that the emojicon was clicked
     * 当用户点击了Emoji的监听器
     * @param emoji The emojicon that was clicked
     */
    public void onEmojiClicked(final Emoji emoji);
}
