/*
 * String constants for image kinds: two base values, two panorama layers, and several aliases.
 * Each alias is a compile-time constant equal to its base, so, for example, MULTI_VIEW == TILE and
 * COMPARE == PANORAMA are both true.
 */
package unnamed;

/**
 * 影像类别，即TrueVision的图层：原始影像(单个相机的图片)、对比影像(拼接的宽幅图片)由在线/离线视图显示，
 * 全景由LDPanorama显示，switchModeFor按这些取值切换。
 * 各处代码以不同的名字引用同一取值，取值相同的字符串可用==比较。
 */
public class ImageKind {
	/** 原始影像 */
	public static final String ORIGINAL = "original";
	/** 对比影像 */
	public static final String COMPARISON = "comparison";

	/**
	 * These three names all hold the original value.
	 */
	public static final String original = ORIGINAL;
	public static final String NORMAL = ORIGINAL;
	public static final String MAIN = ORIGINAL;
	/** 离线视图：前、左、右相机的多视角影像 */
	public static final String MULTI_VIEW = ORIGINAL;
	/** 量测视图的图片 */
	public static final String TILE = ORIGINAL;

	/**
	 * These three names all hold the comparison value.
	 */
	public static final String comparison = COMPARISON;
	public static final String COMPARE = COMPARISON;
	public static final String COMPARA = COMPARISON;
	/** 离线视图：宽幅全景条带 */
	public static final String PANORAMA = COMPARISON;

	/** 序列全景图层(由LDPanorama显示，MapDataService.MODE_C) */
	public static final String PANORAMA_PRIMARY = "sequencePanorama";
	/** 单张全景图层(由LDPanorama显示，MapDataService.MODE_D) */
	public static final String PANORAMA_SECONDARY = "singlePanorama";
	/**
	 * Lowercase panorama holds the sequence-panorama layer, while uppercase PANORAMA holds the
	 * comparison value; the two are not equal.
	 */
	public static final String panorama = PANORAMA_PRIMARY;
}
