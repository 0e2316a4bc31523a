/*
 * Event object that carries a source plus up to six map coordinates, filled by whichever
 * constructor is used.
 */
package unnamed;

import java.util.EventObject;

public class DialogCallback extends EventObject {

	private static final long serialVersionUID = 8324448961017317759L;

	public double x;

	public double y;

	public double ratioX;

	public double ratioY;

	public double screenX;

	public double screenY;

	public DialogCallback(Object source) {
		super(source);

	}

	/**
	 * The start values go to x and y and the end values to ratioX and ratioY; screenX and screenY
	 * stay 0 unless the seven-argument constructor supplies the delta values.
	 */
	public DialogCallback(Object source, double startX, double startY,
			double endX, double endY) {
		super(source);
		this.x = startX;
		this.y = startY;
		this.ratioX = endX;
		this.ratioY = endY;

	}

	public DialogCallback(Object source, double startX, double startY,
			double endX, double endY, double deltaX, double deltaY) {
		super(source);
		this.x = startX;
		this.y = startY;
		this.ratioX = endX;
		this.ratioY = endY;
		this.screenX = deltaX;
		this.screenY = deltaY;

	}

}
