package unnamed;

import java.util.EventObject;

public class DialogCallback extends EventObject {

	private static final long serialVersionUID = 8324448961017317759L;

	public double startX;

	public double startY;

	public double endX;

	public double endY;

	public double deltaX;

	public double deltaY;

	public DialogCallback(Object source) {
		super(source);

	}

	public DialogCallback(Object source, double startX, double startY,
			double endX, double endY) {
		super(source);
		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;

	}

	public DialogCallback(Object source, double startX, double startY,
			double endX, double endY, double deltaX, double deltaY) {
		super(source);
		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;
		this.deltaX = deltaX;
		this.deltaY = deltaY;

	}

}
