/*
 * GLSurfaceView.GLWrapper whose wrap returns a new GlInterceptor around each GL instance it
 * receives.
 */
package unnamed;

import android.opengl.GLSurfaceView;

import com.qualelin.panorama.frame.PLSurfaceView;

import javax.microedition.khronos.opengles.GL;

public class GlWrapperProvider implements GLSurfaceView.GLWrapper {
	final PLSurfaceView view;
	@Override
	public GL wrap(GL gl) {
		return new GlInterceptor(gl);
	}

	public GlWrapperProvider(PLSurfaceView view) {
		this.view = view;
	}

}
