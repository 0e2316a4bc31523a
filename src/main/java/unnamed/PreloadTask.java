/*
 * Runs on the owner's handler; it casts its payload to LoadState and passes that state's value to
 * the owner's preloadListener.
 */
package unnamed;

/**
 * 转发图片预加载状态
 */
class PreloadTask implements Runnable {
	final OverlayUpdateObserver observer;

	PreloadTask(OverlayUpdateObserver observer, Object data) {
		this.observer = observer;
		this.data = data;
	}

	private final Object data;

	public void run() {
		LoadState loadState = (LoadState) data;
		observer.owner.preloadListener.imagePreload(loadState.getValue());
	}
}
