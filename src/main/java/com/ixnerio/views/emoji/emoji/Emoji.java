package com.ixnerio.views.emoji.emoji;

import java.io.Serializable;

/**
 * One emoji, kept as the text that is typed into the input.
 */
public class Emoji implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String unicode;

	public Emoji(String unicode) {
		this.unicode = unicode;
	}

	public static Emoji fromCodePoint(int codePoint) {
		return new Emoji(new String(Character.toChars(codePoint)));
	}

	public String getUnicode() {
		return unicode;
	}
}
