/*
 * LinearLayout that, once inflated, inflates the imagetextbutton layout into itself and applies an
 * image, a text background and a text from its styled attributes. The constructor obtains the
 * TypedArray, and createView reads it and recycles it.
 */
package com.fenbenix.cgt.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbenix.cgt.R;
import com.fenbenix.cgt.util.ApplicationMain;

/**
 * support text and image
 * 
 * uses the layout imagetextbutton.xml
 */
public class ImageTextButton extends LinearLayout {

	private ImageView mImageView;
	private TextView mTextView;
	private TypedArray typedArray;

	public ImageTextButton(Context context) {
		this(context, null);
	}

	public ImageTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The array is kept until onFinishInflate; the one-argument constructor passes null attrs
		// through here.
		typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.ImageTextButton);
	}

	@Override
	protected void onFinishInflate() {
		createView();
		super.onFinishInflate();
	}

	private void createView(){
		// Without an application instance nothing is inflated and the image and text views stay
		// null.
		if(ApplicationMain.getInstance() == null){
			return;
		}
		
		View contentView = ApplicationMain.getInstance().inflateView(R.layout.imagetextbutton, this);
		mImageView = (ImageView) contentView.findViewById(R.id.mImageView);
		mTextView = (TextView) contentView.findViewById(R.id.mTextView);

		if(typedArray != null){
			// attribute indices: 0 image, 1 text background, 2 text
			int imageResId = typedArray.getResourceId(0, 0);
			if (imageResId > 0) {
				mImageView.setImageResource(imageResId);
			}
			int textBackgroundId = typedArray.getResourceId(1, 0);
			if (textBackgroundId > 0) {
				mTextView.setBackgroundResource(textBackgroundId);
			}
			// The text attribute may be a string resource or a literal string: a resource id is
			// tried first, and the literal is used otherwise.
			int textId = typedArray.getResourceId(2,
					0);
			if (textId > 0) {
				mTextView.setText(textId);
			} else {
				String text = typedArray.getString(2);
				if (text != null) {
					mTextView.setText(text);
				}
			}
			
			typedArray.recycle();
			System.gc();
		}
	}

}
