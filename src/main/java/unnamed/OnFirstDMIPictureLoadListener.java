/*
 * Callback fired once the first DMI picture has loaded.
 */
package unnamed;

/**
 * 首次DMI图片加载完成监听接口
 */
public interface OnFirstDMIPictureLoadListener {
	public void onFirstDMIPictureLoad();
}
