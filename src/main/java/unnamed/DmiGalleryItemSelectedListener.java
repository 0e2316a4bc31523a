/*
 * Handles a gallery selection by recording the chosen position on the data set and fetching the
 * large image when needed.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.qualelin.truevision.DMIGallery;

/**
 * 选中一个相机: 记下选中的相机, 其大图还没有时请求大图瓦片
 */
public class DmiGalleryItemSelectedListener implements AdapterView.OnItemSelectedListener {
	final DMIGallery gallery;

	public DmiGalleryItemSelectedListener(DMIGallery gallery) {
		this.gallery = gallery;
	}

	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		StationDataSet dataSet = DMIGallery.getDataSet(gallery);
		// Selections made before a data set is attached are ignored.
		if (dataSet == null) {
			return;
		}
		dataSet.setScale(position);
		TileBitmapHolder picture = (TileBitmapHolder) dataSet.getItems().get(position);
		// Requests the large image only when the main bitmap exists and no second bitmap has
		// arrived yet, so reselecting a loaded item does not fetch again.
		if (picture.getMainBitmap() != null && picture.getSecondBitmap() == null) {
			DMIGallery.getImageAdapter(gallery).bigPicFetcher.FetchBigPic(position, dataSet.getStationId());
		}
	}

	public void onNothingSelected(AdapterView parent) {
	}
}
