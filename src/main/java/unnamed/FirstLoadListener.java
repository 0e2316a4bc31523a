/*
 * Callback fired once the first station has loaded.
 */
package unnamed;

/**
 * 首个站点加载完成
 */
public interface FirstLoadListener {
	public void onFirstLoad();
}
