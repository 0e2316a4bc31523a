/*
 * Builds, draws and hit-tests a fan of textured direction arrows using OpenGL ES 1.0
 * fixed-function calls. setData takes parallel lists of headings, street names and bearings. It
 * nudges crowded headings apart, rotates three flat quads per arrow to the result, and fetches or
 * renders a street-name texture, a translucent bank texture and a compass-label texture through
 * the shared TextureCache. draw renders bank strips, then names, then labels with depth testing
 * off, and records the label quads that pickArrow and the rectangle pickers project through a
 * Transform. highlightArrow and unhighlightArrow swap a single label texture under lock.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class ArrowOverlay {

	public String layerName = "PLArrows";

	/**
	 * Describes a fan of five triangles around vertex 0 over vertices 0 to 6; createBuffers copies
	 * it into each index buffer, while draw issues four-vertex triangle strips without indices.
	 */
	private short indices[] = {0,1,2,0,2,3,0,3,4,0,4,5,0,5,6};

	private float minX=9999999, maxX=-9999999;
	private float minY=9999999, maxY=-9999999;
	private float minZ=9999999, maxZ=-9999999;

	private final float minScale = 0.05f;
	private final float midScale = 0.78f;
	private final float maxScale = 3.8f;

	int limit = 1 << 16; // 2^16

	float alpha = 1.0f;
	float red = 0.9529f;//RGB = 243,151
	float green = 0.5921f;

	// guards swapping of the bearing textures
	protected byte[] lock = new byte[0];

	float[] colors  = {
			1f, 1f, 1f, 1f,
			1f, 1f, 1f, 1f,
			1f, 1f, 1f, 1f,
			1f, 1f, 1f, 1f,
			1f, 1f, 1f, 1f,
			1f, 1f, 1f, 1f,
			1f, 1f, 1f, 1f,
	};

	/**
	 * Twelve zero floats; draw copies them into a 64-byte direct buffer that holds sixteen floats,
	 * and the other four stay zero because direct buffers start zeroed.
	 */
	float[] zeroColors = {
			0f, 0f, 0f, 0f,
			0f, 0f, 0f, 0f,
			0f, 0f, 0f, 0f,
	};

	float specular [] = {
			1.0f, 1.0f, 1.0f, 0.000000001f,
			1.0f, 1.0f, 1.0f, 0.000000001f,
			1.0f, 1.0f, 1.0f, 0.000000001f,
			1.0f, 1.0f, 1.0f, 0.000000001f,
	};

	private final double offsetX = 0;
	private final double offsetY = 0;

	/**
	 * Same corners as texCoords with u mirrored; draw reads texCoords only.
	 */
	float[][] texCoordsTemplate = {
			{
					1f, 1f,
					1f, 0f,
					0f, 1f,
					0f, 0f,
			}
	};

	/**
	 * Pairs with the vertex order left-inner, left-outer, right-inner, right-outer used by the
	 * quads in setData. u therefore runs 0 to 1 from left to right, and v is 1 at the end nearer
	 * the origin and 0 at the far end.
	 */
	float[][] texCoords = {
			{
					0f, 1f,
					0f, 0f,
					1f, 1f,
					1f, 0f,
			}
	};

	public void setTextureCache(TextureCache textureCache) {
		this.textureCache = textureCache;
	}

	private TextureCache textureCache;
	/**
	 * One 12-float quad (four x,y,z vertices) per arrow, already rotated to that arrow's heading;
	 * draw pairs it with bearingTextures at the same index.
	 */
	private List<float[]> mainVertexSets = new ArrayList<float[]>();
	/**
	 * Filled only by draw's label pass, one quad per arrow, and read by the three pickers, so
	 * picking returns -1 until draw has run after setData.
	 */
	private List<float[]> transformedVertexSets = new ArrayList<float[]>();
	/**
	 * Street-name texture ids by arrow index; an empty list makes draw return before any GL call.
	 */
	private List<Integer> streetTextures = new ArrayList<Integer>();
	private Bitmap sourceBitmap;
	private Bitmap highlightBitmap;
	private Bitmap labelBitmap;
	private GL10 gl;
	/**
	 * Raw lists: headings and bearingAngles hold Double values and streetNames holds String
	 * values, read with casts that throw on other types.
	 */
	private List streetNames, bearingAngles, headings;
	private List<float[]> secondVertexSets = new ArrayList<float[]>();
	/**
	 * Label texture ids by arrow index; the highlight methods replace single entries in place
	 * while holding lock.
	 */
	private List<Integer> bearingTextures = new ArrayList<Integer>();
	private List<float[]> thirdVertexSets = new ArrayList<float[]>();
	/**
	 * One entry per street name, all looked up under the same cache key, so every bank strip binds
	 * the same texture.
	 */
	private List<Integer> bankTextures = new ArrayList<Integer>();
	private List<FloatBuffer> vertexBuffers = new ArrayList<FloatBuffer>();
	private List<ShortBuffer> indexBuffers = new ArrayList<ShortBuffer>();
	/**
	 * A single slot, so each highlightArrow must be followed by unhighlightArrow before another
	 * arrow is highlighted, or the first original id is overwritten.
	 */
	private int savedTexture;

	public ArrowOverlay() {
	}

	/**
	 * Plain labels use this bitmap as their background, both in renderLabel (sourceBitmap) and in
	 * renderSelectableLabel when not selected (labelBitmap).
	 */
	public void setBitmap(Bitmap b) {
		sourceBitmap = b;
		labelBitmap = b;
	}

	public void setHighlightBitmap(Bitmap b) {
		highlightBitmap = b;
	}

	public void setGlContext(GL10 gl) {
		this.gl = gl;
	}

	/**
	 * Sets the arrow data and rebuilds the arrow geometry and textures.
	 *
	 * @param headings arrow headings in degrees (Double values)
	 * @param streetNames street names shown on the arrows
	 * @param bearings bearings in degrees (Double values) used for the direction labels
	 * @param offsets not used
	 */
	public void setData(List headings, List streetNames, List bearings, List offsets) {
		// draw indexes streetTextures, bankTextures and bearingTextures by arrow index, so
		// streetNames and bearings need at least as many entries as headings.
		this.headings = headings;
		this.streetNames = streetNames;
		this.bearingAngles = bearings;
		// Receives one heading per arrow: the first unchanged, each later one possibly pushed to
		// 10 degrees past the heading it is compared with.
		List bb = new ArrayList();
		bb.clear();

		if (headings.size() > 0) {
			bb.add((Double)headings.get(0));
		}

		// Each heading is compared with its predecessor, except the last, which is compared with
		// the first to cover the wrap at 360. Comparisons use the original headings, not earlier
		// results, so [0, 5, 8] gives [0, 10, 10].
		for(int i=1;i<headings.size();i++) {
			double left = 0.0;
			double right = 0.0;
			if (i < headings.size()-1) {
				left = (Double)headings.get(i-1);
				right = (Double)headings.get(i);
			}
			else if (i == headings.size()-1) {
				left = (Double)headings.get(0);
				right = (Double)headings.get(i);
			}

			double middle = (Double)headings.get(i);

			double diff = right-left;
			// A gap under 10 moves the heading to left + 10. For [0, 5, 180], heading 5 gives diff
			// 5 and becomes 10. A heading lower than its predecessor gives a negative diff and
			// lands here too: 90 then 30 gives 30 + 10 + 60 = 100.
			if (diff < 10) {
				middle = (Double)headings.get(i)+10-diff;
			}
			else if (diff > 350) {
				middle = (Double)headings.get(i)-(10-(360-diff));
			}

			if (i > 0) bb.add(middle);
		}

		// Clearing transformedVertexSets here makes the pickers return -1 until the next draw.
		transformedVertexSets.clear();
		mainVertexSets.clear();
		thirdVertexSets.clear();
		secondVertexSets.clear();

		for (int i=0; i < bb.size(); i++) {

			// Three quads, all at y -0.4 and extending along negative z. The main quad is 0.78
			// wide from z -1.55 to -5.35, the second 0.14 wide from -0.65 to -2.35, and the third
			// 0.14 wide from -0.26 to -9.99. They are fresh arrays on each pass, so arrows never
			// share vertex storage.
			float v_arrows[] = {
					-0.39f,  -0.4f, -1.55f,
					-0.39f,  -0.4f, -5.3500004f,
					 0.39f,  -0.4f, -1.55f,
					 0.39f,  -0.4f, -5.3500004f,
			};

			float v_arrows2[] = {
					-0.07f,  -0.4f, -0.65000004f,
					-0.07f,  -0.4f, -2.35f,
					 0.07f,  -0.4f, -0.65000004f,
					 0.07f,  -0.4f, -2.35f,
			};

			float v_arrows3[] = {
					-0.07f,  -0.4f, -0.26f,
					-0.07f,  -0.4f, -9.99f,
					 0.07f,  -0.4f, -0.26f,
					 0.07f,  -0.4f, -9.99f,
			};

			// rotate each arrow

			double b = (Double)bb.get(i);

			// Only one step toward [0, 360): -30 becomes 330. Values of 360 or more pass through,
			// which the rotation handles the same way.
			if (b < 0) {
				b = 360 + b;
			}

			// Each vertex goes to MatrixUtil.rotate as a homogeneous point with w = 1 and the
			// angle in radians, and the result's x, y, z overwrite the vertex in place. offsetX is
			// added to z before rotating and removed after, then offsetY is subtracted; both are 0
			// here.
			for(int g=0;g<v_arrows.length/3;g++) {

				int ib = 2 + g * 3;
				v_arrows[ib] = (float)(v_arrows[ib] + offsetX);

				double[] inx = {
						v_arrows[g*3+0],
						v_arrows[g*3+1],
						v_arrows[g*3+2],
						1f
				};

				double vx0 = inx[0];

				double[] result = MatrixUtil.rotate( Math.toRadians(b), inx);

				v_arrows[g*3+0] = (float)result[0];
				v_arrows[g*3+1] = (float)result[1];
				v_arrows[g*3+2] = (float)result[2];

				int ib2 = 2 + g * 3;
				v_arrows[ib2] = (float)(v_arrows[ib2]-offsetX);

				int ib3 = 2 + g * 3;
				v_arrows[ib3] = (float)(v_arrows[ib3]-offsetY);

			}

			mainVertexSets.add(v_arrows);

			for(int g=0;g<v_arrows2.length/3;g++) {

				int ib = 2 + g * 3;
				v_arrows2[ib] = (float)(v_arrows2[ib] + offsetX);

				double[] inx = {
						v_arrows2[g*3+0],
						v_arrows2[g*3+1],
						v_arrows2[g*3+2],
						1f
				};

				double vx0 = inx[0];

				double[] result = MatrixUtil.rotate( Math.toRadians(b), inx);

				v_arrows2[g*3+0] = (float)result[0];
				v_arrows2[g*3+1] = (float)result[1];
				v_arrows2[g*3+2] = (float)result[2];

				int ib2 = 2 + g * 3;
				v_arrows2[ib2] = (float)(v_arrows2[ib2]-offsetX);

				int ib3 = 2 + g * 3;
				v_arrows2[ib3] = (float)(v_arrows2[ib3]-offsetY);

			}

			secondVertexSets.add(v_arrows2);

			for(int g=0;g<v_arrows3.length/3;g++) {

				int ib = 2 + g * 3;
				v_arrows3[ib] =  (float)(v_arrows3[ib] + offsetX);

				double[] inx = {
						v_arrows3[g*3+0],
						v_arrows3[g*3+1],
						v_arrows3[g*3+2],
						1f
				};

				double vx0 = inx[0];

				double[] result = MatrixUtil.rotate( Math.toRadians(b), inx);

				v_arrows3[g*3+0] = (float)result[0];
				v_arrows3[g*3+1] = (float)result[1];
				v_arrows3[g*3+2] = (float)result[2];

				int ib2 = 2 + g * 3;
				v_arrows3[ib2] = (float)(v_arrows3[ib2]-offsetX);

				int ib3 = 2 + g * 3;
				v_arrows3[ib3] = (float)(v_arrows3[ib3]-offsetY);

			}

			thirdVertexSets.add(v_arrows3);

		}

		// Geometry must exist before the texture passes, and draw does nothing until
		// addStreetTextures has filled streetTextures.
		createBuffers();
		addStreetTextures();
		addBearingTextures();

	}

	/**
	 * Builds one native-order direct vertex buffer and one index buffer per entry of
	 * transformedVertexSets. Native order matters because GL reads the raw bytes.
	 */
	private void createBuffers() {

		vertexBuffers.clear();
		indexBuffers.clear();
		// A float has 4 bytes so we allocate for each coordinate 4 bytes
		for(int i=0; i<transformedVertexSets.size();i++) {

			ByteBuffer vertexByteBuffer = ByteBuffer.allocateDirect(transformedVertexSets.get(i).length * 4);
			vertexByteBuffer.order(ByteOrder.nativeOrder());
			FloatBuffer vertexBuffer = vertexByteBuffer.asFloatBuffer();

			ByteBuffer indexByteBuffer = ByteBuffer.allocateDirect(indices.length * 2);
			indexByteBuffer.order(ByteOrder.nativeOrder());

			ShortBuffer iBuffer = indexByteBuffer.asShortBuffer();

			vertexBuffer.put(transformedVertexSets.get(i));
			iBuffer.put(indices);

			vertexBuffer.position(0);
			iBuffer.position(0);

			vertexBuffers.add(vertexBuffer);
			indexBuffers.add(iBuffer);

		}

	}

	/**
	 * Requests every street-name, label and bank key from the cache and discards the results. It
	 * then empties the vertex sets and all three texture lists, so draw returns at its first check
	 * until setData runs again. It needs a cache set and bearingAngles at least as long as
	 * streetNames.
	 */
	public void loadTextures() {

		if (gl != null && streetNames != null) {

			mainVertexSets.clear();
			secondVertexSets.clear();
			thirdVertexSets.clear();
			bearingTextures.clear();
			// request the street name textures
			for (int i = 0; i < streetNames.size(); i++) {
				String name = (String) streetNames.get(i);
				
				TextureKey textureKey2 = new TextureKey(name);
				textureCache.get(textureKey2);

			}
			for (int i = 0; i < streetNames.size(); i++) {
				String label = bearingToLabel((Double) bearingAngles.get(i));
				TextureKey textureKey = new TextureKey(label);
				textureCache.get(textureKey);
				TextureKey textureKey2 = new TextureKey("streetview_arrow_bank");
				textureCache.get(textureKey2);

			}

			this.streetTextures.clear();
			this.bankTextures.clear();

		}

	}

	private void addBearingTextures() {

		// A bitmap is rendered for every bearing even when its key is already cached; bearings
		// with the same label share one key and so one texture id.
		if (bearingAngles != null && textureCache != null) {

			this.bearingTextures.clear();

			for (int i = 0; i < bearingAngles.size(); i++) {
				
				String label = bearingToLabel((Double) bearingAngles.get(i));
				Bitmap b = renderLabel(label);

				TextureKey textureKey = new TextureKey(label);
				if (textureCache.get(textureKey) == null) {
					textureCache.putBitmap(textureKey, b);
				}
				this.bearingTextures.add(textureCache.getTextureId(textureKey));

			}

		}

	}

	private void addStreetTextures() {

		// Duplicate street names share one cache key and texture id; a missing cache leaves both
		// lists unchanged.
		if (streetNames != null && textureCache != null) {

			this.streetTextures.clear();
			this.bankTextures.clear();

			// one texture per street name
			for (int i = 0; i < streetNames.size(); i++) {
				String name = (String) streetNames.get(i);
				Bitmap b = renderTextBitmap(name);

				TextureKey textureKey = new TextureKey(name);
				if (textureCache.get(textureKey) == null) {
					textureCache.putBitmap(textureKey, b);
				}
				this.streetTextures.add(textureCache
						.getTextureId(textureKey));

			}

			// The bank bitmap is rendered once per name, but it is stored only on the first miss
			// for the shared key.
			for (int i = 0; i < streetNames.size(); i++) {
				Bitmap b = createBankBitmap();

				TextureKey textureKey = new TextureKey("streetview_arrow_bank");
				if (textureCache.get(textureKey) == null) {
					textureCache.putBitmap(textureKey, b);
				}
				this.bankTextures.add(textureCache
						.getTextureId(textureKey));

			}

		}

	}

	/**
	 * Renders the label over highlightBitmap, caches it under the label plus "_f" on first use,
	 * and swaps its id into slot i, keeping the old id in savedTexture.
	 */
	public void highlightArrow(int i) {
		if (i < bearingTextures.size()) {

			synchronized (lock) {

				String label = bearingToLabel((Double) bearingAngles.get(i));

				Bitmap b = renderSelectableLabel(label, true);

				// only cache the highlighted label if not already in cache
				TextureKey textureKey2 = new TextureKey(label + "_f");
				if (textureCache.get(textureKey2) == null) {
					textureCache.putBitmap(textureKey2, b);
				}

				savedTexture = bearingTextures.get(i);
				bearingTextures.remove(i);
				bearingTextures.add(i, textureCache
						.getTextureId(textureKey2));

			}

		}
	}

	/**
	 * Puts savedTexture back into slot i; it restores the right id only when i is the slot last
	 * highlighted.
	 */
	public void unhighlightArrow(int i) {
		if (i < bearingTextures.size()) {

			synchronized (lock) {
				bearingTextures.remove(i);
				bearingTextures.add(i, savedTexture);
			}

		}
	}

	/**
	 * A and B only feed the shift terms below; the three passes then draw bank strips, street
	 * names and bearing labels for each arrow.
	 */
	public void draw(GL10 gl, double A, double B) {

		int mode = Constants.mode;

		double shift = 0.0;

		// Every shift term has a zero factor, so xshift, yshift and zshift stay 0 for any A and B,
		// and each quad is drawn where setData placed it. The branches only choose the
		// trigonometric form for each quadrant of A.
		double yshift = 0 * Math.sin(2 * Math.PI * B / 360);
		double xshift = 0.0;
		double zshift = 0.0;

		double temp = 2 * Math.PI * A / 360.0;

		if (A < -90 && A >= -180) {
			zshift = -0.0 * Math.sin((-temp) + 2*Math.PI/4);
			xshift = 0 * Math.cos((-temp) + 2*Math.PI/4);
		}
		else if (A < 0 && A >= -90) {
			xshift = -0.0 * Math.sin(-temp);
			zshift = -0.0 * Math.cos(-temp);
		}
		else if (A < 90 && A >= 0) {
			xshift = 0 * Math.sin(temp);
			zshift = -0.0 * Math.cos(temp);
		}
		else if (A <= 180 && A >= 90) {
			zshift = 0 * Math.sin(temp - 2*Math.PI/4);
			xshift = 0 * Math.cos(temp - 2*Math.PI/4);
		}

		zshift +=   shift;

		// Returning before glPushMatrix keeps the matrix stack balanced when there is nothing to
		// draw.
		if (streetTextures.size() == 0) {
			return;
		}

		//----------------------bank strips
		gl.glPushMatrix();

		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// With depth testing off, draw order decides overlap, so later passes paint over earlier
		// ones: labels over names over bank strips.
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		FloatBuffer textureBuffer = BufferUtil.toFloatBuffer(texCoords[0]);

		for(int i=0; i<thirdVertexSets.size(); i++) {

			float[] v_transformed = {
					0f, 0f, 0f,
					0f, 0f, 0f,
					0f, 0f, 0f,
					0f, 0f, 0f,
			};

			float[] vertices = {
					0f, 0f, 0f,
					0f, 0f, 0f,
					0f, 0f, 0f,
					0f, 0f, 0f,
			};

			float[] source = thirdVertexSets.get(i);

			// Copies each source vertex plus the shift into a fresh array, leaving the stored quad
			// untouched.
			for(int g=0;g<vertices.length/3;g++) {

				vertices[g*3+0] = (float)xshift + source[g*3+0];
				vertices[g*3+1] = (float)yshift + source[g*3+1];
				vertices[g*3+2] = (float)(zshift) + source[g*3+2];

			}

			// a float has 4 bytes so we allocate for each coordinate 4 bytes
			ByteBuffer vertexByteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
			vertexByteBuffer.order(ByteOrder.nativeOrder());

			// allocates the memory from the byte buffer
			FloatBuffer vertexBuffer = vertexByteBuffer.asFloatBuffer();

			// fill the vertexBuffer with the vertices
			vertexBuffer.put(vertices);

			// set the cursor position to the beginning of the buffer
			vertexBuffer.position(0);

			ByteBuffer cByteBuffer = ByteBuffer.allocateDirect(64);
			cByteBuffer.order(ByteOrder.nativeOrder());
			FloatBuffer colorBuffer = cByteBuffer.asFloatBuffer();
			colorBuffer.put(zeroColors);
			colorBuffer.position(0);
			// Only sets a pointer; this pass never enables GL_COLOR_ARRAY.
			gl.glColorPointer(4, GL10.GL_FIXED, 0, colorBuffer);

			// Indexed by arrow number, so bankTextures needs at least as many entries as
			// thirdVertexSets.
			gl.glBindTexture(GL10.GL_TEXTURE_2D, bankTextures.get(i));
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);

			// As a strip, vertices 0,1,2 and 1,2,3 form two triangles that cover the whole quad.
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		}

		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_BLEND);
		// Depth testing is turned back on so that drawing after this pass sees it enabled.
		gl.glEnable(GL10.GL_DEPTH_TEST);

		gl.glPopMatrix();

		if (streetTextures.size() == 0) {
			return;
		}

		//----------------------street name labels
		gl.glPushMatrix();

		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		FloatBuffer textureBuffer2 = BufferUtil.toFloatBuffer(texCoords[0]);

		for(int i=0; i<secondVertexSets.size(); i++) {

			float[] v_transformed = {
					0f, 0f, 0f,
					0f, 0f, 0f,
					0f, 0f, 0f,
					0f, 0f, 0f,
			};

			float[] vertices = {
					0f, 0f, 0f,
					0f, 0f, 0f,
					0f, 0f, 0f,
					0f, 0f, 0f,
			};

			float[] source = secondVertexSets.get(i);

			for(int g=0;g<vertices.length/3;g++) {

				vertices[g*3+0] = (float)xshift + source[g*3+0];
				vertices[g*3+1] = (float)yshift + source[g*3+1];
				vertices[g*3+2] = (float)(zshift) + source[g*3+2];

			}

			// a float has 4 bytes so we allocate for each coordinate 4 bytes
			ByteBuffer vertexByteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
			vertexByteBuffer.order(ByteOrder.nativeOrder());

			// allocates the memory from the byte buffer
			FloatBuffer vertexBuffer = vertexByteBuffer.asFloatBuffer();

			// fill the vertexBuffer with the vertices
			vertexBuffer.put(vertices);

			// set the cursor position to the beginning of the buffer
			vertexBuffer.position(0);

			ByteBuffer cByteBuffer = ByteBuffer.allocateDirect(64);
			cByteBuffer.order(ByteOrder.nativeOrder());
			FloatBuffer colorBuffer = cByteBuffer.asFloatBuffer();
			colorBuffer.put(zeroColors);
			colorBuffer.position(0);

			gl.glBindTexture(GL10.GL_TEXTURE_2D, streetTextures.get(i));
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer2);

			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		}

		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_BLEND);
		gl.glEnable(GL10.GL_DEPTH_TEST);

		gl.glPopMatrix();

		//----------------------bearing labels (also kept for picking)
		gl.glPushMatrix();

		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		FloatBuffer textureBuffer4 = BufferUtil.toFloatBuffer(texCoords[0]);

		// Rebuilt every frame so that picking always tests the quads as last drawn.
		transformedVertexSets.clear();

		for(int i=0; i<mainVertexSets.size(); i++) {


			float[] v_transformed = {
					0f, 0f, 0f,
					0f, 0f, 0f,
					0f, 0f, 0f,
					0f, 0f, 0f,
			};

			float[] vertices = {
					0f, 0f, 0f,
					0f, 0f, 0f,
					0f, 0f, 0f,
					0f, 0f, 0f,
			};

			float[] source = mainVertexSets.get(i);

			for(int g=0;g<vertices.length/3;g++) {

				vertices[g*3+0] = (float)xshift + source[g*3+0];
				vertices[g*3+1] = (float)yshift + source[g*3+1];
				vertices[g*3+2] = (float)(zshift) + source[g*3+2];

			}

			// The same array is uploaded below, so the pickers see exactly the drawn coordinates.
			transformedVertexSets.add(vertices);

			// a float has 4 bytes so we allocate for each coordinate 4 bytes
			ByteBuffer vertexByteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
			vertexByteBuffer.order(ByteOrder.nativeOrder());

			// allocates the memory from the byte buffer
			FloatBuffer vertexBuffer = vertexByteBuffer.asFloatBuffer();

			// fill the vertexBuffer with the vertices
			vertexBuffer.put(vertices);

			// set the cursor position to the beginning of the buffer
			vertexBuffer.position(0);

			gl.glBindTexture(GL10.GL_TEXTURE_2D, bearingTextures.get(i));
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer4);

			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		}

		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_BLEND);
		gl.glEnable(GL10.GL_DEPTH_TEST);

		gl.glPopMatrix();

	}

	/**
	 * Returns the index of the visible arrow nearest to the point whose
	 * screen bounds contain it, or -1 if there is none.
	 *
	 * @param x screen x
	 * @param y screen y
	 * @param t projection to screen coordinates
	 * @return arrow index or -1
	 */
	public int pickArrow(float x, float y, Transform t) {

		// Starts above any reachable rounded distance, so the first arrow that qualifies always
		// wins.
		int index = -1;
		int distance = 999999;

		for(int i=0; i< transformedVertexSets.size(); i++) {

			// transform all the points
			float[] v = transformedVertexSets.get(i);

			float minx = 999999, maxx = -99999;
			float miny = 999999, maxy = -99999;

			boolean show = false;
			boolean showInsides = false;

			// The pass works vertex by vertex. A third output component (point[6]) below 1 sets
			// show, and a negative screen x or y clears it. The last vertex that triggers either
			// test decides the result, and clearing wins within one vertex.
			for(int j=0; j < v.length/3; j++) {

				// input in [0..3], projected output in [4..7]
				float[] point = new float[8];
				point[0] = v[j*3+0];
				point[1] = v[j*3+1];
				point[2] = v[j*3+2];
				point[3] = 1f;
				t.transform(point, 0, point, 4);

				// image coordinates
				float xx = point[4];
				float yy = point[5];

				if (point[6] < 1f) show = true;

				if (xx < 0 || yy < 0) {
					show = false;
				}

				if (xx < minx) {
					minx = xx;
				}
				if (xx > maxx) {
					maxx = xx;
				}

				if (yy < miny) {
					miny = yy;
				}
				if (yy > maxy) {
					maxy = yy;
				}

			}

			// Strict comparisons mean a point exactly on the box edge does not count.
			if (x > minx && x < maxx && y > miny && y < maxy) {
				showInsides = true;
			}

			if (show) {

				if (showInsides) {

					// The distance is measured to the box centre after truncation to ints. A box
					// spanning x 100 to 200 and y 50 to 150 with a tap at (160, 100) gives centre
					// (150, 100) and distance 10.
					int midx = (int)((minx+maxx) / 2f);
					int midy = (int)((miny+maxy) / 2f);

					int distance2 = (int)Math.sqrt((x-midx)*(x-midx)+(y-midy)*(y-midy));

					// Strict less-than keeps the lower index when two arrows tie.
					if (distance2 < distance) {
						distance = distance2;
						index = i;
					}

				}

			}

		}

		return index;

	}

	/**
	 * Like pickArrow, but it accepts any arrow whose projected box overlaps the rectangle, and
	 * measures distance from the rectangle's centre; it assumes x <= x2 and y <= y2.
	 */
	public int pickArrowInRect(float x, float y, float x2, float y2, Transform t) {

		float centerx = (x+x2)/2;
		float centery = (y+y2)/2;

		int index = -1;
		int distance = 999999;

		for(int i=0; i< transformedVertexSets.size(); i++) {

			// transform all the points
			float[] v = transformedVertexSets.get(i);

			float minx = 999999f, maxx = -99999f;
			float miny = 999999f, maxy = -99999f;

			boolean show = false;

			for(int j=0; j < v.length/3; j++) {

				// input in [0..3], projected output in [4..7]
				float[] point = new float[8];
				point[0] = v[j*3+0];
				point[1] = v[j*3+1];
				point[2] = v[j*3+2];
				point[3] = 1f;
				t.transform(point, 0, point, 4);

				// image coordinates
				float xx = point[4];
				float yy = point[5];

				if (point[6] < 1f) show = true;

				if (xx < 0 || yy < 0) {
					show = false;
				}

				if (xx < minx) {
					minx = xx;
				}
				if (xx > maxx) {
					maxx = xx;
				}

				if (yy < miny) {
					miny = yy;
				}
				if (yy > maxy) {
					maxy = yy;
				}

			}

			// the arrow bounds must overlap the rect
			if (minx > x2 || maxx < x || miny > y2 || maxy < y) {
				show = false;
			}

			if (show) {

				int midx = (int)((minx+maxx) / 2f);
				int midy = (int)((miny+maxy) / 2f);

				int distance2 = (int)Math.sqrt((centerx-midx)*(centerx-midx)+(centery-midy)*(centery-midy));

				if (distance2 < distance) {
					distance = distance2;
					index = i;
				}

			}

		}

		return index;

	}

	/**
	 * The mirror of pickArrowInRect: a vertex with point[6] of 1 or more sets show, and the whole
	 * projected box must lie within the rectangle rather than just overlap it.
	 */
	public int pickArrowInRectBack(float x, float y, float x2, float y2, Transform t) {

		float centerx = (x+x2)/2;
		float centery = (y+y2)/2;

		int index = -1;
		int distance = 999999;

		for(int i=0; i< transformedVertexSets.size(); i++) {

			// transform all the points
			float[] v = transformedVertexSets.get(i);

			float minx = 999999f, maxx = -99999f;
			float miny = 999999f, maxy = -99999f;

			boolean show = false;

			for(int j=0; j < v.length/3; j++) {

				// input in [0..3], projected output in [4..7]
				float[] point = new float[8];
				point[0] = v[j*3+0];
				point[1] = v[j*3+1];
				point[2] = v[j*3+2];
				point[3] = 1f;
				t.transform(point, 0, point, 4);

				// image coordinates
				float xx = point[4];
				float yy = point[5];

				if (point[6] >= 1f) show = true;

				if (xx < 0 || yy < 0) {
					show = false;
				}

				if (xx < minx) {
					minx = xx;
				}
				if (xx > maxx) {
					maxx = xx;
				}

				if (yy < miny) {
					miny = yy;
				}
				if (yy > maxy) {
					maxy = yy;
				}

			}

			// the arrow bounds must lie inside the rect
			if (maxx > x2 || minx < x || maxy > y2 || miny < y) {
				show = false;
			}

			if (show) {

				int midx = (int)((minx+maxx) / 2f);
				int midy = (int)((miny+maxy) / 2f);

				int distance2 = (int)Math.sqrt((centerx-midx)*(centerx-midx)+(centery-midy)*(centery-midy));

				if (distance2 < distance) {
					distance = distance2;
					index = i;
				}

			}

		}

		return index;

	}

	private String bearingToLabel(double bearing) {

		// One step only: -30 becomes 330, but -400 becomes -40, matches no branch and keeps the
		// default label.
		if (bearing < 0) {
			bearing = 360.0 + bearing;
		}

		else if (bearing > 360.0) {
			bearing = bearing - 360.0;
		}

		// Branch order decides boundaries. 3 is within 5 of 0 and gives the north label before the
		// NE range is tried; 84 gives NE; 85.1 is 4.9 from 90 and gives east; 95 is exactly 5 away
		// and gives SE. Cardinal labels are one character and diagonals two, which the renderers'
		// length branches rely on.
		String label = "北";

		// north
		if (Math.abs(bearing-0.0) <5) {
			label = "北";
		}
		// NE
		else if (bearing > 0 && bearing < 85.1) {
			label = "东北";
		}
		// EAST
		else if (Math.abs(bearing-90.0) <5) {
			label = "东";
		}
		// SE
		else if (bearing > 90 && bearing < 175.1) {
			label = "东南";
		}
		// SOUTH
		else if (Math.abs(bearing-180.0) <5) {
			label = "南";
		}
		// SW
		else if (bearing > 180 && bearing < 265.1) {
			label = "西南";
		}
		// WEST
		else if (Math.abs(bearing-270.0) <5) {
			label = "西";
		}
		// NW
		else if (bearing > 270 && bearing < 355.1) {
			label = "西北";
		}
		// NORTH
		else if (Math.abs(bearing-360.0) <5) {
			label = "北";
		}

		return label;

	}

	private Bitmap renderSelectableLabel(String bearingString, boolean selected) {

		int cx = 20, cy = 40;

		int c_width = 128, c_height = 128;

		int textSize = 20;
		// cy is computed before textSize and c_height change, so it uses 128/2 + 20 = 84 while the
		// text is drawn at size 40.
		if (bearingString.length() == 1) {
			cy = c_height/2 + textSize;
			textSize = 40;
			cx = 44;
			c_width = 40;
			c_height = 40;
		}
		else if (bearingString.length() == 2) {
			// The compound assignment narrows 20 × 1.7 to 34; then cx = (128 - 68) / 2 = 30 and cy
			// = (128 - 34) / 2 + 34 = 81.
			textSize *= 1.7f;
			cx = (c_width - textSize*2)/2;
			cy = (c_height-textSize)/2 + textSize;
			c_width = 40;
			c_height = 20;
		}
		else {
			c_width = 50;
			c_height = 50;
		}

		c_width = nextPowerOfTwo(c_width);
		c_height = nextPowerOfTwo(c_height);

		// Clear the drawing surface
		Bitmap image = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
		// The bitmap is fixed at 128 by 128, whatever c_width and c_height end up as.
		Canvas c = new Canvas(image);

		if (selected) {
			c.drawBitmap(highlightBitmap, 0, 0,null);
		}
		else {
			c.drawBitmap(labelBitmap, 0, 0,null);
		}

		// In the default blend mode, an all-transparent fill leaves the background bitmap
		// unchanged.
		c.drawARGB(0, 0, 0, 0);

		// Set the text style
		Paint painter = new Paint();
		Typeface chinese = Typeface.create("宋体", Typeface.BOLD);
		painter.setColor(Color.BLACK);
		painter.setTypeface(chinese);
		painter.setTextSize(textSize);

		// cy is the text baseline, so glyphs extend above it.
		c.drawText(bearingString, cx, cy, painter);

		c.save(Canvas.ALL_SAVE_FLAG);

		// Restore to default state:
		c.restore();

		return image;

	}

	/**
	 * Same layout as renderSelectableLabel with selected false, drawn over sourceBitmap.
	 */
	private Bitmap renderLabel(String bearingString) {

		int cx = 20, cy = 40;

		int c_width = 128, c_height = 128;

		int textSize = 20;
		if (bearingString.length() == 1) {
			cy = c_height/2 + textSize;
			textSize = 40;
			cx = 44;
			c_width = 40;
			c_height = 40;
		}
		else if (bearingString.length() == 2) {
			textSize *= 1.7f;
			cx = (c_width - textSize*2)/2;
			cy = (c_height-textSize)/2 + textSize;
			c_width = 40;
			c_height = 20;
		}
		else {
			c_width = 50;
			c_height = 50;
		}

		c_width = nextPowerOfTwo(c_width);
		c_height = nextPowerOfTwo(c_height);

		// Clear the drawing surface
		Bitmap image = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(image);

		c.drawBitmap(sourceBitmap, 0, 0,null);

		c.drawARGB(0, 0, 0, 0);

		// Set the text style
		Paint painter = new Paint();
		Typeface chinese = Typeface.create("宋体", Typeface.BOLD);
		painter.setColor(Color.BLACK);
		painter.setTypeface(chinese);
		painter.setTextSize(textSize);

		c.drawText(bearingString, cx, cy, painter);

		c.save(Canvas.ALL_SAVE_FLAG);

		// Restore to default state:
		c.restore();

		return image;

	}

	private Bitmap renderTextBitmap ( String text ) {

		if (text == null) {
			text = " ";
		}

		// one character per line
		int numlines = text.length();

		Bitmap textBitmap = null;

		// Set the text style
		TextPaint painter = new TextPaint();
		Typeface chinese = Typeface.create("宋体", Typeface.BOLD);
		painter.setColor(Color.WHITE);
		painter.setTypeface(chinese);

		painter.setTextSize(64);
		painter.setAlpha(234);
		painter.setAntiAlias(true);

		String testText = "大";
		int textWidth = (int) painter.measureText(testText, 0, testText.length());

		Paint.FontMetrics fm = painter.getFontMetrics();
		// The line height runs from the font's top to its descent, plus 2 pixels.
		int textHeight = (int) Math.ceil(fm.descent - fm.top) + 2;

		int boxheight = (textHeight) * (numlines);

		// Width is fixed at 64, one 64-pixel glyph wide, so the StaticLayout wraps to about one
		// character per line.
		int realwidth = 64, realheight = boxheight;

		realwidth = nextPowerOfTwo(realwidth);
		realheight = nextPowerOfTwo(realheight);

		// spread the spare height over the lines as extra line spacing
		float factor = (float)(realheight-boxheight)/numlines/textHeight;

		// Spare height is shared out as extra line spacing, capped at 0.2. For an empty string,
		// numlines is 0, the float division gives infinity, the cap brings it to 0.2, and the
		// bitmap is 64 by 2.
		if (factor > 0.20) {
			factor = 0.20f;
		}

		float padding = factor;

		// space left above the spaced-out text
		int textBoxHeight = (int)(realheight - (textHeight) * (numlines) * (1f + padding));
		// With textHeight 80 and two characters: boxheight 160 rounds up to 256, factor 0.6 is
		// capped to 0.2, textBoxHeight = 256 - 192 = 64, and spacer = 12.
		int spacer = (int)(textBoxHeight * 0.20f);

		int extraSpacerLimit = 60;
		if (spacer > extraSpacerLimit) {
			spacer = extraSpacerLimit;
		}

		// Continuing that example, the text starts 76 pixels down, so spare height lies mostly
		// above it.
		int starter = textBoxHeight + spacer;

		// Clear the drawing surface
		textBitmap = Bitmap.createBitmap(realwidth, realheight, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(textBitmap);

		c.drawARGB(0, 255, 255, 255);

		StaticLayout layout = new StaticLayout(text, painter, (int) realwidth,
				Layout.Alignment.ALIGN_NORMAL, 1f + padding, 0,
				true);
		// Centres a 64-wide column; with realwidth 64 the x offset is 0.
		c.translate((realwidth-64)/2, starter);
		layout.draw(c);

		c.save(Canvas.ALL_SAVE_FLAG);

		// Restore to default state:
		c.restore();

		return textBitmap;

	}

	/**
	 * A 32 by 32 square of one translucent near-white colour (alpha 89) used for every bank strip.
	 */
	private Bitmap createBankBitmap() {

		int c_width = 32, c_height = 32;

		// Clear the drawing surface
		Bitmap image = Bitmap.createBitmap(c_width, c_height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(image);
		c.drawARGB(89, 245, 255, 250);

		c.save(Canvas.ALL_SAVE_FLAG);

		// Restore to default state:
		c.restore();

		return image;

	}

	private boolean isPowerOfTwo(int x) {
		// Subtracting 1 flips the lowest set bit and everything below it, so the AND is zero only
		// for a single set bit. Integer.MIN_VALUE also passes, through its sign bit.
		return x != 0 && (x & (x - 1)) == 0;
	}

	/**
	 * Returns the input when it is already a power of two, otherwise the smallest 2^i with i >= 1
	 * that reaches it: 40 gives 64, 20 gives 32, 0 and negatives give 2. Inputs above 2^30 give
	 * Integer.MAX_VALUE through the narrowing cast.
	 */
	private int nextPowerOfTwo(int input) {

		if (isPowerOfTwo(input)) {
			return input;
		}

		int i = 0;

		while(true) {
			i++;
			if (Math.pow(2, i) >= input) {
				return (int)Math.pow(2, i);
			}
		}

	}

}
