/*
 * Keeps a panorama texture and draws it on a sphere built and destroyed within each draw call.
 * loadBitmap uploads a bitmap, wraps the ids in a handle and stores it. drawSphere binds the first
 * stored handle before drawing. Both methods hold the shared lock.
 */
package unnamed;

import android.graphics.Bitmap;

import com.qualelin.panorama.opengl.GLUES;

import javax.microedition.khronos.opengles.GL10;

public class SphereTextureCollection extends TextureCollection {
	private int[] textureIds;
	private Integer slices;

	@Override
	public void resetOrientation() {
		super.resetOrientation();
		slices = Integer.valueOf(30);
	}

	public void loadBitmap(Bitmap bitmap) {
		synchronized (lock) {
			textureIds = loadTexture(gl, bitmap);

			try {
				TextureHandle handle = TextureHandle.create(textureIds, 0, 0);

				handle.setGl(gl);
				textures.add(handle);

				// loadTexture already copied the pixels into GL, so the bitmap can be freed here;
				// an exception before this line skips the recycle.
				bitmap.recycle();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public void drawSphere() {
		synchronized (lock) {
			GL10 i_gl = gl;
			i_gl.glPushMatrix();

			RenderKey sphereKey = GLUES.createSphere();
			GLUES.setDrawMode(sphereKey, 100000);

			GLUES.setInside(sphereKey, true);
			i_gl.glEnable(GL10.GL_TEXTURE_2D);

			// With no texture stored, the sphere still draws using whatever texture is currently
			// bound.
			if (textures.size() > 0) {
				i_gl.glBindTexture(GL10.GL_TEXTURE_2D,
						((TextureHandle) textures.get(0)).getTextureId());
			}

			GLUES.drawSphere(i_gl, sphereKey, 1.1F, 30, 40);
			GLUES.destroySphere(sphereKey);

			i_gl.glDisable(GL10.GL_TEXTURE_2D);
			i_gl.glPopMatrix();
		}
	}
}
