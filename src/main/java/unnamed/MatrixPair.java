package unnamed;

import javax.microedition.khronos.opengles.GL10;

/**
 * This class contains two matrices required to render a scene: one "model" matrix which
 * represents transformations to the objects being drawn, and another "projection" matrix
 * which represents transformations required by the render context, such as vanishing
 * points, clipping planes and aspect ratio.
 */
public class MatrixPair {
  public float modelMatrix[] = new float[16];
  public float projectionMatrix[] = new float[16];

  public void applyModelMatrix(GL10 gl) {
    loadMatrix(gl, GL10.GL_MODELVIEW, modelMatrix);
  }

  public void applyProjectionMatrix(GL10 gl) {
    loadMatrix(gl, GL10.GL_PROJECTION, projectionMatrix);
  }

  private void loadMatrix(GL10 gl, int matrixMode, float[] matrix) {
    GlInterceptor glInterceptor = (GlInterceptor) gl;
    glInterceptor.glMatrixMode(matrixMode);
    glInterceptor.loadMatrix(matrix, 0);
  }
}
