/*
 * Turns a list of PanoramaMarker into textured quads. setMarkers builds one rotated four-corner
 * quad per marker from its altitude, radius, width, height and yaw, then registers each marker's
 * bitmap in a TextureCache under "streetview_ad" plus the list index and records the texture ids.
 * draw rebuilds GL buffers for every quad on each call, doubles the coordinates, and draws each
 * quad that has a texture id at the same index as a triangle strip with depth testing off. A null
 * or empty list releases the textures instead. setGl and setTextureManager must be called before
 * setMarkers for textures to be registered.
 */
package unnamed;

import android.graphics.Bitmap;

import com.qualelin.entity.PanoramaMarker;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class PanoramaMarkerRenderer {
    private final float markerScale = 1.08F;
    private final int vertexCount = 4;
    private final float markerPadding = 0.2F;
    private GL10 gl;
    private List markers;
    private TextureCache textureManager;
    private float[] texCoords = new float[]{0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 0.0F};
    private List textureIds = new ArrayList();
    private List quadVertices = new ArrayList();

    public PanoramaMarkerRenderer() {
    }

    /**
     * Geometry is rebuilt from scratch on each non-empty call; texture registration follows and
     * relies on the markers list just stored.
     */
    public void setMarkers(List markers) {
        this.markers = markers;
        if(this.markers != null && this.markers.size() != 0) {
            this.quadVertices.clear();
            int size = this.markers.size();

            for(int i = 0; i < size; ++i) {
                double xA = 50 + i * 150;
                float y = ((PanoramaMarker)this.markers.get(i)).getAltitude();
                float z = ((PanoramaMarker)this.markers.get(i)).getRadius();
                float w = ((PanoramaMarker)this.markers.get(i)).getWidth();
                float h = ((PanoramaMarker)this.markers.get(i)).getHeight();
                // Bottom edge at the altitude, top edge at altitude + height, centered on x, at
                // depth -radius. E.g. width 2, height 1, altitude 0, radius 5 give (-1,0,-5),
                // (-1,1,-5), (1,0,-5), (1,1,-5), in triangle-strip order.
                float[] vertices = new float[]{-w / 2.0F, y, -z, -w / 2.0F, y + h, -z, w / 2.0F, y, -z, w / 2.0F, y + h, -z};


                for(int j = 0; j < vertices.length / 3; ++j) {
                    double[] vertex = new double[]{vertices[j * 3 + 0], vertices[j * 3 + 1], vertices[j * 3 + 2], 1.0D};
                    // The marker yaw is taken in degrees and converted to radians for the
                    // rotation.
                    double angleX = Math.toRadians(((PanoramaMarker)this.markers.get(i)).getYaw());
                    double[] rotatedVertex = MatrixUtil.rotate(angleX, vertex);

                    vertices[j * 3 + 0] = (float)rotatedVertex[0];
                    vertices[j * 3 + 1] = (float)rotatedVertex[1];
                    vertices[j * 3 + 2] = (float)rotatedVertex[2];
                }

                this.quadVertices.add(vertices);
            }

            // Without a GL context uploadTextures does nothing; the quads exist but have no ids,
            // so draw skips them.
            this.uploadTextures();
        } else {
            this.releaseTextures();
        }

    }

    public void setTextureManager(TextureCache textureManager) {
        this.textureManager = textureManager;
    }

    public void uploadTextures() {
        int markerSize = this.markers.size();
        if(this.gl != null) {
            for(int i = 0; i < markerSize; ++i) {
                // Keys depend only on the list position. If the cache already holds that key, the
                // marker's bitmap is not stored and the cached entry's texture id is used.
                String pixelKey = "streetview_ad" + i;
                Bitmap bitmap = ((PanoramaMarker)this.markers.get(i)).getBitmap();
                TextureKey textureKey = new TextureKey(pixelKey);
                if(this.textureManager.get(textureKey) == null) {
                    this.textureManager.putBitmap(textureKey, bitmap);
                }

                this.textureIds.add(Integer.valueOf(this.textureManager.getTextureId(textureKey)));
            }
        }

    }

    public void setGl(GL10 gl) {
        this.gl = gl;
    }

    /**
     * Removes the cache keys for indices 0 to textureIds.size() - 1, matching the keys used in
     * uploadTextures; does nothing without a GL context.
     */
    public void releaseTextures() {
        if(this.gl != null) {
            this.quadVertices.clear();

            for(int i = 0; i < this.textureIds.size(); ++i) {
                String pixelKey = "streetview_ad" + i;
                TextureKey textureKey = new TextureKey(pixelKey);
                this.textureManager.remove(textureKey);
            }

            this.textureIds.clear();
        }

    }

    /**
     * Uses the gl passed in, not the stored field. Buffers are allocated anew for each quad on
     * every call.
     */
    public void draw(GL10 gl) {
        gl.glPushMatrix();
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glEnable(GL10.GL_BLEND);
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glFrontFace(GL10.GL_CCW);
        gl.glActiveTexture(GL10.GL_TEXTURE0);

        for(int i = 0; i < this.quadVertices.size(); ++i) {
            // 48 bytes = four corners × three floats.
            ByteBuffer vbb = ByteBuffer.allocateDirect(48);
            vbb.order(ByteOrder.nativeOrder());
            FloatBuffer tbb = vbb.asFloatBuffer();
            ByteBuffer vertexBuffer = ByteBuffer.allocateDirect(4 * this.texCoords.length); //32 bytes
            //为对象创建的字节缓冲区设置硬件字节顺序
            vertexBuffer.order(ByteOrder.nativeOrder());
            FloatBuffer texCoordBuffer = vertexBuffer.asFloatBuffer();
            texCoordBuffer.put(this.texCoords);

            ByteBuffer ibb = ByteBuffer.allocateDirect(8); //8 bytes
            ibb.order(ByteOrder.nativeOrder());
            ShortBuffer indexBuffer = ibb.asShortBuffer();
            int tCoords;
            tCoords = 0;

            // tCoords walks the four corners and color walks x, y, z; each coordinate is doubled
            // on its way into the buffer.
            for(int color = 0; tCoords < this.vertexCount; ++tCoords) {
                for(color = 0; color < 3; ++color) {
                    tbb.put(((float[])this.quadVertices.get(i))[tCoords * 3 + color] * 2.0F);
                }
            }

            for(tCoords = 0; tCoords < this.vertexCount; ++tCoords) {
                indexBuffer.put((short)tCoords);
            }

            ((Buffer) tbb).position(0);
            ((Buffer) texCoordBuffer).position(0);
            ((Buffer) indexBuffer).position(0);
            // Quads without a texture id at the same index are skipped, so none are drawn before
            // uploadTextures has run.
            if(i < this.textureIds.size()) {
                gl.glBindTexture(GL10.GL_TEXTURE_2D, ((Integer)this.textureIds.get(i)).intValue());
                gl.glVertexPointer(3, GL10.GL_FLOAT, 0, tbb);
                gl.glEnable(GL10.GL_TEXTURE_2D);
                gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
                // Indices 0 to 3 follow the stored corner order, so the strip covers the quad with
                // two triangles.
                gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, this.vertexCount, GL10.GL_UNSIGNED_SHORT, indexBuffer);
            }
        }

        // Restores state so later renderers find blending and texturing off and depth testing on,
        // then pops the matrix pushed at the start.
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glPopMatrix();
    }
}
