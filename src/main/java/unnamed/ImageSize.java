/*
 * Holds a pixel width and height, given directly or parsed from a "width*height" string, so
 * "800*600" gives width 800 and height 600.
 */
package unnamed;

public class ImageSize {
	private int width;
	private int height;

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return this.width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getHeight() {
		return this.height;
	}

	public ImageSize(int width, int height) {
		this.setHeight(height);
		this.setWidth(width);
	}

	/**
	 * Splits on a literal asterisk; a null string, a missing second part or a non-number throws,
	 * and the catch overwrites both fields from the fixed default string.
	 */
	public ImageSize(String pixPart) {
		String[] widthHeights = null;
		try {
			widthHeights = pixPart.split("\\*");
			this.setHeight(Integer.parseInt(widthHeights[1]));
			this.setWidth(Integer.parseInt(widthHeights[0]));
		} catch (Exception e) {
			// fall back to the default pixel size
			widthHeights = "1392*1040".split("\\*");
			this.setHeight(Integer.parseInt(widthHeights[1]));
			this.setWidth(Integer.parseInt(widthHeights[0]));
		}
	}
}
