/*
 * Layout with three image slots, each with a preview image and a close button that onFinishInflate
 * looks up and wires once. Bitmaps live in selectedImages; adding or removing one redraws the
 * first three slots, reports the new count to OnCountChange and returns whether there is room for
 * another image. getSelectedImagesPath writes the bitmaps to JPEG files the first time it is
 * called after a change, because every redraw resets hadSaved.
 */
package com.fenbenix.cgt.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenbenix.cgt.R;
import com.fenbenix.cgt.util.ApplicationMain;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class ImagesLayout extends LinearLayout {
	public ImagesLayout(Context context) {
		super(context);
	}

	public ImagesLayout(Context context, AttributeSet attr) {
		super(context, attr);
	}

	/**
	 * True while pathList matches the current images; redrawSelectedImages resets it to false.
	 */
	private boolean hadSaved = false;

	// writes the selected images as jpg files into the temp directory and remembers their paths
	public void setHadSaved(boolean b) {
		// Only a change from false to true does any work; setHadSaved(false) changes nothing.
		if (b && !hadSaved) {
			hadSaved = b;
			pathList = new ArrayList<String>();
			int ii = 0;
			String imagePath = ApplicationMain.getInstance().getConfigPath(FILEDIRPATH);
			File imagePathFile = new File(imagePath);
			if (!imagePathFile.exists()) {
				imagePathFile.mkdirs();
			}
			for (Bitmap selectedImageitem : selectedImages) {
				// Files are named by position (0.jpg, 1.jpg and so on), so a later save overwrites
				// the file at the same index.
				File imagePathFileItem = new File(imagePath, Integer.toString(ii) + ".jpg");
				try {
					imagePathFileItem.createNewFile();
					OutputStream fou = new FileOutputStream(imagePathFileItem);
					try {
						selectedImageitem
								.compress(Bitmap.CompressFormat.JPEG, 80, fou);
						fou.flush();
					} finally {
						fou.close();
					}
					// A path is added only after a successful write, so after an IOException
					// pathList is shorter than the image list and its indices no longer match the
					// image positions.
					pathList.add(imagePathFileItem.getAbsolutePath());
				} catch (IOException e) {

					e.printStackTrace();
				}
				ii++;
			}
		}
	}

	private static final String FILEDIRPATH = "tempimageview";
	private ArrayList<Bitmap> selectedImages = new ArrayList<Bitmap>();
	private ArrayList<String> pathList;

	/**
	 * These are non-static inner classes, so implementations are created against an ImagesLayout
	 * instance.
	 */
	abstract public class OnPreviewImage {
		public abstract void previewImage(int i);
	}

	abstract public class OnCountChange {
		public abstract void getNowCount(int count);
	}

	private OnPreviewImage onPreviewImage;
	private OnCountChange onCountChange;

	public void setOnPreviewImage(OnPreviewImage onPreviewImage2) {
		onPreviewImage = onPreviewImage2;
	}

	public void setOnCountChange(OnCountChange onCountChange) {
		this.onCountChange = onCountChange;

	}

	public Bitmap[] getSelectedImages() {
		Bitmap[] selectedImagesInArray = new Bitmap[selectedImages.size()];
		return selectedImages.toArray(selectedImagesInArray);
	}

	public ArrayList<String> getSelectedImagesPath() {
		if (!hadSaved) {
			setHadSaved(true);
		}

		// pathList is never null here, because a false hadSaved always triggers a save first.
		return pathList;
	}

	public int getSelectedImageCount() {
		return selectedImages.size();
	}

	public boolean removeSelectedImage(int removeIndex) {
		// An out-of-range index removes nothing, but the count is still reported and the room
		// check still returned.
		if (selectedImages.size() > removeIndex) {
			selectedImages.remove(removeIndex);
			redrawSelectedImages();
		}
		if (onCountChange != null) {
			onCountChange.getNowCount(selectedImages.size());
		}
		// Returns true while fewer than three images are held; e.g. removing one of three leaves 2
		// and returns true. The same check in addSelectedImage does not stop a fourth image from
		// being added; only the first three are shown.
		if (selectedImages.size() < 3) {
			return true;
		} else {
			return false;
		}
	}

	protected void previewImage(int index) {
		if (selectedImages.size() > index && onPreviewImage != null) {
			onPreviewImage.previewImage(index);
		}
	}

	public boolean addSelectedImage(Bitmap bm) {
		selectedImages.add(bm);
		redrawSelectedImages();
		if (onCountChange != null) {
			onCountChange.getNowCount(selectedImages.size());
		}
		if (selectedImages.size() < 3) {
			return true;
		} else {
			return false;
		}
	}

	private void redrawSelectedImages() {
		try {
			// Slots with no matching image are cleared with null.
			image1.setImageBitmap((selectedImages.size() > 0 ? selectedImages
					.get(0) : null));
			image2.setImageBitmap((selectedImages.size() > 1 ? selectedImages
					.get(1) : null));
			image3.setImageBitmap((selectedImages.size() > 2 ? selectedImages
					.get(2) : null));
			if (selectedImages.size() > 0)
				requestFocus(300);
		} catch (Exception ex) {
			Log.w("XmlHelper", ex.toString());
		}
		// Any change to the image list makes the saved files stale.
		hadSaved = false;
	}

	private android.view.View.OnClickListener closeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each close button removes the image in its own slot, 0 to 2.
			if (v == closeBtn1) {
				removeSelectedImage(0);
			} else if (v == closeBtn2) {
				removeSelectedImage(1);
			} else if (v == closeBtn3) {
				removeSelectedImage(2);
			}
		}
	};
	private View.OnClickListener previewListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == image1) {
				previewImage(0);
			} else if (v == image2) {
				previewImage(1);
			} else if (v == image3) {
				previewImage(2);
			}
		}
	};

	private ImageView image1, image2, image3;
	private ImageButton closeBtn1, closeBtn2, closeBtn3;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The guard keeps the view lookups and listener wiring from running twice.
		if (image1 == null) {
			image1 = ((ImageView) findViewById(R.id.image1));
			image2 = ((ImageView) findViewById(R.id.image2));
			image3 = ((ImageView) findViewById(R.id.image3));

			image1.setOnClickListener(previewListener);
			image2.setOnClickListener(previewListener);
			image3.setOnClickListener(previewListener);

			closeBtn1 = (ImageButton) findViewById(R.id.closeBtn1);
			closeBtn2 = (ImageButton) findViewById(R.id.closeBtn2);
			closeBtn3 = (ImageButton) findViewById(R.id.closeBtn3);

			closeBtn1.setOnClickListener(closeListener);
			closeBtn2.setOnClickListener(closeListener);
			closeBtn3.setOnClickListener(closeListener);
		}
	}

}
