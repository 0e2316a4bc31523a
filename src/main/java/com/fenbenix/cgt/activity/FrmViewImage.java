/*
 * Full-screen gallery that pages through bitmaps in a FlingView, with a title showing the image
 * number and a row of dots marking the current image. Images come from the launching intent: file
 * paths under BITMAPKEY, or a case id under CASEIDKEY. For a case id, cached files are used when
 * present; otherwise the images are fetched on a worker as attachments. The worker's
 * REQUEST_CASEATTACH message is decoded in handleMessage, and setImageList and setNowViewingIndex
 * then refresh the pager and the dots. doDestroy recycles the bitmaps held in imageList.
 */
package com.fenbenix.cgt.activity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.widget.ImageView;

import com.fenbenix.cgt.R;
import com.fenbenix.cgt.model.CaseAttach;
import com.fenbenix.cgt.model.ResponseResult;
import com.fenbenix.cgt.request.Request;
import com.fenbenix.cgt.util.BaseThread;
import com.fenbenix.cgt.util.HandlerStatus;
import com.fenbenix.cgt.util.Msg;
import com.fenbenix.cgt.view.FlingView;
import com.fenbenix.cgt.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class FrmViewImage extends BaseActivity {

	private BaseThread threadGetAttach;
	/**
	 * Intent extra keys: CASEIDKEY holds a case id string, FIRSTSHOWINDEX holds a zero-based int,
	 * and BITMAPKEY holds a serializable ArrayList of file paths.
	 */
	public static final String CASEIDKEY = "CASEID";
	public static final String FIRSTSHOWINDEX = "FIRSTSHOWINDEX";
	public static final String BITMAPKEY = "BITMAPKEY";
	private List<Bitmap> imageList;
	private TitleBar titlebar;
	private FlingView flingView;
	
	private ImageView imageForIndex;

	/**
	 * Stays -1 until setNowViewingIndex first runs.
	 */
	private int nowViewingIndex = -1;

	public int getNowViewingIndex() {
		return nowViewingIndex;
	}

	/**
	 * 设置显示第几张图片
	 * 
	 * @param nowViewingIndex
	 *            第几张图片，从0开始计算
	 */
	public void setNowViewingIndex(int nowViewingIndex) {
		if (!(getImageList() == null || getImageList().size() <= 0)) {
			// An out-of-range index leaves the field and title unchanged. The dots are still
			// redrawn, with none of them white, and flingView still receives the raw value.
			if(nowViewingIndex>=0&&nowViewingIndex<getImageList().size()){
				this.nowViewingIndex = nowViewingIndex;
				titlebar.setTitleText("图片" + (this.nowViewingIndex + 1));
			}
			int length = getImageList().size();
			// Each image gets a 16-pixel cell. For example, 3 images give a 48x16 bitmap with dots
			// of radius 4 centred at x = 8, 24 and 40.
			Bitmap viewForIndex = Bitmap.createBitmap(length*16, 16, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(viewForIndex);
			Paint paintOff = new Paint();
			paintOff.setARGB(255,122,122,122);
			for(int i=0;i<length;i++){
				if(i!=nowViewingIndex){
					canvas.drawCircle((float)(16*(i+0.5)), 8, 4, paintOff);
				}else{
					Paint paintOn = new Paint();
					paintOn.setARGB(255,255,255,255);
					canvas.drawCircle((float)(16*(i + 0.5)), 8, 4, paintOn);
				}
			}
			imageForIndex.setImageBitmap(viewForIndex);
		} else {
			// With no images loaded yet, the index is stored unchecked so handleMessage can
			// re-apply it once the fetched images arrive.
			this.nowViewingIndex = nowViewingIndex;
		}
		flingView.setPosition(nowViewingIndex);
	}

	public List<Bitmap> getImageList() {
		return imageList;
	}

	public void setImageList(List<Bitmap> imageList) {
		this.imageList = imageList;
		// flingView must already be bound by setLayout, and imageList must be non-null.
		flingView.setBitmaps(imageList.toArray(new Bitmap[0]));
	}

	@Override
	protected void addEventListener() {
		flingView.setOnIndexChange(flingView.new OnIndexChange() {
			
			@Override
			public void onIndexChanged(int nowIndex) {
				setNowViewingIndex(nowIndex);
			}
		});
	}

	@Override
	protected void handleMessage(Message msg) {
		if (msg.what == HandlerStatus.REQUEST_CASEATTACH) {
			if (msg.arg1 == HandlerStatus.HANDLE_OK) {
				@SuppressWarnings("unchecked")
				List<CaseAttach> imageAttachList = (List<CaseAttach>) msg.obj;
				List<Bitmap> bitmapList = new ArrayList<Bitmap>();

				// BitmapFactory returns null for bytes it cannot decode, and such a null is still
				// added to the list.
				for (CaseAttach image : imageAttachList) {
					byte[] imageBytes = image.getAttachContent();
					Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes,
							0, imageBytes.length);
					bitmapList.add(bitmap);
				}
				if (bitmapList.size() > 0) {
					setImageList(bitmapList);
					// Re-applies the index stored while the list was empty, which also draws the
					// dots and title for the first time.
					setNowViewingIndex(getNowViewingIndex());// 重置图片序号，加载头部序号
				} else {
					Msg.showInfo(this, "没有图片！");
				}
			} else if (msg.arg1 == HandlerStatus.HANDLE_FAIL) {
				Msg.showInfo(this, "获取图片失败！");
			} else if (msg.arg1 == HandlerStatus.HANDLE_ERROR) {
				Msg.showInfo(this, "获取图片出错！");
			}
			// Closed for every result code, including codes not handled above.
			closeProgress();
		}
	}

	@Override
	protected void onCancelProgress(DialogInterface dialog) {
		if (threadGetAttach != null) {
			threadGetAttach.interrupt();
			// Closes the viewer, since a cancelled fetch leaves nothing to show.
			finish();
		}
	}

	@Override
	protected void setLayout() {
		initActivity();
		setContentView(R.layout.viewimage);
		titlebar = (TitleBar) findViewById(R.id.titlebar);
		titlebar.setHelpBtnVisible(false);
		flingView = (FlingView)findViewById(R.id.viewFlipperContainer);
		imageForIndex = (ImageView) findViewById(R.id.imageForIndex);
	}

	@Override
	protected void doInit() {
		setDataFromParent();
		
	}

	@Override
	protected void doDestroy() {
		if (!(getImageList() == null || getImageList().size() <= 0)) {
			for (Bitmap image : getImageList()) {
				if (image != null) {
					image.recycle();
				}
				System.gc();
			}
		}
	}

	/**
	 * 从跳转页面获取数据
	 */
	@SuppressWarnings("unchecked")
	private void setDataFromParent() {
		Bundle bundle = getIntent().getExtras();
		// BITMAPKEY takes precedence over CASEIDKEY when both are present.
		if (bundle.containsKey(BITMAPKEY)) {
			List<String> imagePathList = (ArrayList<String>) bundle
					.getSerializable(BITMAPKEY);
			List<Bitmap> bitmapList = new ArrayList<Bitmap>();
			for (String imagePath : imagePathList) {
				// decodeFile returns null for an unreadable path, and that null is kept in the
				// list.
				bitmapList.add(BitmapFactory.decodeFile(imagePath));
			}
			setImageList(bitmapList);
		} else if (bundle.containsKey(CASEIDKEY)) {
			String caseId = bundle.getString(CASEIDKEY);
			List<String> imagePathList = new ArrayList<String>();
			// If the cache lookup throws, the list stays empty and the images are fetched over the
			// network instead.
			try {
				imagePathList = Request.getRequest().getCacheImage(caseId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (imagePathList.size() > 0) {
				List<Bitmap> bitmapList = new ArrayList<Bitmap>();
				for (String imagePath : imagePathList) {
					bitmapList.add(BitmapFactory.decodeFile(imagePath));
				}
				setImageList(bitmapList);
			} else {
				getCaseAttach(caseId);
			}
		}
		// Runs even while a network fetch is pending. In that case no list exists yet, so only the
		// index is stored.
		if (bundle.containsKey(FIRSTSHOWINDEX)) {
			setNowViewingIndex(bundle.getInt(FIRSTSHOWINDEX));
		} else {
			setNowViewingIndex(0);
		}
	}

	/**
	 * 获取工单照片
	 * 
	 * @param caseId
	 *            工单编号
	 */
	private void getCaseAttach(String caseId) {
		threadGetAttach = new BaseThread(baseHandler) {
			@Override
			public void runThread() {
				Message msg = threadGetAttach.obtainMessage();
				if (msg != null) {
					msg.what = HandlerStatus.REQUEST_CASEATTACH;
					try {
						ResponseResult<List<CaseAttach>> result = Request
								.getRequest().getCaseAttach(caseId, "image");
						if (result.isSuccess()) {
							msg.arg1 = HandlerStatus.HANDLE_OK;
							msg.obj = result.getResultObj();
						} else {
							if (result.isHadError()) {
								msg.arg1 = HandlerStatus.HANDLE_ERROR;
							} else {
								msg.arg1 = HandlerStatus.HANDLE_FAIL;
							}
						}
					} catch (Exception e) {
						msg.arg1 = HandlerStatus.HANDLE_ERROR;
					}
					threadGetAttach.sendMessage(msg);
				}
			}
		};
		showProgress("获取图片中。。。", "图片查看");
		threadGetAttach.start();
	}

}
