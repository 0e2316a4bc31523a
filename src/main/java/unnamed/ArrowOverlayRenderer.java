/*
 * Builds textured quads for direction arrows. For each index, rebuild gets quad extents from a
 * ZoomProfile and a ZoomOffsets at that zoom, rotates the four corners by the yaw angle through
 * MatrixUtil.rotate, keeps the rotated corners in two lists, and fills direct native-order buffers
 * for GL. It then generates one texture per stored quad from the shared bitmap. setGl must come
 * before rebuild for textures to be released or created; without it only geometry is built.
 * projectQuads later maps the stored front quads through a Transform to one screen-space center
 * per quad.
 */
package unnamed;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class ArrowOverlayRenderer {
    private GL10 gl;
    private FloatBuffer frontVertexBuffer;
    private FloatBuffer frontTexCoordBuffer;
    private ShortBuffer frontIndexBuffer;
    private FloatBuffer backVertexBuffer;
    private FloatBuffer backTexCoordBuffer;
    private ShortBuffer backIndexBuffer;
    private int textureId;
    /**
     * Supplies the front quad's half-width, base and top heights, and its depth (getScale) once
     * setScale(zoom) has been called.
     */
    private ZoomProfile horizontalArc;
    /**
     * Supplies the second quad's x and y extents after setZoom(zoom); that quad's depth still
     * comes from horizontalArc.
     */
    private ZoomOffsets verticalArc;
    private Bitmap bitmap;
    /**
     * Corners per quad; sizes each vertex buffer (4 bytes × 4 corners × 3 coordinates = 48 bytes)
     * and each index buffer (4 shorts = 8 bytes).
     */
    private final int vertexCount;
    /**
     * (u, v) pairs in the same corner order as the quads: left-base, left-top, right-base,
     * right-top, so v = 0 lands on the top edge.
     */
    private float[] texCoords;
    private byte[] pixelData;
    /**
     * One float[12] per input angle holding the rotated corners without the doubling applied to
     * the GL buffer; projectQuads reads these and loadTextures makes one texture per entry.
     */
    private ArrayList firstQuadVertices;
    private ArrayList secondQuadVertices;
    /**
     * GL texture names created in loadTextures; releaseTextures deletes and clears them.
     */
    private ArrayList textureIds;
    private ArrayList extraTextureIds;

    public ArrowOverlayRenderer() {
        this.vertexCount = 4;
        this.pixelData = new byte[0];
        this.texCoords = new float[]{0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 0.0F};
        this.firstQuadVertices = new ArrayList();
        this.secondQuadVertices = new ArrayList();
        this.textureIds = new ArrayList();
        this.extraTextureIds = new ArrayList();
    }

    /**
     * Old textures are released first so their GL names are deleted before the lists are refilled.
     * Geometry must be built before loadTextures, which creates one texture per entry of
     * firstQuadVertices. yawAngles and zoomValues must hold Double values at matching indices,
     * with zoomValues at least as long as yawAngles.
     */
    public void rebuild(List yawAngles, List zoomValues, List extras) {
        this.releaseTextures();
        this.horizontalArc = new ZoomProfile();
        this.verticalArc = new ZoomOffsets();
        this.buildGeometry(yawAngles, zoomValues, extras);
        this.loadTextures();
    }

    public void setGl(GL10 gl) {
        this.gl = gl;
    }

    /**
     * Does nothing without a GL context, leaving the vertex lists intact as well. Each name is
     * deleted through a one-element array because glDeleteTextures takes an array and offset.
     */
    public void releaseTextures() {
        if(this.gl != null) {
            this.firstQuadVertices.clear();
            this.secondQuadVertices.clear();

            int i;
            for(i = 0; i < this.textureIds.size(); ++i) {
                int[] idx1 = new int[]{((Integer)this.textureIds.get(i)).intValue()};
                this.gl.glDeleteTextures(1, idx1, 0);
            }

            this.textureIds.clear();

            for(i = 0; i < this.extraTextureIds.size(); ++i) {
                int[] idx = new int[]{((Integer)this.extraTextureIds.get(i)).intValue()};
                this.gl.glDeleteTextures(1, idx, 0);
            }

            this.extraTextureIds.clear();
        }

    }

    /**
     * For each index: set the zoom, lay out four corners at depth -scale, rotate each by the yaw,
     * store the corners, and write them doubled into the buffer with indices 0 to 3. The second
     * quad is built the same way from verticalArc. E.g. right offset 0.5, base 0, top 1, scale 2
     * give corners (-0.5,0,-2), (-0.5,1,-2), (0.5,0,-2), (0.5,1,-2) before rotation.
     */
    private void buildGeometry(List yawAngles, List zoomValues, List extras) {
        ByteBuffer vbb = ByteBuffer.allocateDirect(4 * this.vertexCount * 3);  //48 bytes
        // GL reads these buffers as raw memory, so they must use the device's byte order.
        vbb.order(ByteOrder.nativeOrder());
        this.frontVertexBuffer = vbb.asFloatBuffer();
        ByteBuffer ibb = ByteBuffer.allocateDirect(8); //8 bytes
        ibb.order(ByteOrder.nativeOrder());
        this.frontIndexBuffer = ibb.asShortBuffer();
        ByteBuffer tbb = ByteBuffer.allocateDirect(4 * this.texCoords.length); //32 bytes
        //为对象创建的字节缓冲区设置硬件字节顺序
        tbb.order(ByteOrder.nativeOrder());
        this.frontTexCoordBuffer = tbb.asFloatBuffer();
        // Texture coordinates are fixed; they are written once here and rewound after the vertices
        // are filled.
        this.frontTexCoordBuffer.put(this.texCoords);
        int size = yawAngles.size();
        this.firstQuadVertices.clear();

        for(int i = 0; i < size; ++i) {
            double zoom = ((Double)zoomValues.get(i)).doubleValue();
            double yawAngle = ((Double)yawAngles.get(i)).doubleValue();
            this.horizontalArc.setScale(zoom);
            // Corner order left-base, left-top, right-base, right-top lets the four vertices form
            // a two-triangle strip.
            float[] vertices = new float[]{-this.horizontalArc.getRightOffset(), this.horizontalArc.getBaseHeight(), (float)(-this.horizontalArc.getScale()),
                    -this.horizontalArc.getRightOffset(), this.horizontalArc.getTopOffset(), (float)(-this.horizontalArc.getScale()),
                    this.horizontalArc.getRightOffset(), this.horizontalArc.getBaseHeight(), (float)(-this.horizontalArc.getScale()),
                    this.horizontalArc.getRightOffset(), this.horizontalArc.getTopOffset(), (float)(-this.horizontalArc.getScale())};

            for(int i1 = 0; i1 < vertices.length / 3; ++i1) {
                // The corner is made homogeneous (w = 1) so it can go through the rotation.
                double[] vertex = new double[]{(double)vertices[i1 * 3 + 0], (double)vertices[i1 * 3 + 1], (double)vertices[i1 * 3 + 2], 1.0D};
                double xA = vertex[0];
                double[] rotated = MatrixUtil.rotate(Math.toRadians(yawAngle), vertex);

                vertices[i1 * 3 + 0] = (float)rotated[0];
                vertices[i1 * 3 + 1] = (float)rotated[1];
                vertices[i1 * 3 + 2] = (float)rotated[2];
            }

            this.firstQuadVertices.add(vertices);

            int i2;
            for(i2 = 0; i2 < this.vertexCount; ++i2) {
                for(int segment = 0; segment < 3; ++segment) {
                    // Only the buffer copy is doubled; firstQuadVertices keeps the unscaled
                    // rotated corners used by projectQuads.
                    this.frontVertexBuffer.put(vertices[i2 * 3 + segment] * 2.0F);
                }
            }

            // Indices 0 to 3 draw the corners in stored order.
            for(i2 = 0; i2 < this.vertexCount; ++i2) {
                this.frontIndexBuffer.put((short)i2);
            }

            ((Buffer) this.frontVertexBuffer).position(0);
            ((Buffer) this.frontTexCoordBuffer).position(0);
            ((Buffer) this.frontIndexBuffer).position(0);
            // The back buffers are allocated anew on every pass, so after the loop they hold the
            // quad of the last index only.
            vbb = ByteBuffer.allocateDirect(4 * this.vertexCount * 3);
            vbb.order(ByteOrder.nativeOrder());
            this.backVertexBuffer = vbb.asFloatBuffer();
            tbb = ByteBuffer.allocateDirect(4 * this.texCoords.length);
            tbb.order(ByteOrder.nativeOrder());
            this.backTexCoordBuffer = tbb.asFloatBuffer();
            this.backTexCoordBuffer.put(this.texCoords);
            ibb = ByteBuffer.allocateDirect(8);
            ibb.order(ByteOrder.nativeOrder());
            this.backIndexBuffer = ibb.asShortBuffer();
            this.verticalArc.setZoom(zoom);
            // Both quads take their depth from horizontalArc's scale, so they lie at the same
            // distance and differ only in x and y extent.
            float[] ex = new float[]{-this.verticalArc.getRightOffset(), this.verticalArc.getBaseHeight(), (float)(-this.horizontalArc.getScale()),
                    -this.verticalArc.getRightOffset(), this.verticalArc.getTopOffset(), (float)(-this.horizontalArc.getScale()),
                    this.verticalArc.getRightOffset(), this.verticalArc.getBaseHeight(), (float)(-this.horizontalArc.getScale()),
                    this.verticalArc.getRightOffset(), this.verticalArc.getTopOffset(), (float)(-this.horizontalArc.getScale())};

            for(int i1 = 0; i1 < ex.length / 3; ++i1) {
                double[] vertex = new double[]{(double)ex[i1 * 3 + 0], (double)ex[i1 * 3 + 1], (double)ex[i1 * 3 + 2], 1.0D};
                double xA = vertex[0];
                double[] rotated = MatrixUtil.rotate(Math.toRadians(yawAngle), vertex);

                ex[i1 * 3 + 0] = (float)rotated[0];
                ex[i1 * 3 + 1] = (float)rotated[1];
                ex[i1 * 3 + 2] = (float)rotated[2];
            }

            // Kept parallel to firstQuadVertices, one entry per input index.
            this.secondQuadVertices.add(ex);

            for(i2 = 0; i2 < this.vertexCount; ++i2) {
                for(int segment = 0; segment < 3; ++segment) {
                    this.backVertexBuffer.put(ex[i2 * 3 + segment] * 2.0F);
                }
            }

            for(i2 = 0; i2 < this.vertexCount; ++i2) {
                this.backIndexBuffer.put((short)i2);
            }

            ((Buffer) this.backVertexBuffer).position(0);
            ((Buffer) this.backIndexBuffer).position(0);
            ((Buffer) this.backTexCoordBuffer).position(0);
        }

    }

    /**
     * Skipped when gl is null. For each stored quad it sets shared GL state (dither off, depth
     * test and texturing on, gray clear color), generates a texture, records its name, and uploads
     * the same bitmap. After the loop textureId holds the last name generated. Nearest filtering
     * is used when minifying and linear when magnifying, edges clamp, and GL_REPLACE makes the
     * texel color replace the vertex color.
     */
    private void loadTextures() {
        if(this.gl != null) {
            for(int i = 0; i < this.firstQuadVertices.size(); ++i) {
                this.gl.glDisable(GL10.GL_DITHER);
                this.gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
                this.gl.glClearColor(0.5F, 0.5F, 0.5F, 1.0F);
                this.gl.glShadeModel(GL10.GL_SMOOTH);
                this.gl.glEnable(GL10.GL_DEPTH_TEST);
                this.gl.glEnable(GL10.GL_TEXTURE_2D);
                int[] textures = new int[1];
                this.gl.glGenTextures(1, textures, 0);
                this.textureId = textures[0];
                this.textureIds.add(Integer.valueOf(this.textureId));
                this.gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureId);
                this.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
                this.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
                this.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
                this.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
                this.gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
                GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, this.bitmap, 0);
            }

        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Each stored quad's corners are transformed and their x/y bounding box is taken; the box
     * center becomes one Point3D, with y measured from the top as screenHeight minus center y.
     * E.g. x from 100 to 200 and y from 300 to 400 with screenHeight 1000 gives (150, 650). z is
     * that of the last corner transformed. A null quad returns null instead of a partial list.
     */
    public List projectQuads(final Transform transform, final int screenHeight) {
        ArrayList markersPostion = new ArrayList();

        for(int i = 0; i < this.firstQuadVertices.size(); ++i) {
            float[] vertices = (float[])this.firstQuadVertices.get(i);
            if(vertices == null) {
                markersPostion = null;
                break;
            }

            float minX = 999999.0F;
            float maxX = -99999.0F;
            float minY = 999999.0F;
            float maxY = -99999.0F;
            float z = 0.0F;

            for(int x1 = 0; x1 < vertices.length / 3; ++x1) {
                // Slots 0-3 hold the homogeneous input corner and slots 4-7 receive the
                // transformed result.
                float[] pos = new float[8];
                pos[0] = vertices[x1 * 3 + 0];
                pos[1] = vertices[x1 * 3 + 1];
                pos[2] = vertices[x1 * 3 + 2];
                pos[3] = 1.0F;
                transform.transform(pos, 0, pos, 4);
                z = pos[6];
                float x = pos[4];
                float y = pos[5];
                if(x < minX) {
                    minX = x;
                }

                if(x > maxX) {
                    maxX = x;
                }

                if(y < minY) {
                    minY = y;
                }

                if(y > maxY) {
                    maxY = y;
                }
            }

            Point3D point = new Point3D();
            point.setPosX((minX + maxX) / 2.0F);
            point.setPosY((float)screenHeight - (minY + maxY) / 2.0F);
            point.setPosZ(z);
            markersPostion.add(point);
        }

        return markersPostion;
    }
}
