/*
 * Builds, once at class load, the vertex data for a panorama cube of half-width SIZE seen from its
 * centre. tileQuads cuts each face into four quads, and quad turns a (u,v) rectangle of a face
 * into 3D points. It does this by bilinear interpolation of the four corners from corners, which
 * places each vertical cube edge with corner. The FloatBuffer fields start out null and are left
 * for callers to fill, for example through toBuffer.
 */
package unnamed;

import java.nio.FloatBuffer;

/**
 * 全景立方体的顶点和纹理坐标。立方体绕竖直轴转了45度，使面k(瓦片tileX=k，k为0..3)正好占朝向
 * 90k..90k+90度(与TileMath按45度一列的划分一致)，tileX=4为顶面，tileX=5为底面。每个面分成2x2块，
 * 块号tileY=0..3依次为左上、右上、左下、右下(TileCacheManager.requestTileForIndex的行列)。
 * StreetViewOverlay把瓦片列0,1,2,3,4,5分别贴到face1,face3,face4,face2,face5,face6，
 * 预览的第j面(zeroFace)是预览图的第ZERO_FACE_ORDER[j]块。四个顶点按三角形带的顺序为左下、左上、右下、右上
 */
public class PanoramaGeometry {
	/**
	 * Half the cube's edge length; corner puts each vertical edge SIZE*sqrt(2) from the axis,
	 * which leaves every side face at distance SIZE from the centre.
	 */
	private static final float SIZE = 10.0f;
	private static final int[] ZERO_FACE_ORDER = { 3, 1, 0, 2, 4, 5 };
	/**
	 * Pairs (s,t) in the vertex order of quad: bottom-left (0,1), top-left (0,0), bottom-right
	 * (1,1), top-right (1,0), so t grows downward like image rows. It must stay declared above the
	 * fields that copy it, because static initialisers run in textual order and later ones would
	 * read null.
	 */
	private static final float[] TEX_COORDS = { 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f };

	public static float[][] face1Vertices = tileQuads(0);
	public static float[][] face2Vertices = tileQuads(3);
	public static float[][] face3Vertices = tileQuads(1);
	public static float[][] face4Vertices = tileQuads(2);
	public static float[][] face5Vertices = tileQuads(4);
	public static float[][] face6Vertices = tileQuads(5);
	public static FloatBuffer[] face1VertexBuffers = new FloatBuffer[4];
	public static FloatBuffer[] face2VertexBuffers = new FloatBuffer[4];
	public static FloatBuffer[] face3VertexBuffers = new FloatBuffer[4];
	public static FloatBuffer[] face4VertexBuffers = new FloatBuffer[4];
	public static FloatBuffer[] face5VertexBuffers = new FloatBuffer[4];
	public static FloatBuffer[] face6VertexBuffers = new FloatBuffer[4];
	/**
	 * These fields, the overlay and logo ones and every zeroFaceTexCoords entry all refer to the
	 * one TEX_COORDS array, so writing into one changes them all.
	 */
	public static float[] face1TexCoords = TEX_COORDS;
	public static float[] face2TexCoords = TEX_COORDS;
	public static float[] face3TexCoords = TEX_COORDS;
	public static float[] face4TexCoords = TEX_COORDS;
	public static float[] face5TexCoords = TEX_COORDS;
	public static float[] face6TexCoords = TEX_COORDS;
	public static FloatBuffer face1TexCoordBuffer;
	public static FloatBuffer face2TexCoordBuffer;
	public static FloatBuffer face3TexCoordBuffer;
	public static FloatBuffer face4TexCoordBuffer;
	public static FloatBuffer face5TexCoordBuffer;
	public static FloatBuffer face6TexCoordBuffer;

	public static float[][] zeroFaceVertices = new float[6][];
	public static float[][] zeroFaceTexCoords = new float[6][];
	public static FloatBuffer[] zeroFaceVertexBuffers = new FloatBuffer[6];
	public static FloatBuffer[] zeroFaceTexCoordBuffers = new FloatBuffer[6];

	// 底面上方的整块遮罩和正下方的标志
	public static float[] overlayVertices = quad(5, 0.0f, 1.0f, 0.0f, 1.0f, 0.99f);
	public static float[] overlayTexCoords = TEX_COORDS;
	public static FloatBuffer[] overlayVertexBuffers = new FloatBuffer[1];
	public static FloatBuffer[] overlayTexCoordBuffers = new FloatBuffer[1];
	/**
	 * The overlay covers the whole bottom face at scale 0.99, and the logo covers its centre
	 * (0.4..0.6 in u and v) at 0.98. Both therefore sit just inside the bottom face rather than in
	 * its plane, and the logo is nearer the viewer than the overlay.
	 */
	public static float[] logoVertices = quad(5, 0.4f, 0.6f, 0.4f, 0.6f, 0.98f);
	public static float[] logoTexCoords = TEX_COORDS;
	public static FloatBuffer[] logoVertexBuffers = new FloatBuffer[1];
	public static FloatBuffer[] logoTexCoordBuffers = new FloatBuffer[1];

	static {
		for (int j = 0; j < 6; j++) {
			// Preview face j is built on face ZERO_FACE_ORDER[j] at full size; for example j 0
			// lies on face 3 (headings 270..360) and j 2 on face 0.
			zeroFaceVertices[j] = quad(ZERO_FACE_ORDER[j], 0.0f, 1.0f, 0.0f, 1.0f, 1.0f);
			zeroFaceTexCoords[j] = TEX_COORDS;
		}
	}

	public static FloatBuffer toBuffer(float[] values) {
		return BufferUtil.toFloatBuffer(values);
	}

	private static float[][] tileQuads(int tileX) {
		float[][] quads = new float[4][];
		for (int tileY = 0; tileY < 4; tileY++) {
			// tileY 0, 1, 2, 3 give (u,v) = (0,0), (0.5,0), (0,0.5), (0.5,0.5): bit 0 picks the
			// column and bit 1 the row.
			float u = (tileY % 2) * 0.5f;
			float v = (tileY / 2) * 0.5f;
			quads[tileY] = quad(tileX, u, u + 0.5f, v, v + 0.5f, 1.0f);
		}
		return quads;
	}

	/**
	 * 面tileX上从左(u0)到右(u1)、从上(v0)到下(v1)的一块，scale小于1时向立方体中心收缩
	 */
	private static float[] quad(int tileX, float u0, float u1, float v0, float v1, float scale) {
		float[][] c = corners(tileX);
		float[] q = new float[12];
		point(c, u0, v1, scale, q, 0);
		point(c, u0, v0, scale, q, 3);
		point(c, u1, v1, scale, q, 6);
		point(c, u1, v0, scale, q, 9);
		return q;
	}

	private static void point(float[][] c, float u, float v, float scale, float[] out, int offset) {
		for (int i = 0; i < 3; i++) {
			// Bilinear blend of c[0..3] (top-left, top-right, bottom-left, bottom-right), then
			// scaled about the origin; for example u 0.5, v 0 gives the midpoint of the top edge.
			out[offset + i] = scale * ((1 - u) * (1 - v) * c[0][i] + u * (1 - v) * c[1][i]
					+ (1 - u) * v * c[2][i] + u * v * c[3][i]);
		}
	}

	/**
	 * 面的左上、右上、左下、右下四个角
	 */
	private static float[][] corners(int tileX) {
		// The top face uses y SIZE and the bottom face y -SIZE, and the order of the four edge
		// headings here fixes how the texture is turned on each of them.
		if (tileX == 4) {
			return new float[][] { corner(270, SIZE), corner(180, SIZE), corner(0, SIZE), corner(90, SIZE) };
		} else if (tileX == 5) {
			return new float[][] { corner(0, -SIZE), corner(90, -SIZE), corner(270, -SIZE), corner(180, -SIZE) };
		}
		// Side face k spans headings 90k..90k+90; for example k 2 has its left edge at 180 and
		// right edge at 270, with the top row at y SIZE and the bottom at -SIZE.
		float left = 90 * tileX;
		return new float[][] { corner(left, SIZE), corner(left + 90, SIZE), corner(left, -SIZE),
				corner(left + 90, -SIZE) };
	}

	/**
	 * 立方体竖棱上朝向heading(度)、高度y的点
	 */
	private static float[] corner(float heading, float y) {
		// Heading 0 points to -z and grows toward +x: heading 0 gives (0, y, -14.14) and heading
		// 90 gives (14.14, y, 0). The midpoint of that face is (7.07, y, -7.07), which is 10 from
		// the axis.
		double d = SIZE * Math.sqrt(2.0);
		double a = Math.toRadians(heading);
		return new float[] { (float) (d * Math.sin(a)), y, (float) (-d * Math.cos(a)) };
	}
}
