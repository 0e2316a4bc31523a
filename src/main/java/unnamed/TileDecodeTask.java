/*
 * Decodes one received image block on the owner's handler and draws it into the picture held for
 * its camera. A block with row -1 becomes a 256x190 main bitmap. Any other block is drawn at its
 * column and row into a larger second bitmap. The first such block creates that bitmap by
 * stretching the main bitmap over it, after which the main bitmap is dropped.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.Toast;

/**
 * 解码收到的图片块并绘制到对应相机的图片上
 */
class TileDecodeTask implements Runnable {
	final OverlayUpdateObserver observer;

	TileDecodeTask(OverlayUpdateObserver observer, Object data) {
		this.observer = observer;
		this.data = data;
	}

	private final Object data;

	public void run() {
		
		ImageInfo imageInfo = (ImageInfo) data;
		byte[] aData = imageInfo.getData();
		int camID = imageInfo.getCameraIndex();
		String stationID = imageInfo.getStationId();
		// Blocks for any station other than the owner's current station are discarded without
		// decoding.
		if (stationID.equals(observer.owner.station.getStationId())) { // 比较接受数据的PID和当前PID
			
			Bitmap blockBitmap = BitmapFactory.decodeByteArray(aData, 0,aData.length);

			// Data that cannot be decoded yields null, and the block is dropped.
			if (blockBitmap != null) {
				int row = imageInfo.getRow();
				int col = imageInfo.getColumn();
				if (row == -1) {
					
					Bitmap bigBitmap = Bitmap.createBitmap(256 , 190,
							Bitmap.Config.RGB_565);

					Canvas mCanvas = new Canvas(bigBitmap);
					Rect rs = new Rect();
					Rect rd = new Rect();
					rs.left = 0;
					rs.top = 0;
					rs.right = 256;
					rs.bottom = 190;
					rd.left = 0;
					rd.top = 0;
					rd.right = 256;
					rd.bottom = 190;
					// Source and destination rectangles match, so the top-left 256x190 region of
					// the decoded image is copied unscaled, and anything beyond it is cut off.
					mCanvas.drawBitmap(blockBitmap, rs, rd, null);
					mCanvas.save(Canvas.ALL_SAVE_FLAG);
					mCanvas.restore();

					blockBitmap.recycle();
					
					// A further fetch is requested only for the camera the station currently has
					// selected.
					if(camID == observer.owner.station.getCameraIndex()) {
						observer.owner.bigPicFetcher.FetchBigPic(camID, stationID);
					}
					((TileBitmapHolder) observer.owner.cameraPictures.get(camID)).setMainBitmap(bigBitmap);
					
					// Sends empty message 4 to the owner's UI handler after the main bitmap is
					// stored.
					observer.owner.uiHandler.sendEmptyMessage(4);

				} else {
					// With no camera pictures held yet, grid blocks have nowhere to go and are
					// dropped.
					if(observer.owner.cameraPictures.size() == 0) {
						return;
					}else {
						((TileBitmapHolder) observer.owner.cameraPictures.get(camID)).grid[col][row] = 1;
						// The first grid block for a camera creates a 1392x1040 bitmap (256*5+112
						// by 208*5); later blocks take the else branch and are painted into it.
						if (((TileBitmapHolder) observer.owner.cameraPictures.get(camID)).getSecondBitmap() == null
								&& observer.owner.cameraPictures.size() > 0) {
							Bitmap mBigBmp = null;
							try {
								 mBigBmp = Bitmap.createBitmap(
										256 * 5 + 112, 208 * 5, 
										Bitmap.Config.RGB_565);
							} catch (OutOfMemoryError e) {
								// If allocation fails, a long toast is shown, a garbage collection
								// is requested, and this block is lost.
								e.printStackTrace();
								Toast.makeText(observer.owner.context, "\u60a8\u624b\u673a\u7684\u5185\u5b58\u7a7a\u95f4\u4e0d\u8db3",
										Toast.LENGTH_LONG).show();
								System.gc();
								return;
							}
							Canvas mCanvas = new Canvas(mBigBmp);
							Rect rs = new Rect();
							Rect rd = new Rect();
							rs.left = 0;
							rs.top = 0;
							rs.right = 256;
							rs.bottom = 190;
							rd.left = 0;
							rd.top = 0;
							rd.right = 256 * 5 + 112;
							// The 256x190 main bitmap, when present, is stretched over the whole
							// 1392x1040 canvas before the block is drawn on top.
							rd.bottom = 208 * 5;
							if(((TileBitmapHolder) observer.owner.cameraPictures.get(camID)).getMainBitmap() != null) {
								mCanvas.drawBitmap(((TileBitmapHolder) observer.owner.cameraPictures.get(camID))
										.getMainBitmap(), rs, rd, null);
							}
							
							// Blocks sit on a 256-pixel grid; for example, col 2, row 1 is drawn
							// with its top-left corner at 512,256.
							mCanvas
									.drawBitmap(blockBitmap, col * 256 , row
											* 256 , null);
							mCanvas.save(Canvas.ALL_SAVE_FLAG);
							mCanvas.restore();
							blockBitmap.recycle();
							((TileBitmapHolder) observer.owner.cameraPictures.get(camID)).setSecondBitmap(mBigBmp);
							

							((TileBitmapHolder) observer.owner.cameraPictures.get(camID)).setMainBitmap(null);
							
						} else {
							if (((TileBitmapHolder) observer.owner.cameraPictures.get(camID)).getSecondBitmap() != null) {
								Canvas mCanvas = new Canvas(
										 ((TileBitmapHolder) observer.owner.cameraPictures.get(camID)).getSecondBitmap());
								mCanvas.drawBitmap(blockBitmap, col * 256 ,
										row * 256, null);
								mCanvas.save(Canvas.ALL_SAVE_FLAG);
								mCanvas.restore();
							}
							// The decoded block is recycled once drawn, because its pixels have
							// been copied into the second bitmap.
							blockBitmap.recycle();
						}
					}
				}
			}
		}
		
	}
}
