/*
 * Reads the matrices on every call, so changes to the MatrixPair show up at once; setViewport must
 * be called first, or x and y come out as 0.
 */
package unnamed;

import android.opengl.Matrix;

/**
 * 用MatrixPair的模型矩阵和投影矩阵把物体坐标投影到窗口坐标(原点在左下角)，
 * 深度在0..1之间的点在相机前方，相机后方的点深度大于1
 */
public class Transform {
	private final MatrixPair matrices;
	private final float[] mvp = new float[16];
	private final float[] clip = new float[4];
	private int width;
	private int height;

	public Transform(MatrixPair matrices) {
		this.matrices = matrices;
	}

	public void setViewport(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void transform(float[] obj, int objOffset, float[] win, int winOffset) {
		Matrix.multiplyMM(mvp, 0, matrices.projectionMatrix, 0, matrices.modelMatrix, 0);
		// obj needs four values from objOffset and win needs four slots; win[3] keeps the
		// clip-space w.
		Matrix.multiplyMV(clip, 0, mvp, 0, obj, objOffset);
		float rw = 1.0f / clip[3];
		// Perspective divide, then map to the viewport; for example x/w 0 gives width/2 and x/w -1
		// gives 0.
		win[winOffset] = width * (clip[0] * rw + 1.0f) * 0.5f;
		win[winOffset + 1] = height * (clip[1] * rw + 1.0f) * 0.5f;
		win[winOffset + 2] = (clip[2] * rw + 1.0f) * 0.5f;
		win[winOffset + 3] = clip[3];
	}
}
