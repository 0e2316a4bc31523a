/*
 * Keeps a stack of 4x4 float matrices in one array, with offset pointing at the current matrix.
 * Each load, multiply and transform call rewrites the matrix at offset, push copies it up one
 * slot, and pop moves back. Integer variants read their input as 16.16 fixed point and convert it
 * through toFloat.
 */
package unnamed;

import android.opengl.Matrix;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class MatrixStack {

  /**
   * Counts pushes minus pops; offset moves only while depth stays at least 0 on pop or at least 1
   * on push.
   */
  int depth = 0;
  private float[] stack;
  private int offset;
  private float[] tempMatrix;

  public MatrixStack() {
    //初始容量
    allocate(32);
  }

  // 分配和设置初始值
  private void allocate(int max) {
    stack = new float[max * 16]; // 每个矩阵是16个四字节的float
    // Floats 0-15 hold the copied current matrix or a rotation, and floats 16-31 hold an incoming
    // operand, so the two never overlap during a multiply.
    tempMatrix = new float[32];  // 两个临时矩阵
    loadIdentity();  // 现在是第一个矩阵，设为单位矩阵
  }

  public void frustum(float left, float right, float bottom, float top, float near, float far) {
    Matrix.frustumM(
        stack, offset, left, right, bottom, top, near, far);
  }

  public void frustumFixed(int left, int right, int bottom, int top, int near, int far) {
    frustum(toFloat(left), toFloat(right), toFloat(bottom), toFloat(top), toFloat(near),
        toFloat(far));
  }
  // 设置当前为单位矩阵
  public void loadIdentity() {
    Matrix.setIdentityM(stack, offset);
  }

  // 从数组中加载
  public void loadMatrix(float matrix[], int moffset) {
    System.arraycopy(matrix, moffset, stack, offset, 16);
  }

  public void loadMatrixFromBuffer(FloatBuffer buffer) {
    buffer.get(stack, offset, 16);
  }

  public void loadFixedMatrix(int matrix[], int moffset) {
    for (int i = 0; i < 16; ++i) {
      stack[offset + i] = toFloat(matrix[moffset + i]);
    }
  }

  public void loadFixedMatrixFromBuffer(IntBuffer buffer) {
    for (int i = 0; i < 16; ++i) {
      stack[offset + i] = toFloat(buffer.get());
    }
  }


  // 乘以一个矩阵
  public void multiplyMatrix(float matrix[], int moffset) {
    // The current matrix is copied out first so multiplyMM does not read and write the same
    // floats; the result is current times the argument.
    System.arraycopy(stack, offset, tempMatrix, 0, 16);
    Matrix.multiplyMM(stack, offset, tempMatrix, 0, matrix, moffset);
  }

  public void multiplyMatrixFromBuffer(FloatBuffer matrix) {
    matrix.get(tempMatrix, 16, 16);
    multiplyMatrix(tempMatrix, 16);
  }

  public void multiplyFixedMatrix(int matrix[], int moffset) {
    for (int i = 0; i < 16; ++i) {
      tempMatrix[16 + i] = toFloat(matrix[moffset + i]);
    }
    multiplyMatrix(tempMatrix, 16);
  }

  public void multiplyFixedMatrixFromBuffer(IntBuffer matrix) {
    for (int i = 0; i < 16; ++i) {
      tempMatrix[16 + i] = toFloat(matrix.get());
    }
    multiplyMatrix(tempMatrix, 16);
  }

  public void orthoProjection(float left, float right, float bottom, float top, float near, float far) {
    Matrix.orthoM(stack, offset, left, right, bottom, top, near, far);
  }

  public void orthoProjectionFixed(int left, int right, int bottom, int top, int near, int far) {
    orthoProjection(
        toFloat(left), toFloat(right), toFloat(bottom), toFloat(top), toFloat(near), toFloat(far));
  }

  public void pop() {
    --depth;
    if (depth >= 0) {
      checkStack(-1);
      moveOffset(-1);
    }
  }

  // 保存当前矩阵到栈中
  public void push() {
    ++depth;
    if (depth >= 1) {
      checkStack(1);
      System.arraycopy(stack, offset, stack, offset + 16, 16);
      moveOffset(1);
    }
  }


  public void rotate(float angle, float x, float y, float z) {
    Matrix.setRotateM(tempMatrix, 0, angle, x, y, z);
    System.arraycopy(stack, offset, tempMatrix, 16, 16);
    // The result is current times rotation, so the rotation is applied to vertices before the
    // existing transform.
    Matrix.multiplyMM(stack, offset, tempMatrix, 16, tempMatrix, 0);
  }


  public void rotateFixed(int angle, int x, int y, int z) {
    rotate(toFloat(angle), toFloat(x), toFloat(y), toFloat(z));
  }

  public void scale(float scaleX, float scaleY, float scaleZ) {
    Matrix.scaleM(stack, offset, scaleX, scaleY, scaleZ);
  }
  public void scaleFixed(int scaleX, int scaleY, int scaleZ) {
    scale(toFloat(scaleX), toFloat(scaleY), toFloat(scaleZ));
  }
  public void translate(float x, float y, float z) {
    Matrix.translateM(stack, offset, x, y, z);
  }
  public void translateFixed(int x, int y, int z) {
    translate(toFloat(x), toFloat(y), toFloat(z));
  }
  public void getMatrix(float[] mat, int moffset) {
    System.arraycopy(stack, offset, mat, moffset, 16);
  }

  // 16.16 定点数转浮点数
  private float toFloat(int fixed) {
    // Divides by 65536, so 65536 becomes 1.0 and 98304 becomes 1.5.
    return fixed * (1.0f / 65536.0f);
  }

  //   为偏移做检查
  private void checkStack(int depthIncrement) {
    // With 32 matrices (512 floats) the last slot starts at 496. A push from there would reach 512
    // and throws overflow, and a move below 0 throws underflow.
    int newOffset = offset + 16 * depthIncrement;
    if (newOffset < 0) {
      throw new IllegalArgumentException("stack underflow");
    }
    if (newOffset + 16 > stack.length) {
      throw new IllegalArgumentException("stack overflow");
    }
  }
  private void moveOffset(int depthIncrement) {
    offset += 16 * depthIncrement;
  }
}
