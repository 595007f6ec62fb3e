/*
 * Shows a grid of emoji and a backspace key in a PopupWindow at the bottom of the root view,
 * typing into the given EmojiEditText. The constructor builds the panel and registers a global
 * layout listener. Every layout of the root view then re-runs checkKeyboard, which records whether
 * the soft keyboard is open and how tall it is. show reads that state to size the panel like the
 * keyboard. Listeners set on the Builder are copied in after construction; the click, dismiss and
 * keyboard callbacks read these fields only when they fire, so the late copy still takes effect.
 */
package com.ixnerio.views.emoji;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnerio.R;
import com.ixnerio.views.emoji.emoji.Emoji;
import com.ixnerio.views.emoji.listeners.OnEmojiBackspaceClickListener;
import com.ixnerio.views.emoji.listeners.OnEmojiClickedListener;
import com.ixnerio.views.emoji.listeners.OnEmojiPopupDismissListener;
import com.ixnerio.views.emoji.listeners.OnEmojiPopupShownListener;
import com.ixnerio.views.emoji.listeners.OnSoftKeyboardCloseListener;
import com.ixnerio.views.emoji.listeners.OnSoftKeyboardOpenListener;

/**
 * A panel at the bottom of the root view with a grid of emoji (as text) and a backspace key.
 * A tap types the emoji into the EmojiEditText at the cursor. The panel takes the keyboard's
 * height while the keyboard is open, else R.dimen.emoji_keyboard_height.
 * Use: EmojiPopup.Builder.fromRootView(root).setOn...Listener(..).build(editText), then toggle().
 */
public final class EmojiPopup {

	/**
	 * With the 24 entries below this gives 4 rows of 6.
	 */
	private static final int COLUMNS = 6;

	/**
	 * Shown in grid order; each becomes one Emoji, and a grid position indexes both this table and
	 * emojis.
	 */
	private static final int[] EMOJI_CODE_POINTS = {
			0x1F600, 0x1F602, 0x1F60A, 0x1F60D, 0x1F618, 0x1F61C,
			0x1F622, 0x1F62D, 0x1F621, 0x1F631, 0x1F44D, 0x1F44F,
			0x1F64F, 0x1F4AA, 0x1F389, 0x1F382, 0x1F339, 0x1F31E,
			0x1F476, 0x1F495, 0x1F37C, 0x1F388, 0x1F436, 0x1F431 };

	private final View rootView;
	private final EmojiEditText emojiEditText;
	private final PopupWindow popupWindow;
	private final Emoji[] emojis;

	/**
	 * Set by checkKeyboard or setKeyboardOpen. keyboardHeight holds the last hidden height in
	 * pixels seen while open, and it keeps that value after the keyboard closes.
	 */
	private boolean isKeyboardOpen;
	private int keyboardHeight;

	private OnEmojiBackspaceClickListener onEmojiBackspaceClickListener;
	private OnEmojiClickedListener onEmojiClickedListener;
	private OnEmojiPopupShownListener onEmojiPopupShownListener;
	private OnEmojiPopupDismissListener onEmojiPopupDismissListener;
	private OnSoftKeyboardOpenListener onSoftKeyboardOpenListener;
	private OnSoftKeyboardCloseListener onSoftKeyboardCloseListener;

	private EmojiPopup(View rootView, EmojiEditText emojiEditText) {
		this.rootView = rootView;
		this.emojiEditText = emojiEditText;
		Context context = rootView.getContext();

		emojis = new Emoji[EMOJI_CODE_POINTS.length];
		for (int i = 0; i < emojis.length; i++) {
			emojis[i] = Emoji.fromCodePoint(EMOJI_CODE_POINTS[i]);
		}

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));

		GridView grid = new GridView(context);
		grid.setNumColumns(COLUMNS);
		grid.setAdapter(new EmojiAdapter(context));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's positions match emojis' indexes, so the position picks the emoji
				// directly; the text is typed before the listener hears of it.
				Emoji emoji = emojis[position];
				EmojiPopup.this.emojiEditText.input(emoji);
				if (onEmojiClickedListener != null) {
					onEmojiClickedListener.onEmojiClicked(emoji);
				}
			}
		});
		// Height 0 with weight 1 lets the grid take whatever the 48dp backspace row leaves.
		content.addView(grid, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		TextView backspace = new TextView(context);
		// Label of the backspace key, which deletes through EmojiEditText.backspace before telling
		// its listener.
		backspace.setText("\u232B");
		backspace.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		backspace.setGravity(Gravity.CENTER);
		backspace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EmojiPopup.this.emojiEditText.backspace();
				if (onEmojiBackspaceClickListener != null) {
					onEmojiBackspaceClickListener.onEmojiBackspaceClicked(v);
				}
			}
		});
		content.addView(backspace, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 48)));

		// The starting height is R.dimen.emoji_keyboard_height; show sets the height again on
		// every showing.
		popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
				context.getResources().getDimensionPixelSize(R.dimen.emoji_keyboard_height));
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (onEmojiPopupDismissListener != null) {
					onEmojiPopupDismissListener.onEmojiPopupDismiss();
				}
			}
		});

		// Runs checkKeyboard after each layout of the root view, which is when a keyboard opening
		// or closing shows up as a change in the visible frame.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						checkKeyboard();
					}
				});
	}

	/**
	 * Converts dp to pixels and drops the fraction: 48dp at density 1.5 gives 72 px.
	 */
	private static int dp(Context context, int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				context.getResources().getDisplayMetrics());
	}

	/** The keyboard counts as open when it hides more than 100dp at the bottom of the screen. */
	private void checkKeyboard() {
		Rect visible = new Rect();
		rootView.getWindowVisibleDisplayFrame(visible);
		// How much of the window's bottom is covered. Example: root height 1920 and a visible
		// bottom of 1200 leave 720 px. That is above 100dp (300 px at density 3), so the keyboard
		// counts as open with height 720.
		int hidden = rootView.getRootView().getHeight() - visible.bottom;
		if (hidden > dp(rootView.getContext(), 100)) {
			// Updated on each layout while open, so a keyboard that changes height is tracked; the
			// open listener fires only on the change from closed to open.
			keyboardHeight = hidden;
			if (!isKeyboardOpen) {
				isKeyboardOpen = true;
				if (onSoftKeyboardOpenListener != null) {
					onSoftKeyboardOpenListener.onKeyboardOpen(hidden);
				}
			}
		} else if (isKeyboardOpen) {
			// Only a change from open fires the close listener; keyboardHeight keeps its last
			// value.
			isKeyboardOpen = false;
			if (onSoftKeyboardCloseListener != null) {
				onSoftKeyboardCloseListener.onKeyboardClose();
			}
		}
	}

	public void toggle() {
		if (isShowing()) {
			dismiss();
		} else {
			show();
		}
	}

	private void show() {
		// A height of 0 means no keyboard was measured, as after setKeyboardOpen(true) alone, so
		// the dimension is used then too.
		if (isKeyboardOpen && keyboardHeight > 0) {
			popupWindow.setHeight(keyboardHeight);
		} else {
			popupWindow.setHeight(rootView.getContext().getResources()
					.getDimensionPixelSize(R.dimen.emoji_keyboard_height));
		}
		// Gravity.BOTTOM with zero offsets places the panel at the bottom of the root view's
		// window.
		popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
		if (onEmojiPopupShownListener != null) {
			onEmojiPopupShownListener.onEmojiPopupShown();
		}
	}

	public boolean isShowing() {
		return popupWindow.isShowing();
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	/** Tells the popup whether the soft keyboard is open (used for the panel height). */
	public void setKeyboardOpen(boolean keyboardOpen) {
		// Changes only the flag, not keyboardHeight, and the next layout pass through
		// checkKeyboard may overwrite it.
		isKeyboardOpen = keyboardOpen;
	}

	private class EmojiAdapter extends BaseAdapter {

		private final Context context;

		EmojiAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return emojis.length;
		}

		@Override
		public Object getItem(int position) {
			return emojis[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the cell the grid recycles; size, gravity and the 48dp layout params are set
			// only when a cell is created, and the text on every call.
			TextView view = (TextView) convertView;
			if (view == null) {
				view = new TextView(context);
				view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
				view.setGravity(Gravity.CENTER);
				// AbsListView.LayoutParams is the type a GridView expects on its children.
				view.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 48)));
			}
			view.setText(emojis[position].getUnicode());
			return view;
		}
	}

	public static final class Builder {

		private final View rootView;
		private OnEmojiBackspaceClickListener onEmojiBackspaceClickListener;
		private OnEmojiClickedListener onEmojiClickedListener;
		private OnEmojiPopupShownListener onEmojiPopupShownListener;
		private OnEmojiPopupDismissListener onEmojiPopupDismissListener;
		private OnSoftKeyboardOpenListener onSoftKeyboardOpenListener;
		private OnSoftKeyboardCloseListener onSoftKeyboardCloseListener;

		private Builder(View rootView) {
			this.rootView = rootView;
		}

		public static Builder fromRootView(View rootView) {
			return new Builder(rootView);
		}

		public Builder setOnEmojiBackspaceClickListener(OnEmojiBackspaceClickListener listener) {
			onEmojiBackspaceClickListener = listener;
			return this;
		}

		public Builder setOnEmojiClickedListener(OnEmojiClickedListener listener) {
			onEmojiClickedListener = listener;
			return this;
		}

		public Builder setOnEmojiPopupShownListener(OnEmojiPopupShownListener listener) {
			onEmojiPopupShownListener = listener;
			return this;
		}

		public Builder setOnEmojiPopupDismissListener(OnEmojiPopupDismissListener listener) {
			onEmojiPopupDismissListener = listener;
			return this;
		}

		public Builder setOnSoftKeyboardOpenListener(OnSoftKeyboardOpenListener listener) {
			onSoftKeyboardOpenListener = listener;
			return this;
		}

		public Builder setOnSoftKeyboardCloseListener(OnSoftKeyboardCloseListener listener) {
			onSoftKeyboardCloseListener = listener;
			return this;
		}

		public EmojiPopup build(EmojiEditText emojiEditText) {
			// Each build makes a new popup with its own panel and layout listener, then assigns
			// the listeners collected so far.
			EmojiPopup popup = new EmojiPopup(rootView, emojiEditText);
			popup.onEmojiBackspaceClickListener = onEmojiBackspaceClickListener;
			popup.onEmojiClickedListener = onEmojiClickedListener;
			popup.onEmojiPopupShownListener = onEmojiPopupShownListener;
			popup.onEmojiPopupDismissListener = onEmojiPopupDismissListener;
			popup.onSoftKeyboardOpenListener = onSoftKeyboardOpenListener;
			popup.onSoftKeyboardCloseListener = onSoftKeyboardCloseListener;
			return popup;
		}
	}
}
