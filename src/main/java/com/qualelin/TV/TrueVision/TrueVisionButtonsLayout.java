/*
 * A RelativeLayout for XML inflation only: it adds no behaviour and has just the attrs
 * constructor.
 */
package com.qualelin.TV.TrueVision;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class TrueVisionButtonsLayout extends RelativeLayout{

	public TrueVisionButtonsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
