/*
 * A TextView that, when inflated from layout XML, draws its text in the DejaVuSansMono.ttf font
 * loaded from the app's assets.
 */
package com.lorrelio.malyalamvideostatus;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontTextView extends TextView {
	public FontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(Typeface.createFromAsset(context.getAssets(), "DejaVuSansMono.ttf"));
	}
}
