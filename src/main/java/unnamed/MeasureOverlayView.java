/*
 * Draws measurement marks over a TrueVisionMeasure: one point gives a red cross, and two points
 * give a blue line between them with a red cross at each end. Points are DialogCallback objects
 * that hold positions as fractions of the map bitmap; projectPoint turns those fractions into
 * screen coordinates and stores them on the point. setMeasure must be called before points are
 * drawn, since projection reads the measure's bitmap, scale and offsets.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.qualelin.TV.Measure.TrueVisionMeasure;

import java.util.ArrayList;

public class MeasureOverlayView extends View {
	public TrueVisionMeasure measure;
	/**
	 * Only sizes 1 and 2 are drawn; an empty list or one with more than two points draws nothing.
	 */
	public ArrayList points = new ArrayList();

	public MeasureOverlayView(Context context) {
		super(context);
	}

	public void setMeasure(TrueVisionMeasure m) {
		measure = m;
	}

	public void onDraw(Canvas canvas) {

		if (points.size() == 1) {
			DialogCallback point0 = (DialogCallback) points.get(0);

			Paint redPaint = new Paint();
			redPaint.setColor(Color.RED);
			redPaint.setStrokeWidth(3);
			DialogCallback screenPt = projectPoint(point0);
			// Each arm of the cross reaches 10 pixels to either side of the point.
			canvas.drawLine((float) screenPt.screenX - 10, (float) screenPt.screenY, (float) screenPt.screenX + 10, (float) screenPt.screenY, redPaint);
			canvas.drawLine((float) screenPt.screenX, (float) screenPt.screenY - 10, (float) screenPt.screenX, (float) screenPt.screenY + 10, redPaint);
		} else if (points.size() == 2) {
			DialogCallback point0 = (DialogCallback) points.get(0);
			DialogCallback point1 = (DialogCallback) points.get(1);
			DialogCallback screenPt0 = projectPoint(point0);
			DialogCallback screenPt1 = projectPoint(point1);

			Paint blackPaint = new Paint();
			blackPaint.setColor(Color.BLUE);
			blackPaint.setStrokeWidth(5);
			// The line is drawn before the crosses so that the crosses sit on top of it.
			canvas.drawLine((float) screenPt0.screenX, (float) screenPt0.screenY, (float) screenPt1.screenX, (float) screenPt1.screenY, blackPaint);

			Paint redPaint = new Paint();
			redPaint.setColor(Color.RED);
			redPaint.setStrokeWidth(3);
			canvas.drawLine((float) screenPt0.screenX - 10, (float) screenPt0.screenY, (float) screenPt0.screenX + 10, (float) screenPt0.screenY, redPaint);
			canvas.drawLine((float) screenPt0.screenX, (float) screenPt0.screenY - 10, (float) screenPt0.screenX, (float) screenPt0.screenY + 10, redPaint);
			canvas.drawLine((float) screenPt1.screenX - 10, (float) screenPt1.screenY, (float) screenPt1.screenX + 10, (float) screenPt1.screenY, redPaint);
			canvas.drawLine((float) screenPt1.screenX, (float) screenPt1.screenY - 10, (float) screenPt1.screenX, (float) screenPt1.screenY + 10, redPaint);
		}
		super.onDraw(canvas);
	}

	// 计算点的屏幕坐标并写回该点
	private DialogCallback projectPoint(DialogCallback p) {
		// Screen position is fraction times bitmap size times map scale, plus the view's left or
		// top, minus the pan offset, minus half the scaled overflow. For example, ratioX 0.5,
		// width 1000, scale 2, view left 0, view width 800 and offsetX 0 give 1000 - (2000 - 800)
		// / 2 = 400, the view's centre.
		double wPixel = measure.mapHelper.getBitmap().getWidth();
		double hPixel = measure.mapHelper.getBitmap().getHeight();
		double offsetX = p.ratioX;
		double offsetY = p.ratioY;
		double x = offsetX * wPixel;
		double y = offsetY * hPixel;
		// When height-limited, horizontal overflow comes from the scaled bitmap width and vertical
		// overflow from the view height times measure.scale; the other branch swaps these roles.
		if (MapSizeHelper.isHeightLimited(this, SourceType.OFFLINE, ImageKind.ORIGINAL)) {
			p.screenX = (x * measure.mapHelper.getScale()) + super.getLeft() - measure.getOffsetX() - ((wPixel * measure.mapHelper.getScale() - super.getWidth()) / 2);
			p.screenY = (y * measure.mapHelper.getScale()) + super.getTop() - measure.getOffsetY() - ((super.getHeight() * measure.scale - super.getHeight()) / 2);
		} else if (!MapSizeHelper.isHeightLimited(this, SourceType.OFFLINE, ImageKind.ORIGINAL)) {
			p.screenY = (y * measure.mapHelper.getScale()) + super.getTop() - measure.getOffsetY() - ((hPixel * measure.mapHelper.getScale() - super.getHeight()) / 2);
			p.screenX = (x * measure.mapHelper.getScale()) + super.getLeft() - measure.getOffsetX() - ((super.getWidth() * measure.scale - super.getWidth()) / 2);
		}
		return p;
	}
}
