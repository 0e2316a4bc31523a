/*
 * Keeps a lock-guarded list of texture handles for one GL context, plus a flag saying whether the
 * list is non-empty. The list is null until resetOrientation creates it, so that must run before
 * adding. loadTexture uploads a bitmap to a new GL texture with linear filtering and edge
 * clamping. getPitch deletes every stored texture from GL and empties the list.
 */
package unnamed;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public abstract class TextureCollection {
	protected byte[] lock = new byte[0];
	protected List textures;
	public GL10 gl;
	public boolean hasTextures = false;

	public void setGl(GL10 gl) {
		this.gl = gl;
	}

	protected void resetOrientation() {
		textures = new ArrayList();
	}

	/**
	 * Returns the list itself, not a copy.
	 */
	public List getYaw() {
		synchronized (lock) {
			return textures;
		}
	}

	public void addTexture(TextureHandle textureHandle) {
		synchronized (lock) {
			if (textureHandle != null) {
				textures.add(textureHandle);
				updateHasTextures();
			}
		}
	}

	public void getPitch() {
		synchronized (lock) {
			for (int i = 0; i < textures.size(); i++) {
				TextureHandle handle = (TextureHandle) textures.get(i);
				gl.glDeleteTextures(1, handle.textureIds, 0); 
			}

			// Removing the list from itself leaves it empty, the same as clear.
			textures.removeAll(textures);
			updateHasTextures();
		}
	}

	protected void updateHasTextures() {
		hasTextures = (!textures.isEmpty());
	}

	protected void finalize() throws Throwable {
		if (textures != null) {
			textures.clear();
			textures = null;
		}
		super.finalize();
	}

	/**
	 * Returns a one-element id array. When gl is null, no texture is generated and the array holds
	 * 0. A GL error after the upload clears hasTextures, but the id is still returned.
	 */
	protected int[] loadTexture(GL10 gl, Bitmap originalBitmap) {
		int[] textureId = new int[1];   
		ManagedBitmap bitmap = ManagedBitmap.wrap(originalBitmap);
		int bitmapWidth = bitmap.getWidth2();
		int bitmapHeight = bitmap.getHeight2();

		boolean notPowerOfTwo = (!AngleMath.isPowerOfTwo(bitmapWidth));
		notPowerOfTwo = ((!AngleMath.isPowerOfTwo(bitmapHeight)) || 
					(notPowerOfTwo));

		if (notPowerOfTwo) {
		}
		Bitmap texBitmap = bitmap.peekBitmap();

		if (gl != null) {
			gl.glGenTextures(1, textureId, 0);

			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId[0]);
			gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);

			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);

			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);

			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, texBitmap, 0);

			int error = gl.glGetError();
			if (error != 0) {
				hasTextures = false;
			}
		}
		return textureId;
	}
}
