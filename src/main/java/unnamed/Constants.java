/*
 * Implements the GL renderer behind the panorama view and exposes camera, zoom, picking and
 * overlay setters to that view. Each frame does the same steps in order: it uploads pending
 * preview faces and recomputes the projection and model matrices from zoom and camera. It then
 * loads those matrices into GL, draws the cube, route, arrows, panorama markers and arrow sprites,
 * and posts message 1 to the handler. Picking and screen-position queries recompute the same
 * matrices under this object's lock, so they agree with what is drawn. Overlay bitmaps are decoded
 * once in the constructor, but GL handles are bound only in onSurfaceCreated.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import com.qualelin.R;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * PLSurfaceView的渲染器：持有相机和各层(全景立方体、箭头、路线、全景标注)，算出视图矩阵并按层绘制。
 * 相机的rotation.y是朝向(相对站点Yaw，向右为正)，rotation.x是俯仰：最小值minYawBase为水平，越大越往上看。
 * 视角和投影在Java里用MatrixStack算出(updateMatrices)，绘制时由MatrixPair装入GL，
 * 拾取和标注定位用同一组矩阵(Transform)，所以不依赖GL也能算。
 * 图片、箭头、标注、路线、清除、截屏等由PLSurfaceView排队的任务在GL线程上调用；相机、缩放、拾取和可见范围在界面线程上读写
 */
public class Constants implements GLSurfaceView.Renderer {
	/** 可见瓦片的算法：100按45度一列、30度一段(TileMath.tilesCovering)，101按第3级瓦片网格 */
	public static int tileMode = 100;
	/** 离线瓦片读取方式(TrueMapTileLoader)，100和101取全景瓦片 */
	public static int mapMode = 100;
	/** 箭头绘制方式(ArrowOverlay) */
	public static int mode = 0;

	/** 缩放级别1..4的竖直视场角(度) */
	private static final float[] ZOOM_FOV = { 60.0f, 45.0f, 30.0f, 20.0f };
	/**
	 * Near and far planes of the frustum; the top edge at the near plane is NEAR times tan(fov/2).
	 */
	private static final float NEAR = 0.1f;
	private static final float FAR = 100.0f;

	public SpringScaleSprite camera = SpringScaleSprite.create();

	/**
	 * One texture cache is shared by every overlay and is bound to GL in onSurfaceCreated.
	 */
	private final TextureCache textureCache = new TextureCache(128);
	private final StreetViewOverlay streetViewOverlay = new StreetViewOverlay();
	private final ArrowOverlay arrowOverlay = new ArrowOverlay();
	private final ArrowOverlayRenderer markerOverlay = new ArrowOverlayRenderer();
	private final ArrowSpriteRenderer spriteRenderer = new ArrowSpriteRenderer();
	private final RouteOverlay routeOverlay = new RouteOverlay();
	private final PanoramaMarkerRenderer panoramaMarkerRenderer = new PanoramaMarkerRenderer();
	private final MatrixStack matrixStack = new MatrixStack();
	private final MatrixPair matrices = new MatrixPair();
	/**
	 * Reads the same MatrixPair that updateMatrices fills, so hit tests follow the latest camera.
	 */
	private final Transform transform = new Transform(matrices);

	private Handler handler;
	private GL10 gl;
	private int width;
	private int height;
	private int zoomLevel = 1;
	/** 预览的六个面，等GL就绪后再上传 */
	private Bitmap[] faces;
	/** 高亮的箭头，-1为没有 */
	private int selectedIndex = -1;

	public Constants(Context context) {
		streetViewOverlay.resetOrientation();
		streetViewOverlay.setTextureCache(textureCache);
		arrowOverlay.setTextureCache(textureCache);
		routeOverlay.setTextureCache(textureCache);
		panoramaMarkerRenderer.setTextureManager(textureCache);
		streetViewOverlay.setLogoBitmap(decode(context, R.drawable.qualelin_streetview_true_map_logo));
		arrowOverlay.setBitmap(decode(context, R.drawable.qualelin_streetview_arrow));
		arrowOverlay.setHighlightBitmap(decode(context, R.drawable.qualelin_streetview_arrow_focus));
		routeOverlay.setBitmap(decode(context, R.drawable.qualelin_streetview_long_arrow));
		spriteRenderer.setBitmap(decode(context, R.drawable.qualelin_streetview_icon_small_arrow));
	}

	private static Bitmap decode(Context context, int id) {
		return BitmapFactory.decodeResource(context.getResources(), id);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		this.gl = gl;
		textureCache.initialize(gl);
		streetViewOverlay.setGl(gl);
		arrowOverlay.setGlContext(gl);
		routeOverlay.setGl(gl);
		panoramaMarkerRenderer.setGl(gl);
		spriteRenderer.setGl(gl);
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		this.width = width;
		this.height = height;
		gl.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Faces handed over before the surface existed are uploaded here on the first frame that
		// has GL.
		if (faces != null) {
			loadFaces();
		}
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		// Uses the same lock as the synchronized picking methods, so the UI thread never reads
		// half-written matrices.
		synchronized (this) {
			updateMatrices();
			matrices.applyProjectionMatrix(gl);
			matrices.applyModelMatrix(gl);
		}
		streetViewOverlay.draw();
		routeOverlay.draw(gl);
		arrowOverlay.draw(gl, camera.getPitch(), camera.getYaw());
		panoramaMarkerRenderer.draw(gl);
		spriteRenderer.draw(gl);
		if (handler != null) {
			// Message 1 asks the handler's owner to re-place the marker views after each frame.
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * 由相机和缩放算出投影矩阵、模型矩阵和视口
	 */
	private synchronized void updateMatrices() {
		// Example: at zoom 1 the fov is 60 degrees, so top = 0.1 * tan(30 degrees), about 0.0577.
		// With a 16:9 view, right is about 0.1026.
		float top = NEAR * (float) Math.tan(Math.toRadians(getFov() / 2));
		float right = top * getAspect();
		matrixStack.loadIdentity();
		matrixStack.frustum(-right, right, -top, top, NEAR, FAR);
		matrixStack.getMatrix(matrices.projectionMatrix, 0);
		matrixStack.loadIdentity();
		matrixStack.rotate(-getElevation(), 1.0f, 0.0f, 0.0f);
		matrixStack.rotate(camera.getPitch(), 0.0f, 1.0f, 0.0f);
		matrixStack.getMatrix(matrices.modelMatrix, 0);
		transform.setViewport(width, height);
	}

	private float getFov() {
		// setZoomLevel keeps zoomLevel within 1..4, so the index stays in range.
		return ZOOM_FOV[zoomLevel - 1];
	}

	private float getAspect() {
		// Falls back to 1 before onSurfaceChanged has supplied a height, avoiding a division by
		// zero.
		return height > 0 ? (float) width / height : 1.0f;
	}

	/** 视线高出水平面的角度 */
	private float getElevation() {
		return camera.getYaw() - camera.minYawBase;
	}

	private void loadFaces() {
		// Without GL the faces stay pending, and onDrawFrame uploads them once the surface exists.
		if (gl != null) {
			streetViewOverlay.releaseFaces();
			streetViewOverlay.loadFaceBitmaps(faces);
			faces = null;
		}
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/** 朝向，0..360度，相对站点Yaw */
	public float getHeading() {
		// Java's % keeps the sign, so -30 stays -30 and is then mapped to 330.
		float heading = camera.getPitch() % 360.0f;
		return heading < 0 ? heading + 360.0f : heading;
	}

	/** 俯仰，即相机的rotation.x，可原样交回setAngle */
	public float getPitch() {
		return camera.getYaw();
	}

	public void setTilt(int tilt) {
		camera.setYaw(tilt);
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public void setZoomLevel(int level) {
		// Clamps the level, so zoomIn at 4 stays at 4 and zoomOut at 1 stays at 1.
		zoomLevel = Math.max(1, Math.min(ZOOM_FOV.length, level));
	}

	public void zoomIn() {
		setZoomLevel(zoomLevel + 1);
	}

	public void zoomOut() {
		setZoomLevel(zoomLevel - 1);
	}

	/** 拖动灵敏度：未缩放时为2，视场越窄转得越慢 */
	public float getRotationFactor() {
		// Example: level 3 has a 30-degree fov, giving 2 * 30 / 60 = 1.
		return 2.0f * getFov() / ZOOM_FOV[0];
	}

	/** 按视场请求的瓦片级别 */
	public int getTileLevel() {
		return 3;
	}

	/**
	 * 可见范围{左朝向, 右朝向, 下边界, 上边界}(度)，朝向按0..360度计(可超出)，上下边界从正下方(0)量到正上方(180)，
	 * 即TileMath.tilesCovering的输入
	 */
	public float[] getViewMatrix() {
		float halfY = getFov() / 2;
		// Derives the horizontal half-angle from the vertical one. A 30-degree half-angle at
		// aspect 16/9 gives atan(0.577 * 1.778), about 45.7 degrees.
		float halfX = (float) Math.toDegrees(Math.atan(Math.tan(Math.toRadians(halfY)) * getAspect()));
		float heading = getHeading();
		// A polar angle of 90 is horizontal, so an elevation of 20 gives 110; the lower and upper
		// bounds are then clamped to 0..180.
		float polar = 90.0f + getElevation();
		return new float[] { heading - halfX, heading + halfX, Math.max(0.0f, polar - halfY),
				Math.min(180.0f, polar + halfY) };
	}

	/**
	 * 各标注在屏幕上的位置(Point3D，原点在左上角，z小于1在前方)，顺序与setOverlays相同
	 */
	public synchronized List getVisiblePoints() {
		updateMatrices();
		// Recomputes the matrices first so positions reflect the current camera rather than the
		// last drawn frame.
		return markerOverlay.projectQuads(transform, height);
	}

	/** 屏幕点(原点在左上角)上的箭头序号，没有为-1 */
	public synchronized int pickArrow(float x, float y) {
		updateMatrices();
		// Flips y because GL window coordinates start at the bottom, while screen coordinates
		// start at the top.
		return arrowOverlay.pickArrow(x, height - y, transform);
	}

	/** 与矩形(左、下、右、上，屏幕坐标)相交、离矩形中心最近的前方箭头 */
	public synchronized int pickArrowInRect(float left, float bottom, float right, float top) {
		updateMatrices();
		return arrowOverlay.pickArrowInRect(left, height - bottom, right, height - top, transform);
	}

	/** 投影落在矩形内的身后箭头 */
	public synchronized int pickNearestArrowInRect(float left, float bottom, float right, float top) {
		updateMatrices();
		return arrowOverlay.pickArrowInRectBack(left, height - bottom, right, height - top, transform);
	}

	/** 预览的六个面 */
	public void setBitmaps(Bitmap[] bitmaps) {
		faces = bitmaps;
		// Uploads at once if GL is ready; otherwise onDrawFrame does it later.
		loadFaces();
	}

	/** 第3级瓦片：col为面(tileX)，row为面内的块(tileY) */
	public void setBitmap(Bitmap bitmap, int col, int row) {
		streetViewOverlay.setFaceBitmap(bitmap, col, row);
	}

	/**
	 * 箭头：相对朝向、路名、方位角(标注东南西北)、距离。方位角减相对朝向就是站点Yaw，记为相机的orientation，
	 * 路线按它转到全景坐标
	 */
	public void updateMesh(List relativeAngles, List names, List bearings, List distances) {
		arrowOverlay.loadTextures();
		arrowOverlay.setData(relativeAngles, names, bearings, distances);
		// A new arrow list makes the old highlight index meaningless, so it is cleared.
		selectedIndex = -1;
		if (relativeAngles.size() > 0) {
			// Example: a bearing of 100 and a relative angle of 130 give -30 % 360 = -30, which is
			// stored as 330.
			float yaw = (float) (((Double) bearings.get(0)).doubleValue() - ((Double) relativeAngles.get(0)).doubleValue()) % 360.0f;
			camera.setOrientation(yaw < 0 ? yaw + 360.0f : yaw);
		}
	}

	/** 高亮点中的箭头 */
	public void setIndex(int index) {
		// Clears the previous highlight first, so at most one arrow is lit.
		if (selectedIndex >= 0) {
			arrowOverlay.unhighlightArrow(selectedIndex);
		}
		arrowOverlay.highlightArrow(index);
		selectedIndex = index;
	}

	/** 选定箭头去往下一站，取消高亮 */
	public void selectIndex(int index) {
		// Acts only when the index is the highlighted one; any other index is ignored.
		if (selectedIndex == index) {
			arrowOverlay.unhighlightArrow(index);
			selectedIndex = -1;
		}
	}

	/** 兴趣点标注：相对朝向、距离、名称，然后通知重新摆放标注视图 */
	public void setOverlays(List angles, List distances, List names) {
		markerOverlay.rebuild(angles, distances, names);
		if (handler != null) {
			handler.sendEmptyMessage(1);
		}
	}

	/** 路线上的相机点(PanoramaCamera2)，orientation为站点Yaw */
	public void setPoints(List points, float orientation) {
		routeOverlay.buildRoute(points, orientation);
	}

	/** 全景标注(PanoramaMarker)，null或空表清除 */
	public void setSpots(List spots) {
		panoramaMarkerRenderer.releaseTextures();
		panoramaMarkerRenderer.setMarkers(spots);
	}

	/** 清除图片、箭头、兴趣点标注和路线；全景标注保留 */
	public void clear() {
		streetViewOverlay.reset();
		streetViewOverlay.releaseFaces();
		faces = null;
		// One empty list serves for all four arguments. Because relativeAngles is empty, the
		// camera orientation is left as it was.
		List none = new ArrayList();
		updateMesh(none, none, none, none);
		markerOverlay.rebuild(none, none, none);
		routeOverlay.buildRoute(none, 0);
	}

	/** 重新计算视图并通知重新摆放标注 */
	public void refresh() {
		updateMatrices();
		if (handler != null) {
			handler.sendEmptyMessage(1);
		}
	}

	/** 相机和缩放回到初始状态 */
	public void release() {
		camera.resetOrientation();
		zoomLevel = 1;
	}

	/** 读出帧缓冲区的一块；没有GL表面时为null */
	public Bitmap captureBitmap(int x, int y, int w, int h) {
		if (gl == null) {
			return null;
		}
		// Two w*h int arrays are allocated per capture.
		int[] rgba = new int[w * h];
		IntBuffer buffer = IntBuffer.wrap(rgba);
		buffer.position(0);
		gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
		// GL的行从下往上、字节为RGBA；Bitmap的行从上往下、像素为ARGB
		int[] argb = new int[w * h];
		for (int i = 0; i < h; i++) {
			for (int j = 0; j < w; j++) {
				int pixel = rgba[i * w + j];
				// Swaps the lowest byte and the third byte and keeps alpha and green, so
				// 0xAABBGGRR becomes 0xAARRGGBB.
				int blue = (pixel >> 16) & 0xff;
				int red = (pixel << 16) & 0x00ff0000;
				// Row i of the GL output lands in row h-1-i, which flips the image vertically.
				argb[(h - i - 1) * w + j] = (pixel & 0xff00ff00) | red | blue;
			}
		}
		return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
	}

	public Bitmap captureScreen(int x, int y, int w, int h, String name) {
		return captureBitmap(x, y, w, h);
	}
}
