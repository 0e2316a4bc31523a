/*
 * Reuses PanoramaLoadForwarder unchanged for the DMI gallery, passing it the StreetView.
 */
package unnamed;

import com.qualelin.truevision.StreetView;

/**
 * <p>DMI的预加载监听：与全景相同，转给使用者的预加载监听并接着预加载下一个点</p>
 */
public class DmiGalleryListener extends PanoramaLoadForwarder {

	public DmiGalleryListener(StreetView view) {
		super(view);
	}
}
