/*
 * Turns bitmaps into GL textures through a shared TextureCache and draws a panorama cube from
 * them: six base faces, each optionally covered by up to four finer sub-tiles, plus an
 * alpha-blended logo quad. loadFaceBitmaps and setFaceBitmap fill in texture ids and visibility
 * flags, and reset and releaseFaces remove cache entries. resetOrientation rebuilds the static
 * vertex and texture-coordinate buffers held in PanoramaGeometry, which draw then reads.
 * setTextureCache must be called before any loading, and reset or resetOrientation before the
 * first draw, because the visibility arrays start out holding null and draw unboxes them.
 */
package unnamed;

import android.graphics.Bitmap;

import javax.microedition.khronos.opengles.GL10;

public class StreetViewOverlay extends TextureCollection {
    private int[][] grid = new int[1][1];
    private int[][] logoTexture = new int[1][1];
    private Bitmap logoBitmap;
    private TextureCache textureCache;
    /**
     * Base-face texture ids by draw slot: slot j holds the texture made from
     * zoomBitmaps[faceOrder[j]]. The ids stay 0 until loadFaceBitmaps runs, so until then draw
     * binds texture 0.
     */
    int[] zeroTextureIds = new int[6];
    /**
     * Sub-tile texture ids for face 1, indexed by row 0 to 3; face2Ids to face6Ids use the same
     * layout, and draw reads an id only when the matching visibility flag is true.
     */
    int[] face1Ids = new int[4];
    int[] face2Ids = new int[4];
    int[] face3Ids = new int[4];
    int[] face4Ids = new int[4];
    int[] face5Ids = new int[4];
    int[] face6Ids = new int[4];
    int[] slotIds = new int[4];
    /**
     * Per-row flags for which sub-tiles draw renders; the arrays hold null until reset or
     * resetOrientation writes false, and setFaceBitmap sets single rows to true.
     */
    Boolean[] face1Visible = new Boolean[4];
    Boolean[] face2Visible = new Boolean[4];
    Boolean[] face3Visible = new Boolean[4];
    Boolean[] face4Visible = new Boolean[4];
    Boolean[] face5Visible = new Boolean[4];
    Boolean[] face6Visible = new Boolean[4];
    private boolean hideLogo = false;
    /**
     * Maps each draw slot to a source index and is a permutation of 0 to 5: slot 0 takes
     * zoomBitmaps[3] and slot 2 takes zoomBitmaps[0]. The same index is the last part of the cache
     * key.
     */
    private int[] faceOrder = {3, 1, 0, 2, 4, 5};

    public void setLogoBitmap(Bitmap bmp) {
        this.logoBitmap = bmp;
    }

    public void setTextureCache(TextureCache cache) {
        this.textureCache = cache;
    }

    public void setHideLogo(boolean hide) {
        this.hideLogo = hide;
    }

    /**
     * Needs a non-null zoomBitmaps with at least six entries and a cache already set. A key
     * already in the cache keeps its first texture, so calling again with new bitmaps reuses the
     * old textures until releaseFaces removes the keys.
     */
    public void loadFaceBitmaps(Bitmap[] zoomBitmaps) {
        if ((this.gl != null) && (zoomBitmaps != null)) {
            for (int j = 0; j < 6; j++) {
                String key = new StringBuilder("streetview_zero_").append(this.faceOrder[j]).toString();
                Bitmap bitmap = zoomBitmaps[this.faceOrder[j]];
                TextureKey tkey = new TextureKey(key);
                if (this.textureCache.get(tkey) == null) {
                    this.textureCache.putBitmap(tkey, bitmap);
                }
                this.zeroTextureIds[j] = this.textureCache.getTextureId(tkey);
            }
            // The logo goes in under one fixed key and follows the same keep-first rule as the
            // faces.
            Bitmap bitmap = this.logoBitmap;
            String key = "streetview_truemap_logo";
            TextureKey tkey = new TextureKey(key);
            if (this.textureCache.get(tkey) == null) {
                this.textureCache.putBitmap(tkey, bitmap);
            }
            this.logoTexture[0][0] = this.textureCache.getTextureId(tkey);
        }
    }

    /**
     * Removes the six base-face entries and zeroes their ids. Because faceOrder is a permutation
     * of 0 to 5, looping over j reaches the same keys that loadFaceBitmaps created. Sub-tiles and
     * the logo stay in the cache.
     */
    public void releaseFaces() {
        if (this.gl != null) {
            String key;
            TextureKey tkey;
            for (int j = 0; j < 6; j++) {
                key = new StringBuilder("streetview_zero_").append(j).toString();
                tkey = new TextureKey(key);
                this.textureCache.remove(tkey);
                this.zeroTextureIds[j] = 0;
            }
        }
    }

    public void reset() {
        // Holds the inherited lock so that the cache removals and flag clearing do not interleave
        // with other blocks synchronized on the same object.
        synchronized (this.lock) {
            if (this.gl != null) {
                for (int j = 0; j < 4; j++) {
                    // Faces 1 to 6 and rows 0 to 3 give 24 keys, the same names that setFaceBitmap
                    // builds.
                    for (int i = 1; i <= 6; i++) {
                        String key = new StringBuilder("streetview_").append(i).append("_").append(j).toString();
                        TextureKey tkey = new TextureKey(key);
                        this.textureCache.remove(tkey);
                    }
                    // Clearing the flags is what stops draw from binding the removed textures; the
                    // id arrays keep their old values.
                    this.face1Visible[j] = false;
                    this.face2Visible[j] = false;
                    this.face3Visible[j] = false;
                    this.face4Visible[j] = false;
                    this.face5Visible[j] = false;
                    this.face6Visible[j] = false;
                }
                // The logo is dropped here as well, but the base faces stay; releaseFaces removes
                // those.
                String key = "streetview_truemap_logo";
                TextureKey tkey = new TextureKey(key);
                this.textureCache.remove(tkey);
                this.logoTexture[0][0] = 0;
            }
        }
    }

    @Override
    public void resetOrientation() {
        // super.resetOrientation runs first, and then every static buffer shared through
        // PanoramaGeometry is rebuilt from its source arrays.
        super.resetOrientation();
        PanoramaGeometry.overlayVertexBuffers[0] = PanoramaGeometry.toBuffer(PanoramaGeometry.overlayVertices);
        PanoramaGeometry.overlayTexCoordBuffers[0] = PanoramaGeometry.toBuffer(PanoramaGeometry.overlayTexCoords);
        PanoramaGeometry.logoVertexBuffers[0] = PanoramaGeometry.toBuffer(PanoramaGeometry.logoVertices);
        PanoramaGeometry.logoTexCoordBuffers[0] = PanoramaGeometry.toBuffer(PanoramaGeometry.logoTexCoords);
        for (int i = 0; i < PanoramaGeometry.zeroFaceVertices.length; i++) {
            PanoramaGeometry.zeroFaceVertexBuffers[i] = PanoramaGeometry.toBuffer(PanoramaGeometry.zeroFaceVertices[i]);
            PanoramaGeometry.zeroFaceTexCoordBuffers[i] = PanoramaGeometry.toBuffer(PanoramaGeometry.zeroFaceTexCoords[i]);
        }
        for (int i = 0; i < PanoramaGeometry.face1Vertices.length; i++) {
            PanoramaGeometry.face1VertexBuffers[i] = PanoramaGeometry.toBuffer(PanoramaGeometry.face1Vertices[i]);
        }
        for (int i = 0; i < PanoramaGeometry.face2Vertices.length; i++) {
            PanoramaGeometry.face2VertexBuffers[i] = PanoramaGeometry.toBuffer(PanoramaGeometry.face2Vertices[i]);
        }
        for (int i = 0; i < PanoramaGeometry.face3Vertices.length; i++) {
            PanoramaGeometry.face3VertexBuffers[i] = PanoramaGeometry.toBuffer(PanoramaGeometry.face3Vertices[i]);
        }
        for (int i = 0; i < PanoramaGeometry.face4Vertices.length; i++) {
            PanoramaGeometry.face4VertexBuffers[i] = PanoramaGeometry.toBuffer(PanoramaGeometry.face4Vertices[i]);
        }
        for (int i = 0; i < PanoramaGeometry.face5Vertices.length; i++) {
            PanoramaGeometry.face5VertexBuffers[i] = PanoramaGeometry.toBuffer(PanoramaGeometry.face5Vertices[i]);
        }
        for (int i = 0; i < PanoramaGeometry.face6Vertices.length; i++) {
            PanoramaGeometry.face6VertexBuffers[i] = PanoramaGeometry.toBuffer(PanoramaGeometry.face6Vertices[i]);
        }
        PanoramaGeometry.face1TexCoordBuffer = PanoramaGeometry.toBuffer(PanoramaGeometry.face1TexCoords);
        PanoramaGeometry.face2TexCoordBuffer = PanoramaGeometry.toBuffer(PanoramaGeometry.face2TexCoords);
        PanoramaGeometry.face3TexCoordBuffer = PanoramaGeometry.toBuffer(PanoramaGeometry.face3TexCoords);
        PanoramaGeometry.face4TexCoordBuffer = PanoramaGeometry.toBuffer(PanoramaGeometry.face4TexCoords);
        PanoramaGeometry.face5TexCoordBuffer = PanoramaGeometry.toBuffer(PanoramaGeometry.face5TexCoords);
        PanoramaGeometry.face6TexCoordBuffer = PanoramaGeometry.toBuffer(PanoramaGeometry.face6TexCoords);
        // Afterwards all sub-tiles are hidden, so each one must be set again through setFaceBitmap
        // before it shows; this also replaces the initial nulls with false.
        for (int i = 0; i < 4; i++) {
            this.face1Visible[i] = false;
            this.face2Visible[i] = false;
            this.face3Visible[i] = false;
            this.face4Visible[i] = false;
            this.face5Visible[i] = false;
            this.face6Visible[i] = false;
        }
    }

    /**
     * Uploads one sub-tile: col selects the face and row (0 to 3) the slot within it, and
     * out-of-range input is discarded. The bitmap is recycled on every path, including when its
     * key was already cached, so callers must not use it after this call and the cache must be
     * finished with it by the time putBitmap returns.
     */
    public void setFaceBitmap(Bitmap bmp, int col, int row) {
        if ((col < 0) || (col > 5) || (row < 0) || (row > 3)) {
            bmp.recycle();
            return;
        }
        String key;
        TextureKey tkey;
        // Columns map to faces out of sequence: 0 to 1, 1 to 3, 2 to 4, 3 to 2, 4 to 5 and 5 to 6.
        // For example, col 3 with row 2 lands in face2Ids[2] under key streetview_2_2.
        if (col == 0) {
            key = new StringBuilder("streetview_1_").append(row).toString();
            tkey = new TextureKey(key);
            // An existing key keeps its texture, and this bitmap is dropped without being used.
            if (this.textureCache.get(tkey) == null) {
                this.textureCache.putBitmap(tkey, bmp);
            }
            this.face1Ids[row] = this.textureCache.getTextureId(tkey);
            this.face1Visible[row] = true;
        } else if (col == 1) {
            key = new StringBuilder("streetview_3_").append(row).toString();
            tkey = new TextureKey(key);
            if (this.textureCache.get(tkey) == null) {
                this.textureCache.putBitmap(tkey, bmp);
            }
            this.face3Ids[row] = this.textureCache.getTextureId(tkey);
            this.face3Visible[row] = true;
        } else if (col == 2) {
            key = new StringBuilder("streetview_4_").append(row).toString();
            tkey = new TextureKey(key);
            if (this.textureCache.get(tkey) == null) {
                this.textureCache.putBitmap(tkey, bmp);
            }
            this.face4Ids[row] = this.textureCache.getTextureId(tkey);
            this.face4Visible[row] = true;
        } else if (col == 3) {
            key = new StringBuilder("streetview_2_").append(row).toString();
            tkey = new TextureKey(key);
            if (this.textureCache.get(tkey) == null) {
                this.textureCache.putBitmap(tkey, bmp);
            }
            this.face2Ids[row] = this.textureCache.getTextureId(tkey);
            this.face2Visible[row] = true;
        } else if (col == 4) {
            key = new StringBuilder("streetview_5_").append(row).toString();
            tkey = new TextureKey(key);
            if (this.textureCache.get(tkey) == null) {
                this.textureCache.putBitmap(tkey, bmp);
            }
            this.face5Ids[row] = this.textureCache.getTextureId(tkey);
            this.face5Visible[row] = true;
        } else if (col == 5) {
            key = new StringBuilder("streetview_6_").append(row).toString();
            tkey = new TextureKey(key);
            if (this.textureCache.get(tkey) == null) {
                this.textureCache.putBitmap(tkey, bmp);
            }
            this.face6Ids[row] = this.textureCache.getTextureId(tkey);
            this.face6Visible[row] = true;
        }
        bmp.recycle();
    }

    /**
     * Must run on the thread that owns gl, with gl set; it renders the base faces unconditionally,
     * then the visible sub-tiles, then the logo.
     */
    public void draw() {
        GL10 gl = this.gl;
        // Vertex buffers, but not texture coordinates, are rebuilt from PanoramaGeometry on every
        // frame, so changes to the vertex arrays show on the next draw.
        for (int i = 0; i < PanoramaGeometry.zeroFaceVertices.length; i++) {
            PanoramaGeometry.zeroFaceVertexBuffers[i] = PanoramaGeometry.toBuffer(PanoramaGeometry.zeroFaceVertices[i]);
        }
        for (int i = 0; i < PanoramaGeometry.face1Vertices.length; i++) {
            PanoramaGeometry.face1VertexBuffers[i] = PanoramaGeometry.toBuffer(PanoramaGeometry.face1Vertices[i]);
        }
        for (int i = 0; i < PanoramaGeometry.face2Vertices.length; i++) {
            PanoramaGeometry.face2VertexBuffers[i] = PanoramaGeometry.toBuffer(PanoramaGeometry.face2Vertices[i]);
        }
        for (int i = 0; i < PanoramaGeometry.face3Vertices.length; i++) {
            PanoramaGeometry.face3VertexBuffers[i] = PanoramaGeometry.toBuffer(PanoramaGeometry.face3Vertices[i]);
        }
        for (int i = 0; i < PanoramaGeometry.face4Vertices.length; i++) {
            PanoramaGeometry.face4VertexBuffers[i] = PanoramaGeometry.toBuffer(PanoramaGeometry.face4Vertices[i]);
        }
        for (int i = 0; i < PanoramaGeometry.face5Vertices.length; i++) {
            PanoramaGeometry.face5VertexBuffers[i] = PanoramaGeometry.toBuffer(PanoramaGeometry.face5Vertices[i]);
        }
        for (int i = 0; i < PanoramaGeometry.face6Vertices.length; i++) {
            PanoramaGeometry.face6VertexBuffers[i] = PanoramaGeometry.toBuffer(PanoramaGeometry.face6Vertices[i]);
        }
        gl.glPushMatrix();
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        // Each quad is 4 vertices drawn as a triangle strip, with 3 floats per position and 2 per
        // texture coordinate; each slot pairs its own vertex buffer with its own texcoord buffer.
        for (int j = 0; j < 6; j++) {
            gl.glBindTexture(GL10.GL_TEXTURE_2D, this.zeroTextureIds[j]);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, PanoramaGeometry.zeroFaceVertexBuffers[j]);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, PanoramaGeometry.zeroFaceTexCoordBuffers[j]);
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        }
        // Sub-tiles are drawn after the base faces. All rows of one face share a single
        // texture-coordinate buffer, and only the vertex buffer changes from row to row.
        for (int j = 0; j < 4; j++) {
            if (!this.face1Visible[j]) {
                continue;
            }
            gl.glBindTexture(GL10.GL_TEXTURE_2D, this.face1Ids[j]);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, PanoramaGeometry.face1VertexBuffers[j]);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, PanoramaGeometry.face1TexCoordBuffer);
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        }
        for (int j = 0; j < 4; j++) {
            if (!this.face2Visible[j]) {
                continue;
            }
            gl.glBindTexture(GL10.GL_TEXTURE_2D, this.face2Ids[j]);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, PanoramaGeometry.face2VertexBuffers[j]);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, PanoramaGeometry.face2TexCoordBuffer);
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        }
        for (int j = 0; j < 4; j++) {
            if (!this.face3Visible[j]) {
                continue;
            }
            gl.glBindTexture(GL10.GL_TEXTURE_2D, this.face3Ids[j]);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, PanoramaGeometry.face3VertexBuffers[j]);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, PanoramaGeometry.face3TexCoordBuffer);
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        }
        for (int j = 0; j < 4; j++) {
            if (!this.face4Visible[j]) {
                continue;
            }
            gl.glBindTexture(GL10.GL_TEXTURE_2D, this.face4Ids[j]);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, PanoramaGeometry.face4VertexBuffers[j]);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, PanoramaGeometry.face4TexCoordBuffer);
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        }
        for (int j = 0; j < 4; j++) {
            if (!this.face5Visible[j]) {
                continue;
            }
            gl.glBindTexture(GL10.GL_TEXTURE_2D, this.face5Ids[j]);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, PanoramaGeometry.face5VertexBuffers[j]);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, PanoramaGeometry.face5TexCoordBuffer);
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        }
        for (int j = 0; j < 4; j++) {
            if (!this.face6Visible[j]) {
                continue;
            }
            gl.glBindTexture(GL10.GL_TEXTURE_2D, this.face6Ids[j]);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, PanoramaGeometry.face6VertexBuffers[j]);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, PanoramaGeometry.face6TexCoordBuffer);
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        }
        // Client state and texturing are switched off before the logo pass, which sets them up
        // again together with blending.
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glPopMatrix();
        // Depth testing is switched off so the cube geometry cannot hide the logo, and
        // source-alpha blending lets the panorama show through its transparent pixels. Depth
        // testing is switched back on afterwards, whatever its state was before draw.
        if (!this.hideLogo) {
            gl.glPushMatrix();
            gl.glShadeModel(GL10.GL_SMOOTH);
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glEnable(GL10.GL_BLEND);
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            gl.glDisable(GL10.GL_DEPTH_TEST);
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, this.logoTexture[0][0]);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, PanoramaGeometry.logoVertexBuffers[0]);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, PanoramaGeometry.logoTexCoordBuffers[0]);
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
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
