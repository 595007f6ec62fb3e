package com.ixnerio.views.emoji;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;

import com.ixnerio.views.emoji.emoji.Emoji;

/**
 * An EditText that the emoji popup types into. Emoji are plain text here, drawn by the system
 * font.
 */
public class EmojiEditText extends EditText {

	public EmojiEditText(Context context) {
		super(context);
	}

	public EmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Puts the emoji in place of the selection, or at the end when there is no cursor. */
	public void input(Emoji emoji) {
		Editable text = getText();
		int start = getSelectionStart();
		int end = getSelectionEnd();
		if (start < 0) {
			text.append(emoji.getUnicode());
			return;
		}
		text.replace(Math.min(start, end), Math.max(start, end), emoji.getUnicode());
	}

	/** Deletes the selection, or the one character (code point) before the cursor. */
	public void backspace() {
		Editable text = getText();
		int start = getSelectionStart();
		int end = getSelectionEnd();
		if (start < 0) {
			start = end = text.length();
		}
		if (start != end) {
			text.delete(Math.min(start, end), Math.max(start, end));
		} else if (start > 0) {
			text.delete(Character.offsetByCodePoints(text, start, -1), start);
		}
	}
}
