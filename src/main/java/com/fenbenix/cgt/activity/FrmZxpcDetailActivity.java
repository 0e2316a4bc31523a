/*
 * An Android screen that shows one special-survey task passed in through the intent and lets the
 * user add a map-picked location, up to three images, an audio recording and a video, then submit
 * them. A submit click goes through doReport and submitData to submitField, which validates the
 * form and starts a background BaseThread that calls inputTask. The reply comes back in
 * handleMessage, which stores pictureId and eventId and then starts a separate upload thread for
 * each image and for the audio and video. Every thread is kept in threadList under a fixed key.
 * checkIsNeedCloseProgress closes the progress dialog only when no tracked thread reports it is
 * still running, and finishActivity then caches the attachments, closes the screen and refreshes
 * any open FrmZxpcActivity list.
 */
package com.fenbenix.cgt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.fenbenix.cgt.R;
import com.fenbenix.cgt.model.CaseModel;
import com.fenbenix.cgt.model.DictTypeModel;
import com.fenbenix.cgt.model.ResponseResult;
import com.fenbenix.cgt.request.Request;
import com.fenbenix.cgt.util.ActivityTools;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.BaseThread;
import com.fenbenix.cgt.util.BitmapConvert;
import com.fenbenix.cgt.util.HandlerStatus;
import com.fenbenix.cgt.util.Msg;
import com.fenbenix.cgt.util.MsgCallback;
import com.fenbenix.cgt.util.NetWorkManager;
import com.fenbenix.cgt.util.StringUtils;
import com.fenbenix.cgt.util.config.CaseModuleConfigDB;
import com.fenbenix.cgt.view.ImagesLayout;
import com.fenbenix.cgt.view.SoundRecorder;
import com.fenbenix.cgt.view.TitleBar;
import com.fenbenix.cgt.view.VideoRecorder;

import java.util.HashMap;

public class FrmZxpcDetailActivity extends BaseActivity {
    private Spinner spinDealType;
    private EditText txtProblemType;
    private EditText txtLargeClass;
    private EditText txtSmallClass;
    private EditText txtModules;
    private EditText txtTaskRequirement;
    private EditText txtTaskStartTime;
    private EditText txtTaskLimitTime;
    private EditText txtAddress;
    private EditText txtGrid;
    private EditText txtEventDesc;
    private EditText txtLongitude;
    private EditText txtLatitude;
    private Button btnGetImage;
    private Button btnGetAudio;
    private Button btnGetVideo;
    private Button btnGetPosition;
    private Button btnSubmit;
    private Button btnQuickSubmit;
    private ImagesLayout imagesLayout;
    private SoundRecorder soundRecorder;
    private VideoRecorder videoRecorder;
    /**
     * Holds the second id returned by the field upload. Together with pictureId, a non-empty value
     * makes submitData skip the text upload and send only the attachments.
     */
    private String eventId;
    /**
     * Holds the first id returned by the field upload. It is passed to every image, audio and
     * video upload.
     */
    private String pictureId;
    private AlertDialog soundDialog;
    /**
     * Maps each THREAD_SUBMIT_* key to its latest upload thread. Putting a new thread under an
     * existing key replaces the old reference. The capacity of 6 matches the six keys.
     */
    private HashMap<String, BaseThread> threadList = new HashMap<String, BaseThread>(6);
    /**
     * submitPicture builds the image keys by dropping the last character of THREAD_SUBMIT_PICTURE0
     * and appending the index. For example, index 2 gives "THREAD_SUBMIT_PICTURE" + 2 =
     * "THREAD_SUBMIT_PICTURE2", so indexes 0 to 2 match the three PICTURE constants.
     */
    private final String THREAD_SUBMIT_FIELD = "THREAD_SUBMIT_FIELD", THREAD_SUBMIT_PICTURE0 = "THREAD_SUBMIT_PICTURE0",
            THREAD_SUBMIT_PICTURE1 = "THREAD_SUBMIT_PICTURE1", THREAD_SUBMIT_PICTURE2 = "THREAD_SUBMIT_PICTURE2",
            THREAD_SUBMIT_AUDIO = "THREAD_SUBMIT_Audio",THREAD_SUBMIT_VIDEO ="THREAD_SUBMIT_Video";
    private String caseLClass;
    private String caseSClass;
    /**
     * These request codes are what onActivityResult matches on to tell the gallery, camera and
     * video results apart. The map picker uses the literal codes 11000 and 11001.
     */
    private static int SELECT_PICTURE = 0;
    private static int TAKE_PHOTO = 1;
    private static int TAKE_VIDEO = 200;
    /**
     * Fetched from the application in addEventListener. doReport reads it on every submit click.
     */
    private NetWorkManager netWorkManager = null;
    /**
     * The task read from the intent extra "sourceCase". Its type, class and module ids are sent
     * with inputTask, and its type name picks the map request code.
     */
    private CaseModel sourceCase = null;
    /**
     * dealTypeId is set by checkFieldValue from the spinner, and streetId is copied from
     * sourceCase. Both are sent to inputTask and cleared once the text upload succeeds.
     */
    String dealTypeId = "";
    String streetId = "";
    /**
     * The id of the source task, passed to inputTask as its own argument.
     */
    private String id;

    /**
     * Only RESULT_OK results are handled, so a cancelled picker, camera or map leaves the form
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_PICTURE) {
                Bitmap yourSelectedImage = getImageFromReturnIntent(imageReturnedIntent);
                if (yourSelectedImage != null) {
                    imagesLayout.addSelectedImage(yourSelectedImage);
                }
            } else if (requestCode == TAKE_PHOTO) {
                Bitmap bitmap = getImageFromCameraIntent(imageReturnedIntent);
                if (bitmap != null) {
                    imagesLayout.addSelectedImage(bitmap);
                }
            } else if (requestCode == 11000 || requestCode == 11001) {
                // point picked on the map
                Bundle bundle = imageReturnedIntent.getExtras();
                // Each coordinate is rounded to eight decimal places. For example, 116.123456789 ×
                // 1e8 = 11612345678.9, Math.round gives 11612345679, and dividing by 1e8 gives
                // 116.12345679. A missing extra defaults to 0.
                double Lon = bundle.getDouble("MapReturn_X", 0);
                Lon = Math.round(Lon * 100000000) / 100000000.0;
                double Lat = bundle.getDouble("MapReturn_Y", 0);
                Lat = Math.round(Lat * 100000000) / 100000000.0;
                String GridId = bundle.getString("MapReturn_GridId");
                String Address = bundle.getString("MapReturn_Address");
                txtAddress.setText(Address);
                txtLongitude.setText(Double.toString(Lon));
                txtLatitude.setText(Double.toString(Lat));
                txtGrid.setText(GridId);
                // The grid field is locked after a map pick, so the submitted grid id stays the
                // one returned with the picked point.
                txtGrid.setEnabled(false);
                Msg.showInfo(this, "已获取指定点信息!");
            } else if (requestCode == TAKE_VIDEO) {
                // The button label records whether a video file exists. The click handler compares
                // this label with input_getVideo to choose between recording and playback.
                if (videoRecorder.getIsSoundFileExists()) {
                    btnGetVideo.setText(R.string.input_getVideoComplete);
                } else {
                    btnGetVideo.setText(R.string.input_getVideo);
                }
            }
        }
    }

    /**
     * All six buttons share one click listener. The count callback hides the image strip when it
     * is empty and disables the add-image button once three images are selected.
     */
    @Override
    protected void addEventListener() {
        btnSubmit.setOnClickListener(onClickListener);
        btnQuickSubmit.setOnClickListener(onClickListener);
        btnGetPosition.setOnClickListener(onClickListener);
        btnGetImage.setOnClickListener(onClickListener);
        btnGetAudio.setOnClickListener(onClickListener);
        btnGetVideo.setOnClickListener(onClickListener);
        imagesLayout.setOnCountChange(imagesLayout.new OnCountChange() {
            public void getNowCount(int nowCount) {
                imagesLayout.setVisibility(nowCount == 0 ? View.GONE : View.VISIBLE);
                btnGetImage.setEnabled(nowCount < 3);
                imagesLayout.requestFocus();
            }
        });
        imagesLayout.setOnPreviewImage(imagesLayout.new OnPreviewImage() {
            public void previewImage(int viewIndex) {
                Intent intent = new Intent(FrmZxpcDetailActivity.this, FrmViewImage.class);
                intent.putExtra("BITMAPKEY", imagesLayout.getSelectedImagesPath());
                intent.putExtra("FIRSTSHOWINDEX", viewIndex);
                startActivity(intent);
            }
        });
        // This is assigned in the same method that registers the click listeners, so it is set
        // before any click can reach doReport.
        netWorkManager = ((ApplicationMain) getApplication()).getNetWorkManager();
    }

    /**
     * Each message code belongs to one upload thread, and that thread is interrupted first because
     * its work is over. On failure or error the screen stays open, and the stored ids let a later
     * submit retry only the attachments. Every branch ends by checking whether the progress dialog
     * can close.
     */
    @Override
    protected void handleMessage(Message msg) {
        if (msg.what == HandlerStatus.SUBMIT_FIELDVALUE) {
            this.threadList.get(THREAD_SUBMIT_FIELD).interrupt();
            if (msg.arg1 == HandlerStatus.HANDLE_OK) {
                if (msg.obj != null) {
                    ResponseResult<String[]> result = (ResponseResult<String[]>) msg.obj;
                    String[] resultIds = result.getResultObj();
                    if (resultIds != null) {
                        // The reply array is read positionally: index 0 becomes pictureId and
                        // index 1 becomes eventId. Both are trimmed before they are stored.
                        this.pictureId = resultIds[0].trim();
                        this.eventId = resultIds[1].trim();
                        Msg.showInfo(this, "专项普查录入文本值上传成功！");
                        dealTypeId = "";
                        streetId = "";
                        // With no images, no audio file and no video file there is nothing more to
                        // upload, so the screen can finish straight away. Otherwise one upload is
                        // started per kind of attachment present.
                        if (imagesLayout.getSelectedImageCount() <= 0 && !soundRecorder.getIsSoundFileExists()&& !videoRecorder.getIsSoundFileExists()) {
                            finishActivity(this.checkIsNeedCloseProgress());
                        } else {
                            if (imagesLayout.getSelectedImageCount() > 0) {
                                submitPicture(this.pictureId);
                            }
                            if (soundRecorder.getIsSoundFileExists()) {
                                submitAudio(this.pictureId);
                            }
                            if (videoRecorder.getIsSoundFileExists()){
                                submitVideo(this.pictureId);
                            }
                        }
                    } else {
                        Msg.showInfo(FrmZxpcDetailActivity.this, "专项普查录入提交失败！");
                    }
                }
            } else if (msg.arg1 == HandlerStatus.HANDLE_FAIL) {
                Msg.showInfo(FrmZxpcDetailActivity.this, "专项普查录入提交失败！");
            } else {
                Msg.showInfo(FrmZxpcDetailActivity.this, "专项普查录入时连接出错,请检查网络！");
            }
            // This runs after every outcome, so a failed text upload still closes the dialog when
            // no other thread is running.
            this.checkIsNeedCloseProgress();
        } else if (msg.what == HandlerStatus.SUBMIT_PICTURE0) {
            this.threadList.get(THREAD_SUBMIT_PICTURE0).interrupt();
            if (msg.arg1 == HandlerStatus.HANDLE_OK) {
                Msg.showInfo(FrmZxpcDetailActivity.this, "图片1上传成功！");
                // A successful attachment closes the screen only if checkIsNeedCloseProgress finds
                // no other tracked thread still going. In effect, the last upload to finish
                // decides when the screen closes.
                finishActivity(this.checkIsNeedCloseProgress());
            } else if (msg.arg1 == HandlerStatus.HANDLE_FAIL) {
                Msg.showInfo(FrmZxpcDetailActivity.this, "上传图片1失败！");
            } else {
                Msg.showInfo(FrmZxpcDetailActivity.this, "上传图片1时出现错误！");
            }
            this.checkIsNeedCloseProgress();
        } else if (msg.what == HandlerStatus.SUBMIT_PICTURE1) {
            this.threadList.get(THREAD_SUBMIT_PICTURE1).interrupt();
            if (msg.arg1 == HandlerStatus.HANDLE_OK) {
                Msg.showInfo(FrmZxpcDetailActivity.this, "图片2上传成功！");
                finishActivity(this.checkIsNeedCloseProgress());
            } else if (msg.arg1 == HandlerStatus.HANDLE_FAIL) {
                Msg.showInfo(FrmZxpcDetailActivity.this, "上传图片2失败！");
            } else {
                Msg.showInfo(FrmZxpcDetailActivity.this, "上传图片2时出现错误！");
            }
            this.checkIsNeedCloseProgress();
        } else if (msg.what == HandlerStatus.SUBMIT_PICTURE2) {
            this.threadList.get(THREAD_SUBMIT_PICTURE2).interrupt();
            if (msg.arg1 == HandlerStatus.HANDLE_OK) {
                Msg.showInfo(FrmZxpcDetailActivity.this, "图片3上传成功！");
                finishActivity(this.checkIsNeedCloseProgress());
            } else if (msg.arg1 == HandlerStatus.HANDLE_FAIL) {
                Msg.showInfo(FrmZxpcDetailActivity.this, "上传图片3失败！");
            } else {
                Msg.showInfo(FrmZxpcDetailActivity.this, "上传图片3时出现错误！");
            }
            this.checkIsNeedCloseProgress();
        } else if (msg.what == HandlerStatus.SUBMIT_AUDIO) {
            this.threadList.get(THREAD_SUBMIT_AUDIO).interrupt();
            if (msg.arg1 == HandlerStatus.HANDLE_OK) {
                Msg.showInfo(FrmZxpcDetailActivity.this, "录音上传成功！");
                finishActivity(this.checkIsNeedCloseProgress());
            } else if (msg.arg1 == HandlerStatus.HANDLE_FAIL) {
                Msg.showInfo(FrmZxpcDetailActivity.this, "录音上传失败！");
            } else {
                Msg.showInfo(FrmZxpcDetailActivity.this, "录音上传时出现错误！");
            }
            this.checkIsNeedCloseProgress();
        } else if (msg.what == HandlerStatus.SUBMIT_VIDEO) {
            this.threadList.get(THREAD_SUBMIT_VIDEO).interrupt();
            if (msg.arg1 == HandlerStatus.HANDLE_OK) {
                Msg.showInfo(FrmZxpcDetailActivity.this, "视频上传成功！");
                finishActivity(this.checkIsNeedCloseProgress());
            } else if (msg.arg1 == HandlerStatus.HANDLE_FAIL) {
                Msg.showInfo(FrmZxpcDetailActivity.this, "视频上传失败！");
            } else {
                Msg.showInfo(FrmZxpcDetailActivity.this, "视频上传时出现错误！");
            }
            this.checkIsNeedCloseProgress();
        }
    }

    /**
     * Cancelling the progress dialog interrupts every tracked upload thread and empties the map.
     * Threads started later get new entries.
     */
    @Override
    protected void onCancelProgress(DialogInterface dialog) {
        for (BaseThread thread : threadList.values()) {
            if (thread != null) {
                thread.interrupt();
            }
        }
        threadList.clear();
    }

    /**
     * initActivity runs before setContentView. The image strip is inflated separately, appended to
     * MainLayout and hidden until the first image is added.
     */
    @Override
    protected void setLayout() {
        this.initActivity();
        setContentView(R.layout.zxpcinput);
        txtProblemType = (EditText) findViewById(R.id.txtProblemType);
        txtLargeClass = (EditText) findViewById(R.id.txtLargeClass);
        txtSmallClass = (EditText) findViewById(R.id.txtSmallClass);
        txtModules = (EditText) findViewById(R.id.txtModules);
        txtTaskRequirement = (EditText) findViewById(R.id.txtTaskRequirement);
        txtTaskStartTime = (EditText) findViewById(R.id.txtTaskStartTime);
        txtTaskLimitTime = (EditText) findViewById(R.id.txtTaskLimitTime);
        txtAddress = (EditText) findViewById(R.id.txtAddress);
        txtGrid = (EditText) findViewById(R.id.txtGrid);
        txtEventDesc = (EditText) findViewById(R.id.txtEventDesc);
        txtLongitude = (EditText) findViewById(R.id.txtLongitude);
        txtLatitude = (EditText) findViewById(R.id.txtLatitude);
        btnGetImage = (Button) findViewById(R.id.btnGetImage);
        btnGetAudio = (Button) findViewById(R.id.btnGetAudio);
        btnGetVideo = (Button) findViewById(R.id.btnGetVideo);
        btnGetPosition = (Button) findViewById(R.id.btnGetPosition);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnQuickSubmit = (Button) findViewById(R.id.btnQuickSubmit);
        imagesLayout = (ImagesLayout) ApplicationMain.getInstance().inflateView(R.layout.imagelayout);
        soundRecorder = (SoundRecorder) ApplicationMain.getInstance().inflateView(R.layout.soundrecorderview);
        videoRecorder = new VideoRecorder();
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.MainLayout);
        mainLayout.addView(imagesLayout);
        TitleBar titlebar = (TitleBar) findViewById(R.id.titlebar);
        titlebar.setTitleText(R.string.module_zxpclist);
        titlebar.setToHelpPanelId(R.id.layoutAjsbHelp);
        imagesLayout.setVisibility(View.GONE);
        spinDealType = (Spinner) findViewById(R.id.spinDealType);
        // The deal-type spinner is filled from the cached dict list. checkFieldValue treats
        // position 0 as "not chosen".
        ArrayAdapter<DictTypeModel> adapterModules = ActivityTools.getInstance().getSpinAdapter(R.string.spinner_dealtype,
                CaseModuleConfigDB.getInstance().getDealTypeList(), this);
        spinDealType.setAdapter(adapterModules);
    }

    /**
     * Checks every required field and collects all problems into one message, so the user sees
     * them together. Values are copied into inputCase only when present, and dealTypeId is set
     * here as a side effect. Returns true only when no error was recorded.
     */
    private boolean checkFieldValue(CaseModel inputCase) {
        StringBuilder errorBuilder = new StringBuilder();
        // Longitude and latitude each add the same error line, so if both are empty the message
        // shows that line twice.
        if (!StringUtils.isNullOrEmpty(txtLongitude.getText().toString())) {
            inputCase.setCaseLongitude(txtLongitude.getText().toString());
        } else {
            errorBuilder.append("请先获取经纬度坐标！\n");
        }
        if (!StringUtils.isNullOrEmpty(txtLatitude.getText().toString())) {
            inputCase.setCaseLatitude(txtLatitude.getText().toString());
        } else {
            errorBuilder.append("请先获取经纬度坐标！\n");
        }
        if (!StringUtils.isNullOrEmpty(txtGrid.getText().toString())) {
            inputCase.setCaseGrid(txtGrid.getText().toString());
        } else {
            errorBuilder.append("网格号不能为空，请点击地图取点获取网格号！\n");
        }
        // Address and description are trimmed only for the emptiness check. The untrimmed text is
        // what gets stored.
        if (!StringUtils.isNullOrEmpty(txtAddress.getText().toString().trim())) {
            inputCase.setCaseAddress(txtAddress.getText().toString());
        } else {
            errorBuilder.append("地点不能为空，请输入案件地点！\n");
        }
        if (spinDealType.getSelectedItemPosition() > 0) {
            DictTypeModel selectModuleItem = (DictTypeModel) spinDealType.getSelectedItem();
            dealTypeId = selectModuleItem.getId();
        } else {
            errorBuilder.append("请选择处理类型！\n");
        }
        if (!StringUtils.isNullOrEmpty(txtEventDesc.getText().toString().trim())) {
            inputCase.setCaseSituation(txtEventDesc.getText().toString());
        } else {
            errorBuilder.append("描述不能为空，请输入事件的描述详情！\n");
        }
        // An empty error buffer is the only success condition. A failed check shows all collected
        // lines at once.
        boolean valid = (errorBuilder.length() == 0);
        if (!valid) {
            Msg.showInfo(this, errorBuilder.toString());
        }
        return valid;
    }

    /**
     * The intent is ignored. The photo is read and resized from ApplicationMain's image temp path,
     * and a null result shows a message and is returned as null.
     */
    private Bitmap getImageFromCameraIntent(Intent imageReturnedIntent) {
        Bitmap bitmap = BitmapConvert.resizeBitmap(ApplicationMain.getInstance().getImageTempPath());
        if (bitmap == null) {
            Msg.showInfo(this, "未能获取所拍摄的图片！");
        }
        return bitmap;
    }

    /**
     * Resolves a gallery Uri to a file path through the MediaStore DATA column, then resizes it.
     * Any exception, such as a null intent or a missing column, shows "image not found" and
     * returns null.
     */
    private Bitmap getImageFromReturnIntent(Intent imageReturnedIntent) {
        Bitmap yourSelectedImage = null;
        try {
            Uri selectedImage = imageReturnedIntent.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            String picturePath;
            if (cursor != null) {
                try {
                    // The cursor is closed in finally, even if reading the path column throws.
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    picturePath = cursor.getString(columnIndex);
                } finally {
                    cursor.close();
                }
            } else {
                // When the resolver returns no cursor, the Uri's own path is used as the file
                // path.
                picturePath = selectedImage.getPath();
            }
            yourSelectedImage = BitmapConvert.resizeBitmapNoWM(picturePath);
        } catch (Exception e) {
            Msg.showInfo(this, "未找到图片！");
        }
        return yourSelectedImage;
    }

    /**
     * When either returned id is missing, the text fields still need uploading. Once both ids
     * exist, only the attachments are sent again, which mirrors what handleMessage does after a
     * successful text upload.
     */
    private void submitData(String activeType) {
        if (StringUtils.isNullOrEmpty(this.eventId) || StringUtils.isNullOrEmpty(this.pictureId)) {
            // With images selected the text upload starts at once. Without images the user must
            // first confirm that only the text and any recordings will be sent.
            if (imagesLayout.getSelectedImageCount() > 0) {
                submitField(activeType);
            } else {
                final String type = activeType;
                Msg.confirm(this, "图片及录音并未全部找到，点击确定，系统将只上传案卷信息及已选择或录制的内容，取消则返回继续添加内容",
                        "专项普查录入", new MsgCallback() {
                            public void callBack(Boolean result) {
                                // A null or false result from the dialog counts as cancel and
                                // starts nothing.
                                if (result != null && result) {
                                    submitField(type);
                                }
                            }
                        });
            }
        } else {
            // the text fields were already uploaded, only the attachments are left
            if (imagesLayout.getSelectedImageCount() <= 0 && !soundRecorder.getIsSoundFileExists()
                    && !videoRecorder.getIsSoundFileExists()) {
                // There are no attachments left to send, so the screen closes as soon as no thread
                // is still running.
                finishActivity(this.checkIsNeedCloseProgress());
            } else {
                if (imagesLayout.getSelectedImageCount() > 0) {
                    submitPicture(this.pictureId);
                }
                if (soundRecorder.getIsSoundFileExists()){
                    submitAudio(this.pictureId);
                }
                if (videoRecorder.getIsSoundFileExists()) {
                    submitVideo(this.pictureId);
                }
            }
        }

    }

    /**
     * Starts one thread per selected image. Each thread's key and message code are derived from
     * the image's index, and the index is also sent to submitImage. This relies on SUBMIT_PICTURE0
     * + i being the code handleMessage handles for that image, and on at most three images being
     * selected.
     */
    private void submitPicture(final String pictureId) {
        // The bitmap array and count are read once here, so images added after this call are not
        // uploaded by these threads.
        final Bitmap[] bitmapList = imagesLayout.getSelectedImages();
        final int count = imagesLayout.getSelectedImageCount();
        for (int i = 0; i < count; i++) {
            final String key = THREAD_SUBMIT_PICTURE0.substring(0, THREAD_SUBMIT_PICTURE0.length() - 1) + i;
            final int handlerStatusId = HandlerStatus.SUBMIT_PICTURE0 + i;
            final int nowIndex = i;
            this.threadList.put(key, new BaseThread(baseHandler) {
                public void runThread() {
                    // The thread looks itself up in threadList by key to get a Message and send it
                    // to baseHandler. It therefore uses whichever thread is stored under that key
                    // when it runs.
                    BaseThread nowThread = FrmZxpcDetailActivity.this.threadList.get(key);
                    Message msg = nowThread.obtainMessage();
                    if (msg != null) {
                        msg.what = handlerStatusId;
                        try {
                            // A true result maps to HANDLE_OK and false maps to HANDLE_FAIL. Any
                            // exception maps to HANDLE_ERROR, which handleMessage reports as an
                            // upload error.
                            boolean result = Request.getRequest().submitImage(bitmapList[nowIndex], pictureId,
                                    nowIndex, FrmZxpcDetailActivity.this.eventId);
                            if (result) {
                                msg.arg1 = HandlerStatus.HANDLE_OK;
                            } else {
                                msg.arg1 = HandlerStatus.HANDLE_FAIL;
                            }
                        } catch (Exception e) {
                            msg.arg1 = HandlerStatus.HANDLE_ERROR;
                        }
                        nowThread.sendMessage(msg);
                    }
                }
            });
            // The progress dialog is shown once per image thread. It stays up until
            // checkIsNeedCloseProgress finds no thread running.
            showProgress("专项普查录入...", "专项普查");
            this.threadList.get(key).start();
        }
    }

    /**
     * Uploads the recording under the single THREAD_SUBMIT_AUDIO key. The file path is read from
     * soundRecorder when the thread runs, not when this method is called.
     */
    private void submitAudio(final String pictureId) {
        this.threadList.put(THREAD_SUBMIT_AUDIO, new BaseThread(baseHandler) {
            public void runThread() {
                BaseThread nowThread = FrmZxpcDetailActivity.this.threadList.get(THREAD_SUBMIT_AUDIO);
                Message msg = nowThread.obtainMessage();
                if (msg != null) {
                    msg.what = HandlerStatus.SUBMIT_AUDIO;
                    try {
                        boolean result = Request.getRequest().submitAudio(
                                soundRecorder.getRecordFilePath(), pictureId,
                                FrmZxpcDetailActivity.this.eventId);
                        if (result) {
                            msg.arg1 = HandlerStatus.HANDLE_OK;
                        } else {
                            msg.arg1 = HandlerStatus.HANDLE_FAIL;
                        }
                    } catch (Exception e) {
                        msg.arg1 = HandlerStatus.HANDLE_ERROR;
                    }
                    nowThread.sendMessage(msg);
                }
            }
        });
        showProgress("专项普查录入...", "专项普查");
        this.threadList.get(THREAD_SUBMIT_AUDIO).start();
    }

    /**
     * Same pattern as submitAudio, using the video recorder's file and the THREAD_SUBMIT_VIDEO key
     * and message code.
     */
    private void submitVideo(final String pictureId) {
        this.threadList.put(THREAD_SUBMIT_VIDEO, new BaseThread(baseHandler) {
            public void runThread() {
                BaseThread nowThread = threadList.get(THREAD_SUBMIT_VIDEO);
                Message msg = nowThread.obtainMessage();
                if (msg != null) {
                    msg.what = HandlerStatus.SUBMIT_VIDEO;
                    try {
                        boolean result = Request.getRequest().submitVideo(
                                videoRecorder.getRecordFilePath(), pictureId,
                                FrmZxpcDetailActivity.this.eventId);
                        if (result) {
                            msg.arg1 = HandlerStatus.HANDLE_OK;
                        } else {
                            msg.arg1 = HandlerStatus.HANDLE_FAIL;
                        }
                    } catch (Exception e) {
                        msg.arg1 = HandlerStatus.HANDLE_ERROR;
                    }
                    nowThread.sendMessage(msg);
                }
            }
        });
        showProgress("专项普查提交中...", "专项普查");
        this.threadList.get(THREAD_SUBMIT_VIDEO).start();
    }

    /**
     * If validation fails, no thread is started and checkFieldValue has already shown the errors.
     */
    private void submitField(String activeType) {
        CaseModel inputCase = new CaseModel();
        if (this.checkFieldValue(inputCase)) {
            final CaseModel toSubmitCase = inputCase;
            this.threadList.put(THREAD_SUBMIT_FIELD, new BaseThread(baseHandler) {
                public void runThread() {
                    BaseThread nowThread = threadList.get(THREAD_SUBMIT_FIELD);
                    Message msg = nowThread.obtainMessage();
                    if (msg != null) {
                        msg.what = HandlerStatus.SUBMIT_FIELDVALUE;
                        try {
                            // The call combines the user's admin id, the source task's
                            // classification ids, the validated form values, the task id, and the
                            // dealTypeId and streetId fields as they are when the thread runs.
                            ResponseResult<String[]> result = Request
                                    .getRequest()
                                    .inputTask(ApplicationMain.getInstance().getUserModel().getBgAdminId(),
                                            sourceCase.getCaseTypeId(), sourceCase.getCaseLClassId(),
                                            sourceCase.getCaseSClassId(), sourceCase.getCaseModuleId(),
                                            toSubmitCase.getCaseAddress(), toSubmitCase.getCaseSituation(),
                                            toSubmitCase.getCaseLongitude(), toSubmitCase.getCaseLatitude(),
                                            toSubmitCase.getCaseGrid(), id,dealTypeId,streetId);
                            // Only a success reply is attached to the message, because
                            // handleMessage reads the id array from msg.obj only for HANDLE_OK. A
                            // reply flagged as an error becomes HANDLE_ERROR, and any other
                            // failure becomes HANDLE_FAIL.
                            if (result.isSuccess()) {
                                msg.arg1 = HandlerStatus.HANDLE_OK;
                                msg.obj = result;
                            } else if(result.isHadError()) {
                                msg.arg1 = HandlerStatus.HANDLE_ERROR;
                            } else {
                                msg.arg1 = HandlerStatus.HANDLE_FAIL;
                            }
                        } catch (Exception e) {
                            msg.arg1 = HandlerStatus.HANDLE_ERROR;
                            // On an exception the message carries the unsent case object.
                            msg.obj = toSubmitCase;
                        }
                        nowThread.sendMessage(msg);
                    }
                }
            });
            showProgress("信息提交中...", "专项普查");
            this.threadList.get(THREAD_SUBMIT_FIELD).start();
        }
    }

    /**
     * Closes the screen with the audio and video caches enabled.
     */
    private void finishActivity(boolean isNeedClose) {
        finishActivity(isNeedClose, true);
    }

    /**
     * Does nothing unless isNeedClose is true. Selected images are cached under eventId in every
     * case, while audio and video are cached only when updateGridFlag is set. A failed cache write
     * is printed and does not stop the screen from finishing.
     */
    private void finishActivity(boolean isNeedClose, boolean updateGridFlag) {
        if (isNeedClose) {
            if (imagesLayout.getSelectedImageCount() > 0) {
                try {
                    Request.getRequest().saveImageCache(imagesLayout.getSelectedImages(), this.eventId, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (updateGridFlag && soundRecorder.getIsSoundFileExists()) {
                try {
                    Request.getRequest().saveAudioCache(soundRecorder.getRecordFilePath(), this.eventId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(updateGridFlag&& videoRecorder.getIsSoundFileExists()){
                try {
                    Request.getRequest().saveVideoCache(videoRecorder.getRecordFilePath(), this.eventId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            finish();
            // After this screen finishes, every open FrmZxpcActivity in activedActivity reloads
            // its list, so the submitted task is reflected there.
            for (Activity activity : activedActivity) {
                if (activity instanceof FrmZxpcActivity) {
                    ((FrmZxpcActivity) activity).refreshCheckList();
                }
            }
        }
    }

    /**
     * Returns true when no tracked thread reports it is still going, including when the map is
     * empty. In that case the progress dialog is also closed. Callers pass the result to
     * finishActivity so the screen closes only after the last upload.
     */
    private boolean checkIsNeedCloseProgress() {
        boolean result = true;
        for (BaseThread thread : threadList.values()) {
            if (thread != null && thread.getIsThreadGoing()) {
                result = false;
            }
        }
        if (result) {
            this.closeProgress();
        }
        return result;
    }

    private OnClickListener onClickListener = new OnClickListener() {
        public void onClick(View v) {
            if (v == btnGetPosition) {
                int currLocateRequest = 11000;
                // Tasks whose type name is "部件" use request code 11001 instead of 11000.
                // onActivityResult handles both codes the same way.
                if ("部件".equals(sourceCase.getCaseTypeName())) {
                    currLocateRequest = 11001;
                }
                ActivityTools.getInstance().takePosition(btnGetPosition, currLocateRequest, txtLongitude, txtLatitude,
                        caseLClass, caseSClass, FrmZxpcDetailActivity.this);
            } else if (v == btnGetImage) {
                ActivityTools.getInstance().takePicture(SELECT_PICTURE, TAKE_PHOTO, FrmZxpcDetailActivity.this);
            } else if (v == btnGetAudio) {
                soundDialog = ActivityTools.getInstance().takeAudio(soundRecorder, soundDialog, btnGetAudio,
                        FrmZxpcDetailActivity.this);
            }else if(v== btnGetVideo){
                // The label set in onActivityResult decides the action: input_getVideo means no
                // file exists yet, so recording starts; any other label plays the existing video.
                if (btnGetVideo.getText().equals(getResources().getString(R.string.input_getVideo))) {
                    ActivityTools.getInstance().takeVideo(FrmZxpcDetailActivity.this,videoRecorder);
                } else {
                    ActivityTools.getInstance().palyVideo(FrmZxpcDetailActivity.this);
                }
            } else if (v == btnSubmit) {
                // The full submit passes "1" and the quick submit passes "0". Both then follow the
                // same submitData path.
                doReport("1");
            } else if (v == btnQuickSubmit) {
                doReport("0");
            }
        }
    };

    /**
     * The submit path runs only when isNetworkAvailable returns true. Otherwise this method does
     * nothing.
     */
    private void doReport(String activeType) {
        if (netWorkManager.isNetworkAvailable()) {
            submitData(activeType);
        }
    }

    /**
     * Reads the "sourceCase" extra and fills the read-only task fields. It also sets id and
     * streetId, which the submit and position clicks rely on.
     */
    private void setDataFromProblemItem() {

        sourceCase = (CaseModel) getIntent().getExtras().getSerializable("sourceCase");
        id = sourceCase.getId();
        streetId = sourceCase.getStreetId();
        txtProblemType.setText(sourceCase.getCaseTypeName());
        txtLargeClass.setText(sourceCase.getCaseLClassName());
        txtSmallClass.setText(sourceCase.getCaseSClassName());
        txtModules.setText(sourceCase.getCaseModuleName());
        txtTaskRequirement.setText(sourceCase.getCaseSituation());
        txtTaskStartTime.setText(sourceCase.getStartTime());
        txtTaskLimitTime.setText(sourceCase.getEndTime());
    }

    /**
     * Loads the task passed in the intent into the form.
     */
    @Override
    protected void doInit() {
        this.setDataFromProblemItem();
    }
}
