/*
 * A touch-following magnifier: the bitmap given to setImage is drawn at double size inside a
 * 168-pixel oval that follows the finger, with a cross image drawn over the oval's top-left
 * corner. setImage must run once before touches have any effect. Until then, touches are consumed
 * and nothing is drawn. Each touch then updates the shader matrix and the oval bounds and asks for
 * a redraw, and onDraw paints both from that shared state.
 */
package com.qualelin.TV.TrueVision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class ShaderView extends View {
	/**
	 * Reused on every touch; its translation is set as the shader's local matrix.
	 */
	private Matrix matrix = new Matrix();
	private ShapeDrawable shape;
	private Bitmap crossBitmap;
	private int touchX = 0;
	private int touchY = 0;
	/**
	 * Offsets shift the oval away from the finger. With 84 the oval sits above and to the left of
	 * the touch, with -84 below and to the right.
	 */
	private int offsetY = 84;
	private int offsetX = 84;

	public ShaderView(Context context) {
		super(context);
		crossBitmap = loadCross();
	}

	/**
	 * Reads the cross image from the classpath. The stream is closed in finally whether or not
	 * decoding succeeds, and a close failure is ignored.
	 */
	private static Bitmap loadCross() {
		InputStream in = TrueVisionOffline.class
				.getResourceAsStream("/image/ShaderCross.png");
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public ShaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		crossBitmap = loadCross();
	}

	public Bitmap image;

	public void setImage(Bitmap bitmap) {
		// Only the first bitmap is used; later calls are ignored because image is no longer null.
		if (image == null) {
			image = bitmap;
			// 生成一个原图放大两倍的图
			Bitmap bitmapdouble = Bitmap.createScaledBitmap(image,
					bitmap.getWidth() * 2, bitmap.getHeight() * 2, true);

			// 这个区域是将大图进行了椭圆的裁剪
			// 新建了一个形状
			BitmapShader bs = new BitmapShader(bitmapdouble,
					Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			shape = new ShapeDrawable(new OvalShape());
			shape.getPaint().setShader(bs);
			// Initial bounds are the full 168 by 168 oval at the origin, until the first touch
			// moves it.
			shape.setBounds(0, 0, 84 * 2, 84 * 2);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (image != null) {
			int eventX = (int) event.getX();
			int eventY = (int) event.getY();

			Log.v("Magnifier", "x:" + eventX + "----" + "y:" + eventY);
			touchX = eventX;
			touchY = eventY;
			// Near the top or left edge (below 112 pixels) the offset flips so the oval does not
			// leave the view. For example, a touch at (50, 300) gives bounds (50, 132, 218, 300).
			if(touchY < 112){
				offsetY = -84;
			}else{
				offsetY = 84;
			}
			
			if(touchX < 112){
				offsetX = -84;
			}else{
				offsetX = 84;
			}
			// view里面显示处理是根据坐标系，而绘制一般开发者处理的都是图片坐标系，因此转向矩阵的时候需要进行调制,这个地方比较易错
			matrix.setTranslate(84 - eventX * 2, 84 - eventY * 2);

			// 重新根据触点计算shape的矩阵,实现跟随触点移动放大点位置
			shape.getPaint().getShader().setLocalMatrix(matrix);
			// 更新显示位置为点击点
			shape.setBounds(eventX - 84 - offsetX, eventY - 84 - offsetY, eventX + 84
					- offsetX, eventY + 84 - offsetY);
			// Requests a redraw so onDraw uses the new bounds and matrix.
			invalidate();
		}
		// Returns true even without an image, so this view consumes the whole gesture.
		return true;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (image != null) {
			// 将要显示的椭圆图画出来
			shape.draw(canvas);
			// Uses the same offsets as the oval bounds, so the cross is drawn at the oval's
			// top-left corner.
			canvas.drawBitmap(crossBitmap, touchX - 84 - offsetX, touchY - 84
					- offsetY, null);
		}
	}
}
