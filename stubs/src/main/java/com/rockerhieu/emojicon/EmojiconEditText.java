/*
 * Stand-in for the emojicon library's EmojiconEditText (the library is not served): a plain EditText,
 * which shows emoji through the platform's own emoji font.
 */
package com.rockerhieu.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiconEditText extends EditText {

	public EmojiconEditText(Context context) {
		super(context);
	}

	public EmojiconEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
