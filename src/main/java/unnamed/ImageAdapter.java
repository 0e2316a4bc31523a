/*
 * Lists the files in the ldcache directory on external storage once, at construction, and shows
 * each one as a full-size, centred image. Files added or removed later are not seen until a new
 * adapter is built.
 */
package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.File;

/**
 * 画廊的图片：实景图片缓存目录(ldcache)中的图片，逐张显示
 */
public class ImageAdapter extends BaseAdapter {
	private final Context context;
	private File[] files;

	public ImageAdapter(Context context) {
		this.context = context;
		// listFiles returns null when the path is not a directory or cannot be read; that case
		// becomes an empty list, so getCount returns 0.
		files = new File(Environment.getExternalStorageDirectory(), "ldcache").listFiles();
		if (files == null) {
			files = new File[0];
		}
	}

	@Override
	public int getCount() {
		return files.length;
	}

	@Override
	public Object getItem(int position) {
		return files[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled view only when it is an ImageView; otherwise it creates a new one.
		ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
				Gallery.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Decodes the full file again on every call, on the calling thread. A file that is not an
		// image decodes to null and leaves the view empty.
		imageView.setImageBitmap(BitmapFactory.decodeFile(files[position].getPath()));
		return imageView;
	}
}
