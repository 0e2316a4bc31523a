/*
 * Builds and draws a textured ground path through an ordered chain of panorama camera items with
 * OpenGL ES 1.0. buildRoute turns each consecutive pair into a flat route quad and an arrow quad,
 * rotates them by bearing against the view heading, and places them in world X-Z. At turns it also
 * adds a border quad that fills the joint. It writes corner positions back onto the items so the
 * next segment can attach to them. draw renders the stored buffers with two textures that
 * loadTextures gets from the shared cache.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class RouteOverlay
{
	 private GL10 gl;

		private TextureCache textureCache;

		private Bitmap routeBitmap;
		private Bitmap arrowBitmap;

		public RouteOverlay()
		{

		}

		/**
		 * The one bitmap serves as the arrow texture, which is uploaded only while arrowTextureId
		 * is -1. It must therefore be set before the first buildRoute, or again after release.
		 */
		public void setBitmap(Bitmap routeBitmap)
		{
			this.arrowBitmap = routeBitmap;
			this.routeBitmap = routeBitmap;

		}

		public void setGl(GL10 gl)
		{
			this.gl = gl;
		}

		/**
		 * Must be set before buildRoute, which ends in loadTextures and dereferences the cache
		 * whenever a texture id is still -1.
		 */
		public void setTextureCache(TextureCache cache)
		{
			this.textureCache = cache;
		}

		private RouteCallback listener;

		public void setListener(RouteCallback listener)
		{
			this.listener = listener;
		}

		public String tag = "PLArrows";

		private short[] indexMap = new short[] { 0, 1, 2,	0, 2, 3, 0, 3,  4,  0,  4, 5,  0, 5,  6 };

		private float minX = 9.999999E06F;
		private float maxX = -9.999999E06F;
		private float minY = 9.999999E06F;
		private float maxY = -9.999999E06F;
		private float minZ = 9.999999E06F;
		private float maxZ = -9.999999E06F;

	/**
	 * Each non-skipped pair i, i+1 adds one route buffer and one arrow buffer at matching indices,
	 * plus possibly one border buffer. Pairs whose origins differ by under 1e-5 in both
	 * coordinates are skipped. Corner positions are written into the items through setFarDistance,
	 * setTilt, setRoll, setPitch, setWidth and setPan, and the next iteration reads them back, so
	 * the list order matters.
	 */
	public void buildRoute(List items,
			double heading) {
		// clearBuffers does nothing without a GL context, so the three geometry lists are also
		// emptied directly below; a rebuild then never appends to earlier segments.
		this.clearBuffers();
		this.vertexBuffers.clear();
		this.borderBuffers.clear();
		this.arrowBuffers.clear();
		double maxDist = 9999999;
		int count = items.size();
		for (int i = 0; i < count - 1; i++) {
			PanoramaCamera2 start = (PanoramaCamera2) items.get(i);
			PanoramaCamera2 end = (PanoramaCamera2) items.get(i + 1);
			float startX = start.getCameraX();
			float startY = start.getCameraY();
			float startZ = start.getCameraZ();
			float endX = end.getCameraX();
			float endY = end.getCameraY();
			float endZ = end.getCameraZ();
			double startLat = start.getOriginX();
			double startLong = start.getOriginY();
			double endLat = end.getOriginX();
			double endLong = end.getOriginY();
			if ((Math.abs(startLat - endLat) < 1.00E-005D)
					&& (Math.abs(startLong - endLong) < 1.00E-005D)) {
				continue;
			}
			// Length on the horizontal plane only: every quad vertex uses the start camera's Y, so
			// the Y difference is ignored.
			double dist = Math.sqrt(Math.pow(startX - endX, 2.0D)
					+ Math.pow(startZ - endZ, 2.0D));
			float halfWidth = 1.495F;
			// Four vertices in triangle-strip order (near-left, far-left, near-right, far-right)
			// run along negative Z from 0 to -dist, 2.99 wide; draw renders exactly these 4 strip
			// vertices.
			float[] route = { -halfWidth, startY, 0.0F, -halfWidth, startY,
					(float) (0.0D - dist), halfWidth, startY, 0.0F, halfWidth,
					startY, (float) (0.0D - dist) };
			float[] border = { 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
					0.0F, 0.0F, 0.0F, 0.0F };
			float[] arrow = { -halfWidth, startY, 0.0F, -halfWidth, startY,
					(float) (0.0D - dist), halfWidth, startY, 0.0F, halfWidth,
					startY, (float) (0.0D - dist) };

			double bearing = BearingCalculator.calculateBearing(startLat,
					startLong, endLat, endLong);

			double prevBearing = 0.0D;
			if (i > 0) {
				PanoramaCamera2 prev = (PanoramaCamera2) items.get(i - 1);
				prevBearing = BearingCalculator.calculateBearing(
						prev.getOriginX(), prev.getOriginY(), startLat,
						startLong);
			}
			// turn relative to the previous segment
			double routeBearing = bearing - prevBearing;

			double rotate = bearing - heading;

			// One wrap step is applied to each angle. For example, a bearing of 30 with a previous
			// bearing of 90 gives -60, which is stored as 300 and falls in the (180, 360) band
			// used below. On the first segment, prevBearing is 0, so routeBearing is the raw
			// bearing.
			if (routeBearing < 0.0D) {
				routeBearing += 360.0D;
			} else if (routeBearing > 360.0D) {
				routeBearing -= 360.0D;
			}
			if (rotate < 0.0D) {
				rotate += 360.0D;
			} else if (rotate > 360.0D) {
				rotate -= 360.0D;
			}
			if (end.getDistance() < maxDist) {
				maxDist = end.getDistance();
			}
			// Segments longer than 15 get a fixed 10-unit arrow from z -5 to -15, near the start.
			// Shorter segments keep an arrow as long as the route quad.
			if (dist > 15.0D) {
				float f = (float) ((dist - 10.0D) / 15.0D);
				float arrowDist = 5.0F;
				arrow = new float[] { -halfWidth, startY, -arrowDist,
						-halfWidth, startY, -arrowDist - 10.0F, halfWidth,
						startY, -arrowDist, halfWidth, startY,
						-arrowDist - 10.0F };
			}

			// Both quads are rotated by the same angle while still in local coordinates, each
			// vertex passed as a homogeneous point with w = 1; they share a vertex count, so one
			// loop serves both.
			for (int vertex = 0; vertex < route.length / 3; vertex++) {
				double[] vert = { route[(vertex * 3 + 0)],
						route[(vertex * 3 + 1)], route[(vertex * 3 + 2)], 1.0D };

				double[] rotatedPoint = MatrixUtil.rotatePoint(Math.toRadians(rotate),
						vert);
				route[(vertex * 3 + 0)] = ((float) rotatedPoint[0]);
				route[(vertex * 3 + 1)] = ((float) rotatedPoint[1]);
				route[(vertex * 3 + 2)] = ((float) rotatedPoint[2]);

				double[] vert2 = { arrow[(vertex * 3 + 0)],
						arrow[(vertex * 3 + 1)], arrow[(vertex * 3 + 2)], 1.0D };

				double[] rotatedPoint2 = MatrixUtil.rotatePoint(Math.toRadians(rotate),
						vert2);
				arrow[(vertex * 3 + 0)] = ((float) rotatedPoint2[0]);
				arrow[(vertex * 3 + 1)] = ((float) rotatedPoint2[1]);
				arrow[(vertex * 3 + 2)] = ((float) rotatedPoint2[2]);
			}

			// Chooses which near corner lands on a corner stored by the previous segment. For a
			// turn in (180, 360), the near-left corner (route[0], route[2]) meets
			// farDistance/roll; otherwise the near-right corner (route[6], route[8]) meets
			// pitch/pan.
			float initX = 0.0F;
			float initZ = 0.0F;
			if ((routeBearing > 180.0D) && (routeBearing < 360.0D)) {
				initX = route[0] - start.getFarDistance() + startX;
				initZ = route[2] - start.getRoll() + startZ;
			} else {
				initX = route[6] - start.getPitch() + startX;
				initZ = route[8] - start.getPan() + startZ;
			}
			// The startX terms cancel, so every vertex moves by the stored corner minus the chosen
			// corner. For example, route[0] = -1.4, farDistance = 10 and startX = 5 give initX =
			// -6.4, so the new route[0] is -1.4 + 6.4 + 5 = 10.
			for (int vertex = 0; vertex < route.length / 3; vertex++) {
				if (i <= 0)
					continue;
				if ((routeBearing > 180.0D) && (routeBearing < 360.0D)) {
					route[(vertex * 3 + 0)] -= initX;
					route[(vertex * 3 + 2)] -= initZ;

					route[(vertex * 3 + 0)] += startX;
					route[(vertex * 3 + 2)] += startZ;

					arrow[(vertex * 3 + 0)] -= initX;
					arrow[(vertex * 3 + 2)] -= initZ;

					arrow[(vertex * 3 + 0)] += startX;
					arrow[(vertex * 3 + 2)] += startZ;

					continue;
				}

				route[(vertex * 3 + 0)] -= initX;
				route[(vertex * 3 + 2)] -= initZ;

				route[(vertex * 3 + 0)] += startX;
				route[(vertex * 3 + 2)] += startZ;

				arrow[(vertex * 3 + 0)] -= initX;
				arrow[(vertex * 3 + 2)] -= initZ;

				arrow[(vertex * 3 + 0)] += startX;
				arrow[(vertex * 3 + 2)] += startZ;
			}

			// The first segment has no stored corner to join, so it is only translated to the
			// start camera's X and Z.
			for (int vertex = 0; vertex < route.length / 3; vertex++) {
				if (i == 0) {
					route[(vertex * 3 + 0)] += startX;
					route[(vertex * 3 + 2)] += startZ;

					arrow[(vertex * 3 + 0)] += startX;
					arrow[(vertex * 3 + 2)] += startZ;
				}
			}

			// At a joint, fills a 4-vertex strip on the side opposite the joined corner. Its
			// points are the two new near corners, then the intersection of the new quad's edge on
			// that side with the line through the corners stored on the start item and on the item
			// before it. The last point is the start item's stored corner on that side.
			if (i > 0)
				if ((routeBearing > 180.0D) && (routeBearing < 360.0D)) {
					double xy[] = intersectLines(route[6], route[8], route[9],
							route[11], start.getPitch(), start.getPan(),
							((PanoramaCamera2) items.get(i - 1))
									.getPitch(),
							((PanoramaCamera2) items.get(i - 1))
									.getPan());

					int vertex = 0;
					border[(vertex * 3 + 0)] = route[6];
					border[(vertex * 3 + 1)] = route[7];
					border[(vertex * 3 + 2)] = route[8];
					vertex++;
					border[(vertex * 3 + 0)] = route[0];
					border[(vertex * 3 + 1)] = route[1];
					border[(vertex * 3 + 2)] = route[2];
					vertex++;
					border[(vertex * 3 + 0)] = (float) xy[0];
					border[(vertex * 3 + 1)] = route[7];
					border[(vertex * 3 + 2)] = (float) xy[1];

					vertex++;
					border[(vertex * 3 + 0)] = ((PanoramaCamera2) items.get(i))
							.getPitch();
					border[(vertex * 3 + 1)] = start.getCameraY();
					border[(vertex * 3 + 2)] = ((PanoramaCamera2) items.get(i))
							.getPan();
				} else {
					double xy[] = intersectLines(route[0], route[2], route[3],
							route[5], start.getFarDistance(), start.getRoll(),
							((PanoramaCamera2) items.get(i - 1))
									.getFarDistance(),
							((PanoramaCamera2) items.get(i - 1))
									.getRoll());

					int vertex = 0;
					border[(vertex * 3 + 0)] = route[0];
					border[(vertex * 3 + 1)] = route[1];
					border[(vertex * 3 + 2)] = route[2];

					vertex++;
					border[(vertex * 3 + 0)] = route[6];
					border[(vertex * 3 + 1)] = route[7];
					border[(vertex * 3 + 2)] = route[8];

					vertex++;
					border[(vertex * 3 + 0)] = (float) xy[0];
					border[(vertex * 3 + 1)] = route[7];
					border[(vertex * 3 + 2)] = (float) xy[1];

					vertex++;
					border[(vertex * 3 + 0)] = ((PanoramaCamera2) items.get(i))
							.getFarDistance();
					border[(vertex * 3 + 1)] = start.getCameraY();
					border[(vertex * 3 + 2)] = ((PanoramaCamera2) items.get(i))
							.getRoll();
				}
			// Only the first segment records its own near corners. Later start items keep the far
			// corners they received as the previous end.
			if (i == 0) {
				start.setFarDistance(route[0]);
				start.setTilt(route[1]);
				start.setRoll(route[2]);

				start.setPitch(route[6]);
				start.setWidth(route[7]);
				start.setPan(route[8]);
			}

			// Far-left goes into farDistance, tilt and roll, and far-right into pitch, width and
			// pan. The next iteration's placement and border steps read them from there.
			end.setFarDistance(route[3]);
			end.setTilt(route[4]);
			end.setRoll(route[5]);

			end.setPitch(route[9]);
			end.setWidth(route[10]);
			end.setPan(route[11]);

			// Four bytes per float, in native order, in a direct buffer as GL vertex pointers
			// require; rewinding lets GL read from the first vertex.
			ByteBuffer vbb = ByteBuffer.allocateDirect(route.length * 4);
			vbb.order(ByteOrder.nativeOrder());
			FloatBuffer fbb = vbb.asFloatBuffer();
			fbb.put(route);

			fbb.position(0);
			this.vertexBuffers.add(fbb);

			ByteBuffer vbb2 = ByteBuffer.allocateDirect(arrow.length * 4);
			vbb2.order(ByteOrder.nativeOrder());
			FloatBuffer fb2 = vbb2.asFloatBuffer();
			fb2.put(arrow);

			fb2.position(0);

			// vertexBuffers and arrowBuffers grow together here, which lets draw read arrowBuffers
			// at the same index i.
			this.arrowBuffers.add(fb2);
			// A border is kept only for turns over half a degree. borderBuffers can therefore hold
			// fewer entries than vertexBuffers, so it is drawn in its own pass.
			double diffDeg = routeBearing - 0.0D;
			if (Math.abs(diffDeg) > 0.5D) {
				ByteBuffer vbb3 = ByteBuffer.allocateDirect(border.length * 4);
				vbb3.order(ByteOrder.nativeOrder());
				FloatBuffer fb3 = vbb3.asFloatBuffer();
				fb3.put(border);

				fb3.position(0);

				this.borderBuffers.add(fb3);
			}

		}

		loadTextures();
	}

		/**
		 * Each id is resolved only while it is -1. The bitmap is stored under its key if the cache
		 * lacks that key, and then the id is read back from the cache.
		 */
		private void loadTextures() 
		{
			if (this.backgroundTextureId < 0) 
			{
				Bitmap bitmap = createBackgroundBitmap();
				TextureKey key = new TextureKey("streetview_route_bkg");
				if (this.textureCache.get(key) == null) 
				{
					this.textureCache.putBitmap(key, bitmap);
				}
				this.backgroundTextureId = this.textureCache.getTextureId(key);
			}

			if (this.arrowTextureId < 0) {
				Bitmap bitmap = this.arrowBitmap;
				TextureKey key = new TextureKey("streetview_route_arrow");
				if (this.textureCache.get(key) == null) {
					this.textureCache.putBitmap(key, bitmap);
				}
				this.arrowTextureId = this.textureCache.getTextureId(key);
			}
		}

		protected byte[] lock = new byte[0];

		/**
		 * With no GL context this does nothing and the ids stay set. Otherwise both cache entries
		 * are removed and the ids return to -1, so the next buildRoute registers the textures
		 * again.
		 */
		public void release() {
			TextureKey key;
			if (this.gl != null) {
				key = new TextureKey("streetview_route_bkg");
				this.textureCache.remove(key);
				key = new TextureKey("streetview_route_arrow");
				this.textureCache.remove(key);

				this.backgroundTextureId = -1;
				this.arrowTextureId = -1;
			}
		}

		float[][] quadVertices = {
				{ 1.0F, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F }
		};

		/**
		 * Texture corners in quad vertex order: near-left (0,1), far-left (0,0), near-right (1,1),
		 * far-right (1,0).
		 */
		float[][] texCoords = { 
				{ 0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 0.0F }
		};

		private List segments = new ArrayList();

		private List points = new ArrayList();

		private List normals = new ArrayList();

		private List shadowPoints = new ArrayList();

		private List shadowNormals = new ArrayList();

		private List edges = new ArrayList();

		private List routeTextureIds = new ArrayList();

		private List arrowTextureIds = new ArrayList();

		private List pendingTextures = new ArrayList();

		private List pendingBuffers = new ArrayList();

		private List tempTextureIds = new ArrayList();

		private final float arrowLength = 2.99F;

		int scale = 65536;

		float colorRed = 1.0F;
		float colorGreen = 0.9529F;
		float colorBlue = 0.5921F;

		/**
		 * Works under the lock and only with a GL context. It empties the pending, geometry, edge
		 * and shadow lists, and deletes each GL texture named in the route, arrow and temporary id
		 * lists one at a time before clearing them. Like any GL call, it must run where that
		 * context is current.
		 */
		public void clearBuffers() {
			synchronized (this.lock) {
				if (this.gl != null) {
					this.pendingTextures.clear();
					this.pendingBuffers.clear();
					this.borderBuffers.clear();
					this.edges.clear();
					this.shadowPoints.clear();
					this.shadowNormals.clear();
					this.arrowBuffers.clear();
					this.borderBuffers.clear();
					this.vertexBuffers.clear();

					for (int i = 0; i < this.routeTextureIds.size(); i++) {
						int[] deleteTextures = { ((Integer) this.routeTextureIds
								.get(i)).intValue() };
						this.gl.glDeleteTextures(1, deleteTextures, 0);
					}

					this.routeTextureIds.clear();

					int[] deleteTextures = null;
					for (int i = 0; i < this.arrowTextureIds.size(); i++) {
						deleteTextures = new int[] { ((Integer) this.arrowTextureIds
								.get(i)).intValue() };
						this.gl.glDeleteTextures(1, deleteTextures, 0);
					}

					this.arrowTextureIds.clear();

					deleteTextures = null;
					for (int i = 0; i < this.tempTextureIds.size(); i++) {
						deleteTextures = new int[] { ((Integer) this.tempTextureIds
								.get(i)).intValue() };
						this.gl.glDeleteTextures(1, deleteTextures, 0);
					}

					this.tempTextureIds.clear();
				}
			}
		}

		float[] colors = { 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F,
				1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F,
				1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F };

		private int arrowTextureId = -1;
		private int backgroundTextureId = -1;

		float[] clearColors = { 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
				0.0F, 0.0F, 0.0F, 0.0F };

		float[] lightColors = { 1.0F, 1.0F, 1.0F, 1.0E-009F, 1.0F, 1.0F, 1.0F,
				1.0E-009F, 1.0F, 1.0F, 1.0F, 1.0E-009F, 1.0F, 1.0F, 1.0F,
				1.0E-009F };

		/**
		 * Renders two passes, each inside its own matrix push/pop: the route and arrow quads for
		 * every segment, then the border quads. Alpha blending is on and depth testing is off
		 * while each pass draws, and depth testing is re-enabled afterwards.
		 */
		public void draw(GL10 gl)
		{
			gl.glPushMatrix();
			// Popping before the early return keeps the matrix stack balanced.
			if (this.vertexBuffers.size() == 0) {
				gl.glPopMatrix();

				return;
			}
			gl.glShadeModel(GL10.GL_SMOOTH);
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glDisable(GL10.GL_DEPTH_TEST);

			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

			FloatBuffer textureBuffer = BufferUtil.toFloatBuffer(this.texCoords[0]);
			// With depth testing off, arrow quad i covers route quad i because it is drawn
			// afterwards.
			for (int i = 0; i < this.vertexBuffers.size(); i++) {
				FloatBuffer vbb = (FloatBuffer) this.vertexBuffers.get(i);
				vbb.position(0);

				ByteBuffer cbb = ByteBuffer.allocateDirect(64);
				cbb.order(ByteOrder.nativeOrder());
				FloatBuffer colorBuffer = cbb.asFloatBuffer();
				colorBuffer.put(this.clearColors);
				colorBuffer.position(0);

				gl.glColorPointer(4, GL10.GL_FIXED, 0, colorBuffer);
				gl.glBindTexture(GL10.GL_TEXTURE_2D, this.backgroundTextureId);
				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vbb);
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

				vbb = (FloatBuffer) this.arrowBuffers.get(i);
				vbb.position(0);

				gl.glColorPointer(4, GL10.GL_FIXED, 0, colorBuffer);
				gl.glBindTexture(GL10.GL_TEXTURE_2D, 
						this.arrowTextureId);
				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vbb);
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			}

			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glDisable(GL10.GL_BLEND);

			gl.glEnable(GL10.GL_DEPTH_TEST);

			gl.glPopMatrix();

			gl.glPushMatrix();
			if (this.borderBuffers.size() == 0) {
				gl.glPopMatrix();
				return;
			}
			gl.glShadeModel(GL10.GL_SMOOTH);
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glDisable(GL10.GL_DEPTH_TEST);

			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

			FloatBuffer texBuffer = BufferUtil.toFloatBuffer(this.texCoords[0]);
			for (int i = 0; i < this.borderBuffers.size(); i++) {
				FloatBuffer vbb = (FloatBuffer) this.borderBuffers.get(i);
				vbb.position(0);

				ByteBuffer cbb = ByteBuffer.allocateDirect(64);
				cbb.order(ByteOrder.nativeOrder());
				FloatBuffer colorBuffer = cbb.asFloatBuffer();
				colorBuffer.put(this.clearColors);
				colorBuffer.position(0);

				gl.glColorPointer(4, GL10.GL_FIXED, 0, colorBuffer);
				gl.glBindTexture(GL10.GL_TEXTURE_2D, this.backgroundTextureId);
				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vbb);
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffer);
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
		 * Returns a 32x32 ARGB bitmap filled with one colour at alpha 191 of 255, used for route
		 * and border quads.
		 */
		private Bitmap createBackgroundBitmap() {
			Bitmap bitmap = Bitmap
					.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);

			canvas.drawARGB(191, 99, 184, 255);
			canvas.save(31);
			canvas.restore();

			return bitmap;
		}

		private final float pathOffset = 0.05F;
		private final float tiltFactor = 0.78F;
		private final float cameraDistance = 3.8F;

		// Intersection of the line through (x1, y1)-(x2, y2) with the line through (x3, y3)-(x4, y4).
		private double[] intersectLines(float x1, float y1, float x2, float y2,
				float x3, float y3, float x4, float y4) {
			double[] result = new double[2];

			double a1 = (y1 - y2) / (x1 - x2);
			double a2 = (x1 * y2 - x2 * y1) / (x1 - x2);

			double a3 = (y3 - y4) / (x3 - x4);
			double a4 = (x3 * y4 - x4 * y3) / (x3 - x4);

			// Determinant form of the intersection point. For (0,0)-(2,2) and (0,2)-(2,0), both
			// numerators and denominators are 8, giving (1, 1). Parallel lines make the
			// denominator zero, and float division then gives infinite or NaN coordinates, not an
			// exception.
			result[0] = (((x1 - x2) * (x3 * y4 - x4 * y3) - (x3 - x4)
					* (x1 * y2 - x2 * y1)) / ((x3 - x4) * (y1 - y2) - (x1 - x2)
					* (y3 - y4)));
			result[1] = (((y1 - y2) * (x3 * y4 - x4 * y3) - (x1 * y2 - x2
					* y1)
					* (y3 - y4)) / ((y1 - y2) * (x3 - x4) - (x1 - x2)
					* (y3 - y4)));

			return result;
		}

		private final double maxLength = 10.0D;
		private List vertexBuffers = new ArrayList();
		private List borderBuffers = new ArrayList();
		private final double startAngle = 0.0D;
		private final double endAngle = 0.0D;
		private List arrowBuffers = new ArrayList();
	
}
