/*
 * Callback fired once the first DMI picture has loaded.
 */
package unnamed;

/**
 * DMI首张图片加载完成
 */
public interface DmiLoadListener {
	public void onFirstPictureLoaded();
}
