/*
 * Callback interface with one no-argument method, called when the map updates.
 */
package unnamed;

/**
 * 定义地图更新时回调的方法
 */
public interface MapCallback {
    public abstract void onUpdate();
}
