/*
 * Draws one textured, alpha-blended quad from the first entry of arrowVertices. setBitmap and
 * setGl only store their inputs. On the first draw with no texture yet, uploadTexture creates one
 * from the bitmap. draw then sets up blending and texturing, copies four xyz corners into a direct
 * buffer, issues a four-vertex triangle strip, and restores depth testing and the matrix. draw
 * does nothing while arrowVertices is empty.
 */
package unnamed;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class ArrowSpriteRenderer {
    public String name = "PLArrows";
    private final double originX = 0.0D;
    private final double originY = 0.0D;
    private final float padding = 0.05F;
    private final float arrowWidth = 1.78F;
    private final float arrowHeight = 1.78F;
    int sizeLimit = 65536;
    float red = 1.0F;
    float green = 0.9529F;
    float blue = 0.5921F;
    protected byte[] pixelData = new byte[0];
    float[] unitColors = new float[]{1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F,
            1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F};
    float[] clearColors = new float[]{0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F};
    float[] vertexColors = new float[]{1.0F, 1.0F, 1.0F, 1.0E-9F, 1.0F, 1.0F, 1.0F, 1.0E-9F, 1.0F, 1.0F, 1.0F, 1.0E-9F, 1.0F, 1.0F, 1.0F, 1.0E-9F};
    /**
     * A single set of four (u, v) pairs in strip order; draw uses only set 0.
     */
    float[][] texCoordSets = new float[][]{{0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 0.0F}};
    private short[] indices = new short[]{0, 1, 2, 0, 2, 3, 0, 3, 4, 0, 4, 5, 0, 5, 6};
    private float minX = 9999999.0F;
    private float maxX = -9999999.0F;
    private float minY = 9999999.0F;
    private float maxY = -9999999.0F;
    private float minZ = 9999999.0F;
    private float maxZ = -9999999.0F;
    private List arrowPositions = new ArrayList();
    private List arrowNormals = new ArrayList();
    private List arrowTexCoords = new ArrayList();
    private List arrowColors = new ArrayList();
    private List arrowIndices = new ArrayList();
    private List arrowSizes = new ArrayList();
    private List arrowAngles = new ArrayList();
    private List arrowScales = new ArrayList();
    private List arrowTextures = new ArrayList();
    private Bitmap bitmap;
    private int textureId;
    private GL10 gl;
    private List arrowVertices = new ArrayList();

    public ArrowSpriteRenderer() {
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setGl(GL10 gl) {
        this.gl = gl;
    }

    /**
     * Returns the new texture name, or 0 when gl is null. Because draw treats any id below 1 as
     * not uploaded, a 0 result means the upload is tried again on the next draw. Both filters are
     * linear and edges clamp.
     */
    int uploadTexture(GL10 gl, Bitmap bm) {
        int[] textures = new int[1];
        if(gl != null) {
            gl.glGenTextures(1, textures, 0);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bm, 0);
            return textures[0];
        } else {
            return 0;
        }
    }

    public void draw(GL10 gl) {
        if(this.arrowVertices.size() != 0) {
            // textureId starts at the int default of 0, so the first draw uploads the bitmap;
            // later draws reuse the same name.
            if(this.textureId < 1) {
                this.textureId = this.uploadTexture(gl, this.bitmap);
            }

            // Pushed here and popped after drawing, so this call leaves the caller's modelview
            // matrix unchanged.
            gl.glPushMatrix();
            gl.glShadeModel(GL10.GL_SMOOTH);
            gl.glEnable(GL10.GL_BLEND);
            // Standard alpha blending: result = source × alpha + destination × (1 − alpha).
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            // With depth testing off the arrow draws over the scene regardless of depth; it is
            // turned back on after the draw.
            gl.glDisable(GL10.GL_DEPTH_TEST);
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            // Texture coordinates are rebuilt from set 0 through BufferUtil on every draw.
            FloatBuffer texCoordBuffer = BufferUtil.toFloatBuffer(this.texCoordSets[0]);
            // 12 floats = four corners × xyz; the first stored entry must hold at least 12 values,
            // and any extra values are ignored.
            float[] tempVertices = new float[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            float[] firstVertices = (float[]) this.arrowVertices.get(0);
            if(firstVertices != null) {
                for(int i = 0; i < tempVertices.length / 3; ++i) {
                    tempVertices[i * 3 + 0] = firstVertices[i * 3 + 0];
                    tempVertices[i * 3 + 1] = firstVertices[i * 3 + 1];
                    tempVertices[i * 3 + 2] = firstVertices[i * 3 + 2];
                }

                // Native byte order is needed because GL reads the direct buffer as raw memory.
                ByteBuffer vbb = ByteBuffer.allocateDirect(4 * tempVertices.length); //48 bytes
                vbb.order(ByteOrder.nativeOrder());
                FloatBuffer tbb = vbb.asFloatBuffer();
                tbb.put(tempVertices);
                ((Buffer) tbb).position(0);
                // 64 bytes is 16 floats; clearColors fills the first 12.
                ByteBuffer cbb = ByteBuffer.allocateDirect(64); //64 bytes
                cbb.order(ByteOrder.nativeOrder());
                FloatBuffer colorBuffer = cbb.asFloatBuffer();
                colorBuffer.put(this.clearColors);
                ((Buffer) colorBuffer).position(0);
                // 设置顶点颜色数组
                gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
                // The texture is bound before the pointers are set, and the texture coordinate
                // pointer must be set before the draw call reads it.
                gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureId);
                gl.glVertexPointer(3, GL10.GL_FLOAT, 0, tbb);
                gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
                // 绘制
                gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
                // Restores state in reverse: arrays and texturing off, blending off, depth test
                // back on, so later renderers find depth testing enabled.
                gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
                gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
                gl.glDisable(GL10.GL_TEXTURE_2D);
                gl.glDisable(GL10.GL_BLEND);
                gl.glEnable(GL10.GL_DEPTH_TEST);
                gl.glPopMatrix();
            }
        }
    }
}
