/*
 * Uploads bitmaps as OpenGL ES textures and remembers, per TextureKey, which slot of a texture-id
 * array holds each one. initialize must run first to keep the GL handle and generate ids.
 * putBitmap fills the lowest free slot, getTextureId maps a key back to a GL id, and eviction
 * frees a slot for reuse without deleting its GL texture. release deletes every id and drops the
 * handle.
 */
package unnamed;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.util.BitSet;

import javax.microedition.khronos.opengles.GL10;

public class TextureCache extends TextureCacheBase {

    /**
     * Bit n is set while slot n holds a cached bitmap; the BitSet grows past 64 on demand.
     */
    private final BitSet usedSlots = new BitSet(64);
    private int[] textureIds;
	private GL10 gl;
    private int capacity;

    public TextureCache(int capacity) {
        super(capacity);
        this.textureIds = new int[capacity];
        this.capacity = capacity;
    }

    private void onTextureUploaded(TextureKey textureKey, Bitmap bitmap, GL10 gl) {
    }

    private void deleteAllTextures() {
        if (this.textureIds != null && this.gl != null) {
			int length = this.textureIds.length;
			this.gl.glDeleteTextures(length, this.textureIds, 0);
        }
		evictAll();
        this.usedSlots.clear();
    }

	/**
	 * Grows the id array by capacity, e.g. from 16 to 32 for capacity 16, keeping existing ids in
	 * front.
	 */
	private void growTextureIds() {
        int i = 0;
		int[] generated = new int[this.capacity];
        this.gl.glGenTextures(maxSize, generated, 0);
		int[] expanded = new int[(this.textureIds.length + this.capacity)];
        int length = this.textureIds.length;
        for (int index = 0; index < length; index++) {
            expanded[index] = this.textureIds[index];
        }
		// new ids are appended after the existing ones
		while (i < this.capacity) {
			expanded[i + length] = generated[i];
			i++;
        }
        this.textureIds = expanded;
    }

    private void uploadBitmap(TextureKey textureKey, Bitmap bitmap) {
        if (get((Object) textureKey) != null) {
			throw new IllegalArgumentException("Already cached " + textureKey);
        }
		// Takes the lowest free slot; when it lies past the array, more ids are generated first.
		int nextClearBit = this.usedSlots.nextClearBit(0);
		if (nextClearBit >= this.textureIds.length) {
			growTextureIds();
        }
        GL10 gl = this.gl;
        // Without a GL handle nothing is uploaded or recorded, so the key stays uncached.
        if (gl != null) {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureIds[nextClearBit]);
			if (!this.usedSlots.get(nextClearBit)) {
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
				gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
				onTextureUploaded(textureKey, bitmap, gl);
				this.usedSlots.set(nextClearBit);
				put(textureKey, Integer.valueOf(nextClearBit));
            }
        }
    }

    /**
     * Returns 0, the GL name meaning no texture, for a key not in the cache.
     */
    public int getTextureId(TextureKey textureKey) {
		Integer num = (Integer) get((Object) textureKey);
		if (num == null) {
			return 0;
        }
		return this.textureIds[num.intValue()];
    }

    @Override
    protected void entryEvicted(Object textureKey, Object rubbishBin) {
        ejectTexture((TextureKey) textureKey, (Integer) rubbishBin);
    }

    public void initialize(GL10 gl) {
		this.gl = gl;
		this.gl.glGenTextures(maxSize, this.textureIds, 0);
    }

    public void putBitmap(TextureKey textureKey, Bitmap bitmap) {
        if (bitmap != null) {
			uploadBitmap(textureKey, bitmap);
        }
    }

    /**
     * Throws when the slot is already free, so a slot cannot be released twice.
     */
    protected void ejectTexture(TextureKey textureKey, Integer num) {
		if (this.usedSlots.get(num.intValue())) {
			this.usedSlots.clear(num.intValue());
        } else {
			throw new IllegalArgumentException("Ejecting unused texture " + num);
        }
    }

    /**
     * Textures are deleted before gl is nulled because deletion needs the handle.
     */
    public void release() {
        deleteAllTextures();
		this.gl = null;
    }
}
