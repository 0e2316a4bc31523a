/*
 * Wraps a GL texture-name array together with a size, draw offset, enabled flag and context.
 * getTextureId reads only element 0, so the array needs at least one entry.
 */
package unnamed;

import javax.microedition.khronos.opengles.GL10;

public class TextureHandle {
	public int[] textureIds = new int[1];
	private int width;
	private int height;
	private int offsetX;
	private int offsetY;
	private GL10 gl;
	private boolean enabled = true;

	/**
	 * Stores the caller's array itself, so later writes to it show through getTextureId; the
	 * offsets start at zero.
	 */
	public TextureHandle(int[] textureIds, int width, int height) {
		this.width = width;
		this.height = height;
		this.textureIds = textureIds;
	}

	public void setEnabled(boolean value) {
		enabled = value;
	}

	public void setGl(GL10 gl) {
		this.gl = gl;
	}

	public void setOffset(int x, int y) {
		offsetX = x;
		offsetY = y;
	}

	public int getOffsetX() {
		return offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}

	public int getTextureId() {
		return textureIds[0];
	}

	public static TextureHandle create(int[] textureIds, int width, int height) {
		return new TextureHandle(textureIds, width, height);
	}

	protected void finalize() throws Throwable {
		textureIds = null;
		super.finalize();
	}
}
