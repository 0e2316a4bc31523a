/*
 * Full-screen activity whose only content is a MyGallery fed by an ImageAdapter. It also stores
 * the display width and height in static fields, which MyGallery reads to decide whether a zoomed
 * image fits on the screen.
 */
package com.qualelin.dmi;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import unnamed.ImageAdapter;

public class Main extends Activity implements View.OnTouchListener {
	float minZoom = 0f;// 缩放最小范围
	float maxZoom = 1f;// 缩放最大范围
	public static int screenWidth;
	public static int screenHeight;

	private MyGallery gallery;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Uses the two-argument constructor, the only one here that creates the gesture detector
		// and touch listener that MyGallery.onTouchEvent calls on every event.
		gallery = new MyGallery(this, null);
		setContentView(gallery);

		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		gallery.setAdapter(new ImageAdapter(this));

		screenWidth = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

}
