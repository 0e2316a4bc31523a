/*
 * Copies a float array into a direct, native-order buffer of the kind OpenGL vertex calls read.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 顶点数组转为OpenGL使用的本地字节序缓冲区
 */
public class BufferUtil {
	public static FloatBuffer toFloatBuffer(float[] values) {
		// Allocates four bytes per float.
		ByteBuffer bb = ByteBuffer.allocateDirect(values.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = bb.asFloatBuffer();
		fb.put(values);
		// Rewinds after put so readers start at the first value instead of the end.
		fb.position(0);
		return fb;
	}
}
