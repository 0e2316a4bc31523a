/*
 * Shows a case passed in through the intent so it can be re-checked, and submits the re-check
 * result with up to three photos, a sound recording and a video. Submission runs in two stages.
 * submitField first sends the chosen result and description on a background thread. Its reply in
 * handleMessage supplies the picture and event ids that the attachment uploads then use. Every
 * background job is a BaseThread stored in threadList under a fixed key that reports back through
 * baseHandler with a HandlerStatus code, and the activity closes only once
 * checkIsNeedCloseProgress finds no registered thread still going.
 */
package com.fenbenix.cgt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.fenbenix.cgt.R;
import com.fenbenix.cgt.model.CaseModel;
import com.fenbenix.cgt.model.ResponseResult;
import com.fenbenix.cgt.request.Request;
import com.fenbenix.cgt.util.ActivityTools;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.BaseThread;
import com.fenbenix.cgt.util.BitmapConvert;
import com.fenbenix.cgt.util.HandlerStatus;
import com.fenbenix.cgt.util.Msg;
import com.fenbenix.cgt.util.MsgCallback;
import com.fenbenix.cgt.util.StringUtils;
import com.fenbenix.cgt.util.config.CgtConfig;
import com.fenbenix.cgt.view.ImagesLayout;
import com.fenbenix.cgt.view.SoundRecorder;
import com.fenbenix.cgt.view.TitleBar;
import com.fenbenix.cgt.view.VideoRecorder;

import java.util.HashMap;

public class FrmProblemReCheckDetail extends BaseActivity {

	private EditText txtProblemType, txtLargeClass, txtSmallClass,
			txtModules, txtAddress, txtEventDesc;
	private LinearLayout layoutOpinion;
	private EditText txtOpinion, txtCheckRequire;
	private EditText txtCheckResult;
	private EditText txtCheckedTime, txtUpdateTime, txtLimitTime;
	private Button btnViewOldImage, btnViewOldAudio, btnViewOldVideo, btnViewOldPoint;
	private EditText txtReCheckDesc;
	private Button btnGetImage, btnGetAudio, btnGetVideo, btnSubmit;
	private Spinner spinReCheckResult;
	
	private ImagesLayout imagesLayout;
	private SoundRecorder soundRecorder;
	private VideoRecorder videoRecorder;
	/**
	 * Passed into takeAudio and replaced by its return value on each click, so the same dialog
	 * reference is kept between clicks.
	 */
	private AlertDialog soundDialog;
	
	private CaseModel sourceCase;
	/**
	 * Holds the running background jobs by key; the seven keys below are the only ones used, hence
	 * the capacity of 7. handleMessage looks each job up again by key to interrupt it, and
	 * onCancelProgress clears the whole map.
	 */
	private HashMap<String, BaseThread> threadList = new HashMap<String, BaseThread>(7);
	private final String THREAD_SUBMIT_FIELD = "THREAD_SUBMIT_FIELD";
	/**
	 * The three picture keys must equal "THREAD_SUBMIT_PICTURE" plus an index of 0 to 2, because
	 * submitPicture builds its keys that way.
	 */
	private final String THREAD_SUBMIT_PICTURE0 = "THREAD_SUBMIT_PICTURE0";
	private final String THREAD_SUBMIT_PICTURE1 = "THREAD_SUBMIT_PICTURE1";
	private final String THREAD_SUBMIT_PICTURE2 = "THREAD_SUBMIT_PICTURE2";
	private final String THREAD_SUBMIT_AUDIO = "THREAD_SUBMIT_Audio";
	private final String THREAD_SUBMIT_VIDEO = "THREAD_SUBMIT_Video";
	private final String THREAD_GET_ATTACH = "THREAD_GET_Attach";
	/**
	 * pictureId and eventId are set only from a successful field submission reply. While both are
	 * non-empty, submitData skips the field step and only retries the attachment uploads.
	 */
	private String pictureId;
	private String eventId;
	
	@Override
	protected void setLayout() {
		initActivity();
		setContentView(R.layout.problemrecheckdetail);

		txtProblemType = (EditText)findViewById(R.id.txtProblemType);
		txtLargeClass = (EditText)findViewById(R.id.txtLargeClass);
		txtSmallClass = (EditText)findViewById(R.id.txtSmallClass);
		txtModules = (EditText)findViewById(R.id.txtModules);
		txtAddress = (EditText)findViewById(R.id.txtAddress);
		txtEventDesc = (EditText)findViewById(R.id.txtEventDesc);
		layoutOpinion = (LinearLayout)findViewById(R.id.layoutOpinion);
		txtOpinion = (EditText)findViewById(R.id.txtOpinion);
		txtCheckRequire = (EditText)findViewById(R.id.txtCheckRequire);
		txtCheckResult = (EditText)findViewById(R.id.txtCheckResult);
		txtCheckedTime = (EditText)findViewById(R.id.txtCheckedTime);
		txtUpdateTime = (EditText)findViewById(R.id.txtUpdateTime);
		txtLimitTime = (EditText)findViewById(R.id.txtLimitTime);
		btnViewOldImage = (Button)findViewById(R.id.btnViewOldImage);
		btnViewOldAudio = (Button)findViewById(R.id.btnViewOldAudio);
		btnViewOldVideo = (Button)findViewById(R.id.btnViewOldVideo);
		btnViewOldPoint = (Button)findViewById(R.id.btnViewOldPoint);
		spinReCheckResult = (Spinner)findViewById(R.id.spinReCheckResult);
		txtReCheckDesc = (EditText)findViewById(R.id.txtReCheckDesc);
		btnGetImage = (Button)findViewById(R.id.btnGetImage);
		btnGetAudio = (Button)findViewById(R.id.btnGetAudio);
		btnGetVideo = (Button)findViewById(R.id.btnGetVideo);
		btnSubmit = (Button)findViewById(R.id.btnSubmit);
		// Created directly rather than inflated, and never added to the layout; only its recorded
		// file path and its file-exists flag are used.
		videoRecorder = new VideoRecorder();
		
		//顶部工具栏
		TitleBar titlebar = (TitleBar)findViewById(R.id.titlebar);
		titlebar.setTitleText(R.string.module_problemrecheck);
		titlebar.setToHelpPanelId(R.id.layoutAjfhHelp);
		
		// Both views are inflated through ApplicationMain. Only imagesLayout is added to the
		// screen, while soundRecorder is handed to takeAudio for its dialog.
		imagesLayout = (ImagesLayout)ApplicationMain.getInstance().inflateView(R.layout.imagelayout);
		soundRecorder = (SoundRecorder)ApplicationMain.getInstance().inflateView(R.layout.soundrecorderview);
		LinearLayout mainLayout = (LinearLayout)findViewById(R.id.MainLayout);
		mainLayout.addView(imagesLayout);
		imagesLayout.setVisibility(View.GONE);
		// Position 0 of this spinner counts as "nothing chosen" in checkFieldValue.
		spinReCheckResult.setAdapter(ActivityTools.getInstance().getSpinAdapter(R.array.spinner_recheck_result, this));
	}

	@Override
	protected void doInit() {
		setDataFromProblemItem();
	}

	@Override
	protected void addEventListener() {
		imagesLayout.setOnCountChange(imagesLayout.new OnCountChange(){
			@Override
			public void getNowCount(int nowCount) {
				// The thumbnail strip is hidden while it is empty, and it takes focus after each
				// change.
				imagesLayout.setVisibility(nowCount == 0 ? View.GONE : View.VISIBLE);
				// The three-image cap matches the three picture upload slots, SUBMIT_PICTURE0 to
				// SUBMIT_PICTURE2, that handleMessage handles.
				btnGetImage.setEnabled(nowCount < 3);//最多三张图片
				imagesLayout.requestFocus();
			}
		});
		
		imagesLayout.setOnPreviewImage(imagesLayout.new OnPreviewImage(){
			@Override
			public void previewImage(int viewIndex) {
				Intent intent = new Intent(FrmProblemReCheckDetail.this, FrmViewImage.class);
				// The viewer gets the paths of the selected images and the tapped index, so it
				// opens on the image that was touched.
				intent.putExtra("BITMAPKEY", imagesLayout.getSelectedImagesPath());
				intent.putExtra("FIRSTSHOWINDEX", viewIndex);
				startActivity(intent);
			}
		});
		
		btnSubmit.setOnClickListener(onClickListener);
		btnViewOldImage.setOnClickListener(onClickListener);
		btnViewOldAudio.setOnClickListener(onClickListener);
		btnViewOldVideo.setOnClickListener(onClickListener);
		btnViewOldPoint.setOnClickListener(onClickListener);
		btnGetImage.setOnClickListener(onClickListener);
		btnGetAudio.setOnClickListener(onClickListener);
		btnGetVideo.setOnClickListener(onClickListener);
	}
	
	@Override
	protected void handleMessage(Message msg){
		if (msg.what == HandlerStatus.SUBMIT_FIELDVALUE){//案卷复核提交
			// Each report first interrupts the thread that sent it, found again by its fixed key.
			threadList.get(THREAD_SUBMIT_FIELD).interrupt();
			if (msg.arg1 == HandlerStatus.HANDLE_OK){
				if (msg.obj != null){
					// On success the field thread puts the whole ResponseResult into obj; its
					// String[] payload has the picture id at index 0 and the event id at index 1.
					String[] resultIds = (String[])((ResponseResult<?>)msg.obj).getResultObj();
					if (resultIds != null){
						pictureId = resultIds[0];
						eventId = resultIds[1];
						Msg.showInfo(this, "案卷复核文本值上传成功！");
						//判断是否需要上传照片
						if (imagesLayout.getSelectedImageCount() > 0 || soundRecorder.getIsSoundFileExists()){
							// Each kind of attachment gets its own thread, so photos, audio and
							// video upload in parallel, and each one reports back separately
							// below.
							if (imagesLayout.getSelectedImageCount() > 0){
								//上传照片
								submitPicture(pictureId, eventId);
							}
							if (soundRecorder.getIsSoundFileExists()){
								//上传录音
								submitAudio(pictureId, eventId);
							}
							// The video upload is given only the picture id; its thread reads the
							// eventId field at run time instead.
							if (videoRecorder.getIsSoundFileExists()){
								//上传视频
								submitVideo(pictureId);
							}
						}else finishActivity(checkIsNeedCloseProgress());//可关闭
					}else
						Msg.showInfo(this, "案卷复核提交失败！");
				}
			}else if (msg.arg1 == HandlerStatus.HANDLE_FAIL)
				Msg.showInfo(this, "案卷复核提交失败！");
			else
				Msg.showInfo(this, "案卷复核时出错！");
			
			//关闭进度框
			checkIsNeedCloseProgress();
		}else if (msg.what == HandlerStatus.REQUEST_CASEATTACH){//获取音/视频地址
			// The reply carries a file name or address; a blank one means the server has no such
			// media for this case.
			threadList.get(THREAD_GET_ATTACH).interrupt();
			if (msg.arg1 == HandlerStatus.HANDLE_OK){
				if (msg.obj != null){
					String fileName = (String)msg.obj;
					if (StringUtils.isNotBlank(fileName))
						ActivityTools.getInstance().playNetVideo(FrmProblemReCheckDetail.this, fileName);
					else
						Msg.showInfo(this, "该案卷没有音/视频！");
				}
			}else if (msg.arg1 == HandlerStatus.HANDLE_FAIL)
				Msg.showInfo(this, "获取音/视频失败！");
			else
				Msg.showInfo(this, "获取音/视频出错！");
			//关闭进度框
			closeProgress();
		}else if (msg.what == HandlerStatus.SUBMIT_PICTURE0){//上传照片1
			// Each finished upload tries to close the screen. For example, with two photos and an
			// audio clip, the first two reports find other threads still going and return false,
			// and only the last report returns true and finishes.
			threadList.get(THREAD_SUBMIT_PICTURE0).interrupt();
			if (msg.arg1 == HandlerStatus.HANDLE_OK) {
				Msg.showInfo(this, "图片1上传成功！");
				finishActivity(checkIsNeedCloseProgress());//可关闭
			}else if (msg.arg1 == HandlerStatus.HANDLE_FAIL)
				Msg.showInfo(this, "上传图片1失败！");
			else
				Msg.showInfo(this, "上传图片1时出现错误！");
			//关闭进度框
			checkIsNeedCloseProgress();
		}else if (msg.what == HandlerStatus.SUBMIT_PICTURE1){//上传照片2
			threadList.get(THREAD_SUBMIT_PICTURE1).interrupt();
			if (msg.arg1 == HandlerStatus.HANDLE_OK) {
				Msg.showInfo(this, "图片2上传成功！");
				finishActivity(checkIsNeedCloseProgress());//可关闭
			}else if (msg.arg1 == HandlerStatus.HANDLE_FAIL)
				Msg.showInfo(this, "上传图片2失败！");
			else
				Msg.showInfo(this, "上传图片2时出现错误！");
			//关闭进度框
			checkIsNeedCloseProgress();
		}else if (msg.what == HandlerStatus.SUBMIT_PICTURE2){//上传照片3
			threadList.get(THREAD_SUBMIT_PICTURE2).interrupt();
			if (msg.arg1 == HandlerStatus.HANDLE_OK) {
				Msg.showInfo(this, "图片3上传成功！");
				finishActivity(checkIsNeedCloseProgress());//可关闭
			}else if (msg.arg1 == HandlerStatus.HANDLE_FAIL)
				Msg.showInfo(this, "上传图片3失败！");
			else
				Msg.showInfo(this, "上传图片3时出现错误！");
			//关闭进度框
			checkIsNeedCloseProgress();
		}else if (msg.what == HandlerStatus.SUBMIT_AUDIO){//上传录音
			threadList.get(THREAD_SUBMIT_AUDIO).interrupt();
			if (msg.arg1 == HandlerStatus.HANDLE_OK){
				Msg.showInfo(this, "录音上传成功！");
				finishActivity(checkIsNeedCloseProgress());//可关闭
			}else if (msg.arg1 == HandlerStatus.HANDLE_FAIL)
				Msg.showInfo(this, "录音上传失败！");
			else
				Msg.showInfo(this, "录音上传时出现错误！");
			//关闭进度框
			checkIsNeedCloseProgress();
		}else if (msg.what == HandlerStatus.SUBMIT_VIDEO){//上传视频
			threadList.get(THREAD_SUBMIT_VIDEO).interrupt();
			if (msg.arg1 == HandlerStatus.HANDLE_OK){
				Msg.showInfo(this, "视频上传成功！");
				finishActivity(checkIsNeedCloseProgress());//可关闭
			}else if (msg.arg1 == HandlerStatus.HANDLE_FAIL)
				Msg.showInfo(this, "视频上传失败！");
			else
				Msg.showInfo(this, "视频上传时出现错误！");
			//关闭进度框
			checkIsNeedCloseProgress();
		}
	}
	
	@Override
	protected void onCancelProgress(DialogInterface dialog){
		// Interrupts every job when the progress dialog is cancelled.
		for(BaseThread thread : threadList.values()){
			if (thread != null) thread.interrupt();
		}
		// After the clear, the field thread no longer finds itself under its key and so drops its
		// reply.
		threadList.clear();
	}

	private View.OnClickListener onClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View view){
			if (view == btnGetImage){
				ActivityTools.getInstance().takePicture(SELECT_PICTURE, TAKE_PHOTO, FrmProblemReCheckDetail.this);
			}else if (view == btnGetAudio){
				soundDialog = ActivityTools.getInstance().takeAudio(soundRecorder, soundDialog, btnGetAudio, FrmProblemReCheckDetail.this);
			}else if (view == btnGetVideo){
				// The button text doubles as state: it reads input_getVideo until onActivityResult
				// sees a recorded file, and after that a tap plays the video instead of recording.
				if (btnGetVideo.getText().equals(getResources().getString(R.string.input_getVideo)))
					ActivityTools.getInstance().takeVideo(FrmProblemReCheckDetail.this, videoRecorder);
				else
					ActivityTools.getInstance().palyVideo(FrmProblemReCheckDetail.this);
			}else if (view == btnSubmit){
				submitData();
			}else if (view == btnViewOldImage){
				viewOldImages();
			}else if (view == btnViewOldAudio){
				viewOldAudio();
			}else if (view == btnViewOldVideo){
				viewOldVideo();
			}else if (view == btnViewOldPoint){
				viewOldPoint();
			}
		}
	};

	/**
	 * Request codes used to tell the gallery, camera and video results apart in onActivityResult.
	 */
	private static int SELECT_PICTURE = 0;
	private static int TAKE_PHOTO = 1;
	private static int TAKE_VIDEO = 200;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) { 
	    // Cancelled or failed results are ignored, which leaves the images and the video button
	    // unchanged.
	    if (resultCode == RESULT_OK){
	    	if (requestCode == SELECT_PICTURE){//从相册选取
	    		Bitmap yourSelectedImage = getImageFromReturnIntent(imageReturnedIntent);
	    		if (yourSelectedImage != null) imagesLayout.addSelectedImage(yourSelectedImage);
	    	}else if (requestCode == TAKE_PHOTO){//拍摄照片
	    		Bitmap bitmap = getImageFromCameraIntent(imageReturnedIntent);
	    		if (bitmap != null) imagesLayout.addSelectedImage(bitmap);
	    	}else if (requestCode == TAKE_VIDEO){//录制视频
	    		// The button label is switched according to whether the recorder's file now
	    		// exists, not according to the result intent.
	    		if (videoRecorder.getIsSoundFileExists()) btnGetVideo.setText(R.string.input_getVideoComplete);
	    		else btnGetVideo.setText(R.string.input_getVideo);
	    	}
	    }
	}
	
	/** 点击查看原始图片 */
	private void viewOldImages(){
		Intent imageViewIntent = new Intent(FrmProblemReCheckDetail.this, FrmViewImage.class);
		// Only the case id is sent, so the viewer loads the case's existing images by id.
		imageViewIntent.putExtra("CASEID", sourceCase.getId());//案卷编码
		startActivity(imageViewIntent);
	}
	
	/** 点击查看原始录音 */
	private void viewOldAudio(){
		String audioPath = null;
		try {
			// A failure while reading the local cache is treated the same as no cached entry.
			audioPath = Request.getRequest().getCacheAudioInfo(sourceCase.getId());
		} catch (Exception e) {
			e.printStackTrace();//本地缓存录音信息读取失败
		}
		// An empty cached path falls back to a server request; a cached one is played straight
		// away.
		if (StringUtils.isNullOrEmpty(audioPath))//本地缓存录音信息没有则通过服务端获取
			getCaseAttach(sourceCase.getId(), "audio");
		else//本地缓存录音信息获取成功则直接进入播放
			ActivityTools.getInstance().playNetVideo(this, audioPath);
	}
	
	/** 点击查看原始视频 */
	private void viewOldVideo(){
		String videoPath = null;
		try {
			videoPath = Request.getRequest().getCacheVideoInfo(sourceCase.getId());
		} catch (Exception e) {
			e.printStackTrace();//本地缓存视频信息读取失败
		}
		if (StringUtils.isNullOrEmpty(videoPath))//本地缓存视频信息没有则通过服务端获取
			getCaseAttach(sourceCase.getId(), "video");
		else//本地缓存视频信息获取成功则直接进入播放
			ActivityTools.getInstance().playNetVideo(this, videoPath);
	}
	
	/** 获取音/视频文件（主要用于服务端有录音/视频文件而本地缓存丢失时使用） */
	private void getCaseAttach(final String caseId, final String type){
		// Fetches the address of a case's audio or video on a background thread. The
		// REQUEST_CASEATTACH branch of handleMessage then plays it or reports that none exists.
		threadList.put(THREAD_GET_ATTACH, new BaseThread(baseHandler) {
			@Override
			public void runThread(){
				Message msg = this.obtainMessage();
				if (msg != null){
					msg.what = HandlerStatus.REQUEST_CASEATTACH;
					try {
						// type is "audio" or "video" as passed by viewOldAudio and viewOldVideo;
						// the same call serves both kinds.
						ResponseResult<String> result = Request.getRequest().getCaseAudio(caseId, type);
						
						if (result.isSuccess()){
							msg.arg1 = HandlerStatus.HANDLE_OK;
							msg.obj = result.getResultObj();
						}else if (result.isHadError())
							msg.arg1 = HandlerStatus.HANDLE_ERROR;
						else
							msg.arg1 = HandlerStatus.HANDLE_FAIL;
					} catch (Exception e) {
						msg.arg1 = HandlerStatus.HANDLE_ERROR;
					}
					this.sendMessage(msg);
				}
			}
		});
		
		showProgress("获取图片中。。。", "图片查看");
		// The thread is started only after it is registered, so handleMessage can find it under
		// THREAD_GET_ATTACH.
		threadList.get(THREAD_GET_ATTACH).start();
	}
	
	/** 点击查看原始定位信息 */
	private void viewOldPoint(){
		Intent frmMap;
		// The map screen is chosen from the configured map type: the exact value "supermap" opens
		// FrmMapSupMap, and any other value opens the ArcGIS screen.
		if (CgtConfig.MAP_TYPE.equals("supermap")) frmMap = new Intent(this, FrmMapSupMap.class);
		else frmMap = new Intent(this, FrmMapForArcGIS.class);
		frmMap.putExtra("SOURCECASEKEY", sourceCase);
		startActivity(frmMap);
	}
	
	/** 获取并显示列表中选中项详细信息 */
	private void setDataFromProblemItem() {
		// The case must arrive in the intent extras under "reCheckedProblemItem"; every later step
		// reads its id and its jbpmid from sourceCase.
		sourceCase = (CaseModel)getIntent().getExtras().getSerializable("reCheckedProblemItem");
		txtProblemType.setText(sourceCase.getCaseTypeName());
		txtLargeClass.setText(sourceCase.getCaseLClassName());
		txtSmallClass.setText(sourceCase.getCaseSClassName());
		txtModules.setText(sourceCase.getCaseModuleName());
		txtEventDesc.setText(sourceCase.getCaseSituation());
		txtAddress.setText(sourceCase.getCaseAddress());
		txtCheckRequire.setText(sourceCase.getDispatchRequire());
		txtCheckResult.setText(sourceCase.getDealResult());
		txtCheckedTime.setText(sourceCase.getEndTime());
		txtUpdateTime.setText(sourceCase.getStartTime());
		txtLimitTime.setText(sourceCase.getLimitTime());
		// The opinion section is hidden when the case has no return option text.
		if (StringUtils.isNullOrEmpty(sourceCase.getFinishReturnOption())) layoutOpinion.setVisibility(View.GONE);
		else txtOpinion.setText(sourceCase.getFinishReturnOption());
	}
	
	/** 从相机返回拿到Bitmap */
    private Bitmap getImageFromCameraIntent(Intent imageReturnedIntent){
    	//取出照片数据
    	Bitmap bitmap = BitmapConvert.resizeBitmap(ApplicationMain.getInstance().getImageTempPath());
    	// The intent is not read; the bitmap is loaded from the app's temp image path, and the
    	// result is null when that file cannot be loaded.
    	if (bitmap == null) Msg.showInfo(this, "未能获取所拍摄的图片！");

        return bitmap;
    }
    
	/** 从相册返回拿到Bitmap */
    private Bitmap getImageFromReturnIntent(Intent imageReturnedIntent){
    	Uri selectedImage = null;
    	Bitmap yourSelectedImage = null;
		try {
			// The gallery Uri is resolved to a file path through the MediaStore DATA column. When
			// the query gives no cursor, the Uri's own path is used. Any exception here shows a
			// message and returns null.
			selectedImage = imageReturnedIntent.getData();
			String[] filePathColumn = {MediaStore.Images.Media.DATA};
			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			String filePath;
			if (cursor != null){
				try {
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					filePath = cursor.getString(columnIndex);
				} finally {
					// The cursor is closed even when reading the column throws.
					cursor.close();
				}
			}else
				filePath = selectedImage.getPath();
			
	    	//取出照片数据
			yourSelectedImage = BitmapConvert.resizeBitmap(filePath);
		} catch (Exception e) {
			Msg.showInfo(this, "未找到图片！");
		}
		
		return yourSelectedImage;
    }
	
    /** 提交案卷 */
	private void submitData(){
		// Missing ids mean the field values have not been accepted yet, so a full submission with
		// checks and a confirmation is needed.
		if (StringUtils.isNullOrEmpty(eventId) || StringUtils.isNullOrEmpty(pictureId)){
			// This first submission requires at least one photo and a non-blank re-check
			// description before the confirmation dialog appears.
			if (imagesLayout.getSelectedImageCount() <= 0){
				Toast.makeText(this, "请上传图片", Toast.LENGTH_LONG).show();
			}else
			if (TextUtils.isEmpty(txtReCheckDesc.getText().toString().trim())){
				Toast.makeText(this, "请填写复核说明", Toast.LENGTH_LONG).show();
			}else{
				Msg.confirm(this, "确认上报案卷？", "案卷核实", new MsgCallback(){
					@Override
					public void callBack(Boolean result){
						// The callback value may be null, so only an explicit true starts the
						// field submission.
						if (result != null && result){
							submitField();
						}
					}
				});
			}
		}else{
			//判断是否需要上传照片
			if (imagesLayout.getSelectedImageCount() > 0 || soundRecorder.getIsSoundFileExists() || videoRecorder.getIsSoundFileExists()){
				// A retry after a successful field step re-sends every current attachment with the
				// stored ids. With no attachments at all, the screen closes once the threads are
				// idle.
				if (imagesLayout.getSelectedImageCount() > 0){
					//上传照片
					submitPicture(pictureId, eventId);
				}
				if (soundRecorder.getIsSoundFileExists()){
					//上传录音
					submitAudio(pictureId, eventId);
				}
				if (videoRecorder.getIsSoundFileExists()){
					//上传视频
					submitVideo(pictureId);
				}
			}else finishActivity(checkIsNeedCloseProgress());//可关闭
		}
	}
	
    /** 上传案卷照片 */
	private void submitPicture(final String pictureId, final String eventId){
		final Bitmap[] bitmapList = imagesLayout.getSelectedImages();
		final int count = imagesLayout.getSelectedImageCount();
		for(int index=0;index<count;index++){
			// Each image gets its own key and status code. For example, index 2 gives the key
			// "THREAD_SUBMIT_PICTURE2" and the code SUBMIT_PICTURE0+2, which must equal
			// SUBMIT_PICTURE2 for handleMessage to route the reply.
			final String key = "THREAD_SUBMIT_PICTURE" +index;
			final int handlerStatusId = HandlerStatus.SUBMIT_PICTURE0+index;
			final int nowIndex = index;
			threadList.put(key, new BaseThread(baseHandler) {
				@Override
				public void runThread(){
					Message msg = this.obtainMessage();
					if (msg != null){
						msg.what = handlerStatusId;
						try {
							// The index is sent along with the image so the server can tell the
							// photos of the same case apart.
							boolean result = Request.getRequest().submitImage(bitmapList[nowIndex], pictureId, nowIndex, eventId);
							
							if (result) msg.arg1 = HandlerStatus.HANDLE_OK;
							else msg.arg1 = HandlerStatus.HANDLE_FAIL;
						} catch (Exception e) {
							msg.arg1 = HandlerStatus.HANDLE_ERROR;
						}
						this.sendMessage(msg);
					}
				}
			});
			
			// The progress dialog is shown again for each image, before that image's thread
			// starts.
			showProgress("案卷复核提交中。。。", "案卷复核");
			threadList.get(key).start();
		}
	}
	
	/** 上传案卷录音 */
	private void submitAudio(final String pictureId, final String eventId){
		threadList.put(THREAD_SUBMIT_AUDIO, new BaseThread(baseHandler) {
			@Override
			public void runThread(){
				Message msg = this.obtainMessage();
				if (msg != null){
					msg.what = HandlerStatus.SUBMIT_AUDIO;
					try {
						// The recording is read from the recorder's file path when the thread
						// runs, not when the upload is queued.
						boolean result = Request.getRequest().submitAudio(soundRecorder.getRecordFilePath(), pictureId, eventId);
						
						if (result) msg.arg1 = HandlerStatus.HANDLE_OK;
						else msg.arg1 = HandlerStatus.HANDLE_FAIL;
					} catch (Exception e) {
						msg.arg1 = HandlerStatus.HANDLE_ERROR;
					}
					this.sendMessage(msg);
				}
			}
		});
		
		showProgress("案卷复核提交中。。。", "案卷复核");
		threadList.get(THREAD_SUBMIT_AUDIO).start();
	}
	
	/** 上传案卷视频 */
	private void submitVideo(final String pictureId){
		threadList.put(THREAD_SUBMIT_VIDEO, new BaseThread(baseHandler) {
			@Override
			public void runThread(){
				Message msg = this.obtainMessage();
				if (msg != null){
					msg.what = HandlerStatus.SUBMIT_VIDEO;
					try {
						// The video file path is read from the recorder when the thread runs.
						boolean result = Request.getRequest().submitVideo(videoRecorder.getRecordFilePath(), pictureId, eventId);
						
						if (result) msg.arg1 = HandlerStatus.HANDLE_OK;
						else msg.arg1 = HandlerStatus.HANDLE_FAIL;
					} catch (Exception e) {
						msg.arg1 = HandlerStatus.HANDLE_ERROR;
					}
					this.sendMessage(msg);
				}
			}
		});
		
		showProgress("案卷提交中。。。", "案卷录入");
		threadList.get(THREAD_SUBMIT_VIDEO).start();
	}
	
	/** 提交案卷数据 */
	private void submitField(){
		final CaseModel reCheckCase = new CaseModel();
		// Nothing is sent, and no progress dialog is shown, when the field check fails.
		if (checkFieldValue(reCheckCase)){
			final CaseModel toSubmitCase = reCheckCase;
			threadList.put(THREAD_SUBMIT_FIELD, new BaseThread(baseHandler) {
				@Override
				public void runThread(){
					Message msg = obtainMessage();
					if (msg != null){
						msg.what = HandlerStatus.SUBMIT_FIELDVALUE;
						try {
							// The re-check is sent with the case id, the current user's admin id,
							// the chosen status, the description and the workflow id copied from
							// the source case.
							ResponseResult<String[]> result = Request.getRequest().reCheckCase(toSubmitCase.getId(), ApplicationMain.getInstance().getUserModel().getBgAdminId(), toSubmitCase.getCaseStatusId(), toSubmitCase.getCaseSituation(), toSubmitCase.getJbpmid());
							
							if (result.isSuccess()){
								msg.arg1 = HandlerStatus.HANDLE_OK;
								msg.obj = result;
							}else if (result.isHadError())
								msg.arg1 = HandlerStatus.HANDLE_ERROR;
							else
								msg.arg1 = HandlerStatus.HANDLE_FAIL;
						} catch (Exception e) {
							msg.arg1 = HandlerStatus.HANDLE_ERROR;
						}
						// The reply is posted only if this thread is still the one registered
						// under its key, so a cancelled or replaced submission stays silent.
						if (threadList.get(THREAD_SUBMIT_FIELD) == this) sendMessage(msg);
					}
				}
			});
			
			showProgress("案卷复核提交中。。。", "案卷复核");
			threadList.get(THREAD_SUBMIT_FIELD).start();
		}
	}
    
    /** 检查填写值 */
    private boolean checkFieldValue(CaseModel reCheckCase){
    	StringBuilder errorBuilder = new StringBuilder();
    	// The id and jbpmid are always copied from the source case; only the status and the
    	// description come from the form.
    	reCheckCase.setId(sourceCase.getId());
    	// Position 0 is the placeholder, so choosing it adds an error line.
    	if (spinReCheckResult.getSelectedItemPosition() > 0){
    		String reCheckResult = spinReCheckResult.getSelectedItem().toString();
    		// The selected item's display text itself is stored as the status id.
    		reCheckCase.setCaseStatusId(reCheckResult);
	    }else errorBuilder.append("请选择复核结果！\n");
    	reCheckCase.setCaseSituation(txtReCheckDesc.getText().toString());
    	reCheckCase.setJbpmid(sourceCase.getJbpmid());
    	
    	boolean result = (errorBuilder.length() == 0);
		// All collected errors are shown together, one per line.
		if (!result) Msg.showInfo(this, errorBuilder.toString());
		
    	return result;
    }
	
	/** 提交成功后关闭 */
    private void finishActivity(boolean canClose){
    	// false leaves the activity open, so an upload report that arrives while other threads are
    	// still going does nothing here.
    	if (canClose){
    		this.finish();
			// Every active list screen of the three known types reloads its list, so the
			// re-checked case drops out or updates there.
			for (Activity activity : activedActivity){
				if (activity instanceof FrmProblemReCheck){
					((FrmProblemReCheck)activity).refreshReCheckList();//刷新主列表
				} else if (activity instanceof FrmMyTask) {
					((FrmMyTask)activity).refreshReCheckList();//刷新主列表
				}else if (activity instanceof FrmZxpcActivity){
    				((FrmZxpcActivity)activity).refreshCheckList();//刷新主列表
    			}
			}
			
			//删除本地缓存图片
			try {
				// The cached images for this case are deleted after a successful finish; a failure
				// is only logged, and the activity still closes.
				Request.getRequest().deleteCacheImage(sourceCase.getId());
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    }
    
    /** 检查所有线程是否都已结束 */
	private boolean checkIsNeedCloseProgress(){
		boolean canCloseProgress = true;//可关闭进度框
		for(BaseThread thread : threadList.values()){
			// Any registered thread that still reports itself as going keeps the progress dialog
			// open and makes this method return false.
			if (thread != null && thread.getIsThreadGoing())
				canCloseProgress = false;
		}
		if (canCloseProgress) closeProgress();//可关闭进度框
		return canCloseProgress;
	}
	
}
