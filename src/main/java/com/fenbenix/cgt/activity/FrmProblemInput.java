/*
 * Screen for entering a case report. The user picks a type, large class, small class and module
 * from spinners, and fills in address, grid, description and coordinates, with grid, coordinates
 * and class ids filled from the map pick-point result. Up to three images, an audio recording and
 * a video can be attached. Without network the form is validated loosely and stored as a row of
 * the local casemodel table. With network, a confirmation leads to a grid-range check, then a
 * background thread posts the text fields; the server's reply supplies pictureId and eventId,
 * after which one thread per attachment uploads the media. Every worker thread is registered in
 * threadList under a fixed key and reports back as a message on baseHandler to handleMessage,
 * which finishes the screen, caching any media under eventId, only once no registered thread is
 * still running.
 */
package com.fenbenix.cgt.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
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
import com.fenbenix.cgt.util.config.CaseTypeConfigDB;
import com.fenbenix.cgt.util.config.DbExecuteHelper;
import com.fenbenix.cgt.view.ImagesLayout;
import com.fenbenix.cgt.view.SoundRecorder;
import com.fenbenix.cgt.view.TitleBar;
import com.fenbenix.cgt.view.VideoRecorder;

import java.util.HashMap;

import cz.msebera.android.httpclient.Header;

/**
 * 问题录入
 *
 */
public class FrmProblemInput extends BaseActivity {

    /**
     * The checks in this class treat position 0 of each spinner as the unselected prompt entry, so
     * a selected position above 0 counts as a real choice.
     */
    private Spinner spinProblemType; //问题类型下拉框
    private Spinner spinLargeClass; //大类型下拉框
    private Spinner spinSmallClass; //小类型下拉框
    private Spinner spinModules; //模块类型下拉框

    private EditText txtPartNum; //部件编号
    private EditText txtAddress; //事发地址
    private EditText txtGrid; //网格号
    private EditText txtEventDesc; //事件描述
    private EditText txtLongitude; // 经度
    private EditText txtLatitude; // 纬度


    private Button btnGetImage; //选择或拍照
    private Button btnGetAudio; //录音
    private Button btnGetVideo; //录像
    private Button btnGetPosition;
    private Button btnSubmit; //提交
    private Button btnQuickSubmit; //快速录入

    /**
     * Kept as fields so changeLClassType and changeSClassType can clear and refill the class lists
     * in place.
     */
    private ArrayAdapter<DictTypeModel> adapterLClass;
    private ArrayAdapter<DictTypeModel> adapterSClass;

    /**
     * These hold the attachments. What they contain decides which uploads run after the text
     * fields succeed, and which files finishActivity caches under eventId.
     */
    private ImagesLayout imagesLayout;
    private SoundRecorder soundRecorder;
    private VideoRecorder videoRecorder;


    /**
     * Running worker threads by key; capacity 6 covers the field submission, three pictures, audio
     * and video. A key is overwritten when a new thread of the same kind starts, and
     * onCancelProgress empties the whole map.
     */
    private HashMap<String, BaseThread> threadList = new HashMap<String, BaseThread>(6);

    private final String THREAD_SUBMIT_FIELD = "THREAD_SUBMIT_FIELD";
    /**
     * The picture keys equal the strings submitPicture builds as "THREAD_SUBMIT_PICTURE" plus
     * index 0 to 2, so handleMessage finds those threads under these constants.
     */
    private final String THREAD_SUBMIT_PICTURE0 = "THREAD_SUBMIT_PICTURE0";
    private final String THREAD_SUBMIT_PICTURE1 = "THREAD_SUBMIT_PICTURE1";
    private final String THREAD_SUBMIT_PICTURE2 = "THREAD_SUBMIT_PICTURE2";
    private final String THREAD_SUBMIT_AUDIO = "THREAD_SUBMIT_Audio";
    private final String THREAD_SUBMIT_VIDEO = "THREAD_SUBMIT_Video";

    /**
     * Passed to takeAudio and replaced by its return value on each tap of the audio button.
     */
    private AlertDialog soundDialog;

    /**
     * Set from the class spinner codes before the map screen opens, then overwritten by the class
     * ids the map returns; changeLClassType and changeSClassType use them to preselect entries for
     * the 部件 type.
     */
    private String caseLClass; //大类id
    private String caseSClass; //小类id
    /**
     * Ids from the server's reply to the text field upload; every media upload is tied to them.
     * addCaseToDB overwrites eventId with the local row id, and submitData resends only
     * attachments when both are set.
     */
    private String pictureId;
    private String eventId;

    /**
     * Department values from the map result, filled only when a part id came back. submitField and
     * doReport copy them into the case; upLoadCase sends dept3, or dept2 when dept3 is empty.
     */
    private String cacheDept1;
    private String cacheDept2;
    private String cacheDept3;

    /**
     * Set in addEventListener and read by doReport to choose between online submission and local
     * caching.
     */
    private NetWorkManager netWorkManager = null;

    /**
     * The case being submitted: built in submitField, and set to null once the server accepts the
     * text fields.
     */
    CaseModel inputCase;

    /**
     * Appended to the configured request URL in submitField to check whether the grid number lies
     * in the user's range.
     */
    private String checkGridNumberUrl = "pwasCase/Case-checkBgcode.action";

    @Override
    protected void setLayout() {
        // initActivity runs before setContentView. The views below can only be looked up once the
        // layout is set; otherwise findViewById returns null.
        this.initActivity();
        setContentView(R.layout.probleminput);
        spinProblemType = (Spinner) findViewById(R.id.spinProblemType);
        spinLargeClass = (Spinner) findViewById(R.id.spinLargeClass);
        spinSmallClass = (Spinner) findViewById(R.id.spinSmallClass);
        txtPartNum = (EditText) findViewById(R.id.txtPartNum);
        spinModules = (Spinner) findViewById(R.id.spinModules);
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
        //带边框内容布局
        imagesLayout = (ImagesLayout) ApplicationMain.getInstance().inflateView(R.layout.imagelayout);
        //录音内容布局
        soundRecorder = (SoundRecorder) ApplicationMain.getInstance().inflateView(R.layout.soundrecorderview);
        //录像布局
        videoRecorder = new VideoRecorder();


        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.MainLayout);
        // Of the inflated views, only the image layout is added to the main layout here.
        mainLayout.addView(imagesLayout);//添加到主布局中
        TitleBar t = (TitleBar) this.findViewById(R.id.titlebar);
        t.setTitleText(R.string.module_probleminput);
        t.setToHelpPanelId(R.id.layoutAjsbHelp);

        // Type and module spinners are filled from the local config tables. The large and small
        // class adapters start with no data and are rebuilt by changeLClassType and
        // changeSClassType when a type or large class is chosen.
        ArrayAdapter<DictTypeModel> adapterCaseType = ActivityTools
                .getInstance().getSpinAdapter(R.string.spinner_type,
                        CaseTypeConfigDB.getInstance().getTypeList(), this);
        spinProblemType.setAdapter(adapterCaseType);

        ArrayAdapter<DictTypeModel> adapterModules = ActivityTools
                .getInstance().getSpinAdapter(R.string.spinner_modules,
                        CaseModuleConfigDB.getInstance().getModuleList(), this);
        spinModules.setAdapter(adapterModules);

        adapterLClass = ActivityTools.getInstance().getSpinAdapter(
                R.string.spinner_LClass, null, this);
        spinLargeClass.setAdapter(adapterLClass);
        adapterSClass = ActivityTools.getInstance().getSpinAdapter(
                R.string.spinner_SClass, null, this);
        spinSmallClass.setAdapter(adapterSClass);

        // Hidden until the first image is added; the count listener set in addEventListener shows
        // and hides it.
        imagesLayout.setVisibility(View.GONE);
    }

    /**
     * Request codes that onActivityResult tells apart, alongside 11000 and 11001 for the map
     * pick-point screen; the first two are handed to takePicture.
     */
    private static int SELECT_PICTURE = 0;
    private static int TAKE_PHOTO = 1;
    private static int TAKE_VIDEO = 200;

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent imageReturnedIntent) {
        // -1 is Activity.RESULT_OK; cancelled results are ignored, leaving the form unchanged.
        if (resultCode == -1) {
            if (requestCode == SELECT_PICTURE) {
                // A null bitmap means the picked file could not be read, and a message was already
                // shown.
                Bitmap yourSelectedImage = getImageFromReturnIntent(imageReturnedIntent);
                if (yourSelectedImage != null) {
                    imagesLayout.addSelectedImage(yourSelectedImage);
                }
            } else if (requestCode == TAKE_PHOTO) {
                Bitmap bitmap = getImageFromCameraIntent(imageReturnedIntent);
                if (bitmap != null) {
                    imagesLayout.addSelectedImage(bitmap);
                }
            } else if (requestCode == 11000
                    || requestCode == 11001) {
                // Extras from the map screen; the coordinates default to 0 when their keys are
                // absent.
                Bundle b = imageReturnedIntent.getExtras();
                double longitude = b.getDouble("MapReturn_X", 0.0f);
                // Rounds to eight decimal places. Example: 121.123456789 times 100000000 is
                // 12112345678.9, which rounds to 12112345679 and divides back to 121.12345679.
                double v_x = Math.round(longitude * 100000000) / 100000000d;
                double latitude = b.getDouble("MapReturn_Y", 0.0f);
                double v_y = Math.round(latitude * 100000000) / 100000000d;
                String partId = b.getString("MapReturn_PartId");
                // The class ids returned by the map replace those set from the spinners before the
                // map request.
                caseLClass = b.getString("MapReturn_LClass");
                caseSClass = b.getString("MapReturn_SClass");
                String grid = b.getString("MapReturn_GridId");
                txtAddress.setText(b.getString("MapReturn_Address"));
                txtLongitude.setText(Double.toString(v_x));
                txtLatitude.setText(Double.toString(v_y));
                txtGrid.setText(grid);
                // The grid field is locked once it has been filled from the map.
                txtGrid.setEnabled(false);

                String streetname = b.getString("STREETNAME");
                b.getString("STREETID");

                // Selects the module entry whose name equals the returned street name; if none
                // matches, the module selection stays as it was.
                if (streetname != null) {
                    ArrayAdapter<DictTypeModel> adapterModules = (ArrayAdapter<DictTypeModel>) spinModules.getAdapter();
                    for (int index = 0; index < adapterModules.getCount(); index++) {
                        DictTypeModel dtm = adapterModules.getItem(index);
                        if (dtm.getName().equals(streetname)) {
                            spinModules.setSelection(index);
                            break;
                        }
                    }
                }

                // Part number, class preselection and department values are applied only when the
                // map returned a part id.
                if (!StringUtils.isNullOrEmpty(partId)) {
                    txtPartNum.setText(partId);

                    // Rebuilding the large class list for the current type lets changeLClassType
                    // preselect the returned class id.
                    if (!StringUtils.isNullOrEmpty(caseLClass) && !StringUtils.isNullOrEmpty(caseSClass)) {
                        this.changeLClassType(spinProblemType.getSelectedItemPosition());
                    }

                    cacheDept1 = b.getString("MapReturn_Dept1");
                    cacheDept2 = b.getString("MapReturn_Dept2");
                    cacheDept3 = b.getString("MapReturn_Dept3");
                }
                Msg.showInfo(this, "已获取指定点信息!");

            } else if (requestCode == TAKE_VIDEO) {
                // The button text records whether a video exists, and the video button handler
                // compares this text to decide between recording and playing.
                if (videoRecorder.getIsSoundFileExists()) {
                    btnGetVideo.setText(R.string.input_getVideoComplete);
                } else {
                    btnGetVideo.setText(R.string.input_getVideo);
                }
            }
        }
    }

    @Override
    protected void addEventListener() {
        // Only the type and large class spinners get listeners; small class and module selections
        // are read directly at validation time.
        spinProblemType.setOnItemSelectedListener(onItemSelectedListener);
        spinLargeClass.setOnItemSelectedListener(onItemSelectedListener);
        btnSubmit.setOnClickListener(onClickListener);
        btnQuickSubmit.setOnClickListener(onClickListener);
        btnGetPosition.setOnClickListener(onClickListener);

        btnGetImage.setOnClickListener(onClickListener);
        btnGetAudio.setOnClickListener(onClickListener);
        btnGetVideo.setOnClickListener(onClickListener);
        imagesLayout.setOnCountChange(imagesLayout.new OnCountChange() {
            @Override
            public void getNowCount(int nowCount) {
                // Hides the image strip when empty and disables picking once three images are
                // held. This keeps picture indexes within 0 to 2, matching the upload keys and
                // status codes.
                imagesLayout.setVisibility(nowCount == 0 ? View.GONE
                        : View.VISIBLE);
                btnGetImage.setEnabled(nowCount < 3);
                imagesLayout.requestFocus();
            }
        });

        imagesLayout.setOnPreviewImage(imagesLayout.new OnPreviewImage() {
            @Override
            public void previewImage(int viewIndex) {
                // The preview screen receives all selected image paths plus the tapped index to
                // show first.
                Intent intent = new Intent(FrmProblemInput.this,
                        FrmViewImage.class);
                intent.putExtra("BITMAPKEY",
                        imagesLayout.getSelectedImagesPath());
                intent.putExtra("FIRSTSHOWINDEX", viewIndex);
                startActivity(intent);
            }
        });

        netWorkManager = ((ApplicationMain) this.getApplication()).getNetWorkManager();
    }

    @Override
    protected void handleMessage(Message msg) {
        // Each branch first interrupts the thread stored under its key and ends with
        // checkIsNeedCloseProgress, so the progress dialog closes only when the last registered
        // thread is done.
        if (msg.what == HandlerStatus.SUBMIT_FIELDVALUE) {//问题录入提交
            threadList.get(THREAD_SUBMIT_FIELD).interrupt();
            if (msg.arg1 == HandlerStatus.HANDLE_OK) {
                if (msg.obj != null) {
                    // On success the server returns a string array: element 0 becomes pictureId
                    // and element 1 becomes eventId, both used by every media upload that follows.
                    String[] resultIds = (String[]) ((ResponseResult) msg.obj)
                            .getResultObj();
                    if (resultIds != null) {//如果成功
                        pictureId = resultIds[0].trim();
                        eventId = resultIds[1].trim();

                        Msg.showInfo(this, "案卷录入文本值上传成功！");

                        inputCase = null;

                        // With no images, recording or video there is nothing left to upload, so
                        // the screen may finish now. Otherwise each attachment present gets its
                        // own thread, and finishing is left to their replies.
                        if (imagesLayout.getSelectedImageCount() <= 0
                                && !soundRecorder.getIsSoundFileExists() && !videoRecorder.getIsSoundFileExists()) {
                            this.finishActivity(this.checkIsNeedCloseProgress());
                        } else {
                            if (imagesLayout.getSelectedImageCount() > 0) {
                                submitPicture(pictureId);
                            }
                            if (soundRecorder.getIsSoundFileExists()) {
                                submitAudio(pictureId);
                            }
                            if (videoRecorder.getIsSoundFileExists()) {
                                submitVideo(pictureId);
                            }
                        }

                    } else {
                        Msg.showInfo(this, "案卷录入提交失败！");
                    }
                }
            } else if (msg.arg1 == HandlerStatus.HANDLE_FAIL) {
                Msg.showInfo(this, "案卷录入提交失败！");
            } else {
                Msg.showInfo(
                        this,
                        "案卷录入时连接出错，将自动缓存在本地，待网络联通后自动上报！");
                addCaseToDB((CaseModel) msg.obj);
                this.finishActivity(this.checkIsNeedCloseProgress());
            }
            // Called again so the dialog also closes in branches that did not finish the screen,
            // such as a failure after all other threads are done.
            this.checkIsNeedCloseProgress();
        } else if (msg.what == HandlerStatus.SUBMIT_PICTURE0) {
            // Each successful upload tries to finish. Only the one completing last finds no
            // running threads, and finishing also caches the selected media under eventId.
            threadList.get(THREAD_SUBMIT_PICTURE0).interrupt();
            if (msg.arg1 == HandlerStatus.HANDLE_OK) {
                Msg.showInfo(this, "图片1上传成功！");
                this.finishActivity(this.checkIsNeedCloseProgress());
            } else if (msg.arg1 == HandlerStatus.HANDLE_FAIL) {
                Msg.showInfo(this, "上传图片1失败！");
            } else {
                Msg.showInfo(this, "上传图片1时出现错误！");
            }
            this.checkIsNeedCloseProgress();
        } else if (msg.what == HandlerStatus.SUBMIT_PICTURE1) {
            threadList.get(THREAD_SUBMIT_PICTURE1).interrupt();
            if (msg.arg1 == HandlerStatus.HANDLE_OK) {
                Msg.showInfo(this, "图片2上传成功！");
                this.finishActivity(this.checkIsNeedCloseProgress());
            } else if (msg.arg1 == HandlerStatus.HANDLE_FAIL) {
                Msg.showInfo(this, "上传图片2失败！");
            } else {
                Msg.showInfo(this, "上传图片2时出现错误！");
            }
            this.checkIsNeedCloseProgress();
        } else if (msg.what == HandlerStatus.SUBMIT_PICTURE2) {
            threadList.get(THREAD_SUBMIT_PICTURE2).interrupt();
            if (msg.arg1 == HandlerStatus.HANDLE_OK) {
                Msg.showInfo(this, "图片3上传成功！");
                this.finishActivity(this.checkIsNeedCloseProgress());
            } else if (msg.arg1 == HandlerStatus.HANDLE_FAIL) {
                Msg.showInfo(this, "上传图片3失败！");
            } else {
                Msg.showInfo(this, "上传图片3时出现错误！");
            }
            this.checkIsNeedCloseProgress();
        } else if (msg.what == HandlerStatus.SUBMIT_AUDIO) {
            threadList.get(THREAD_SUBMIT_AUDIO).interrupt();
            if (msg.arg1 == HandlerStatus.HANDLE_OK) {
                Msg.showInfo(this, "录音上传成功！");
                this.finishActivity(this.checkIsNeedCloseProgress());
            } else if (msg.arg1 == HandlerStatus.HANDLE_FAIL) {
                Msg.showInfo(this, "录音上传失败！");
            } else {
                Msg.showInfo(this, "录音上传时出现错误！");
            }
            this.checkIsNeedCloseProgress();
        } else if (msg.what == HandlerStatus.SUBMIT_VIDEO) {
            threadList.get(THREAD_SUBMIT_VIDEO).interrupt();
            if (msg.arg1 == HandlerStatus.HANDLE_OK) {
                Msg.showInfo(this, "视频上传成功！");
                this.finishActivity(this.checkIsNeedCloseProgress());
            } else if (msg.arg1 == HandlerStatus.HANDLE_FAIL) {
                Msg.showInfo(this, "视频上传失败！");
            } else {
                Msg.showInfo(this, "视频上传时出现错误！");
            }
            this.checkIsNeedCloseProgress();
        }
    }

    @Override
    protected void onCancelProgress(DialogInterface dialog) {
        // 中断全部线程
        for (BaseThread t : threadList.values()) {
            if (t != null) {
                t.interrupt();
            }
        }
        threadList.clear();
    }

    private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            // Changing the type rebuilds the large class list and clears every input, so map data
            // picked for an earlier type is not kept.
            if (parent == spinProblemType) {
                changeLClassType(position);
                txtPartNum.setText("");
                spinModules.setSelection(0);
                txtAddress.setText("");
                txtGrid.setText("");
                txtEventDesc.setText("");
                txtLongitude.setText("");
                txtLatitude.setText("");
                // Only the 事件 type lets the user choose classes by hand; for other types both
                // class spinners are locked.
                if ("事件".equals(spinProblemType.getSelectedItem().toString())) {
                    spinLargeClass.setEnabled(true);
                    spinSmallClass.setEnabled(true);
                } else {
                    spinLargeClass.setEnabled(false);
                    spinSmallClass.setEnabled(false);
                }

            } else if (parent == spinLargeClass) {
                // A new large class rebuilds the small class list beneath it.
                changeSClassType(position);
            }
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v == btnGetPosition) {// 地图取点
                DictTypeModel selectTypeItem = (DictTypeModel) spinProblemType
                        .getSelectedItem();
                // For the 部件 type, request code 11001 is used, and the chosen class codes are
                // handed to takePosition. Empty strings are sent while a class spinner is still on
                // its prompt.
                int getLocationId = 11000;
                if ("部件".equals(selectTypeItem.getName())) {
                    getLocationId = 11001;
                    if (spinLargeClass.getSelectedItemPosition() > 0) {
                        DictTypeModel selectLClassItem = (DictTypeModel) spinLargeClass
                                .getSelectedItem();
                        caseLClass = selectLClassItem.getCode();
                    } else {
                        caseLClass = "";
                    }
                    if (spinSmallClass.getSelectedItemPosition() > 0) {
                        DictTypeModel selectSClassItem = (DictTypeModel) spinSmallClass
                                .getSelectedItem();
                        caseSClass = selectSClassItem.getCode();
                    } else {
                        caseSClass = "";
                    }
                }
                ActivityTools.getInstance().takePosition(btnGetPosition,
                        getLocationId, txtLongitude, txtLatitude, caseLClass,
                        caseSClass, FrmProblemInput.this);
            } else if (v == btnGetImage) { // 选择或拍照
                ActivityTools.getInstance().takePicture(SELECT_PICTURE,
                        TAKE_PHOTO, FrmProblemInput.this);
            } else if (v == btnGetAudio) { // 录音
                soundDialog = ActivityTools.getInstance().takeAudio(soundRecorder,
                        soundDialog, btnGetAudio, FrmProblemInput.this);
            } else if (v == btnGetVideo) { // 录像
                // The text doubles as state. While it shows the plain record label, no video
                // exists yet and tapping records; after onActivityResult sets the complete label,
                // tapping plays.
                if (btnGetVideo.getText().equals(getResources().getString(R.string.input_getVideo))) {//判断当前button上的文本是不是“录像”，
                    ActivityTools.getInstance().takeVideo(FrmProblemInput.this, videoRecorder);
                } else {
                    ActivityTools.getInstance().palyVideo(FrmProblemInput.this);
                }
            } else if (v == btnSubmit) {// 提交
                // Normal submission passes type "1" and quick submission passes "0". The value
                // goes unchanged to the server in upLoadCase.
                doReport("1");
            } else if (v == btnQuickSubmit) {// 快速提交

                doReport("0");
            }
        }
    };

    /**
     * 根据所选问题类型刷新大类下拉框
     *
     * @param typeSelectedIndex
     */
    private void changeLClassType(int typeSelectedIndex) {
        DictTypeModel selectTypeItem = (DictTypeModel) spinProblemType
                .getItemAtPosition(typeSelectedIndex);
        // The button label and the part number reset follow the spinner's current selection, while
        // the list is built from typeSelectedIndex. Both callers pass the current position, so the
        // two agree.
        if (spinProblemType.getSelectedItemPosition() > 0) {
            btnGetPosition.setText(R.string.input_getPosition_2);
            // The part number is cleared for any type other than 部件.
            if (!selectTypeItem.getName().equals("部件")) {
                txtPartNum.setText("");
            }
        } else {
            btnGetPosition.setText(R.string.input_getPosition_1);
        }
        // The list is rebuilt with the prompt entry first, so adapter positions of real classes
        // start at 1.
        adapterLClass.clear();
        adapterLClass.add(new DictTypeModel("", getResources().getString(
                R.string.spinner_LClass), ""));
        spinLargeClass.setSelection(0, false);
        // For 部件 with a class id from the map, the loop counts entries up to and including the one
        // whose id equals caseLClass, giving that entry's adapter position. Example: entries A, B,
        // C with caseLClass equal to B's id; after A selectedIndex is 1, after B it is 2 and
        // haveSelected stops counting, so position 2 (B) is selected.
        int selectedIndex = 0;
        boolean haveSelected = false;
        // Type position 0 is the prompt, so only a real type loads classes.
        if (typeSelectedIndex > 0) {
            for (DictTypeModel m : CaseTypeConfigDB.getInstance()
                    .getLClassList(selectTypeItem.getId())) {
                adapterLClass.add(m);
                // 部件类型时定位到地图取点返回的大类
                if (selectTypeItem.getName().equals("部件")) {
                    if (!StringUtils.isNullOrEmpty(caseLClass) && !haveSelected) {
                        selectedIndex++;
                    }
                }
                if (m.getId().equals(caseLClass)) {
                    haveSelected = true;
                }
            }
        }
        // Stays 0, the prompt, for types other than 部件 or when caseLClass is empty.
        spinLargeClass.setSelection(selectedIndex, false);
    }

    /**
     * 根据所选大类刷新小类下拉框
     *
     * @param lclassSelectedIndex
     */
    private void changeSClassType(int lclassSelectedIndex) {
        DictTypeModel selectTypeItem = (DictTypeModel) spinProblemType
                .getSelectedItem();
        DictTypeModel selectLClassItem = (DictTypeModel) spinLargeClass
                .getItemAtPosition(lclassSelectedIndex);
        adapterSClass.clear();
        adapterSClass.add(new DictTypeModel("", getResources().getString(
                R.string.spinner_SClass), ""));
        spinSmallClass.setSelection(0, false);
        int selectedIndex = 0;
        boolean haveSelected = false;
        // Matching mirrors changeLClassType. For 部件 with a small class id from the map,
        // selectedIndex ends at the adapter position of the entry whose id equals caseSClass.
        if (lclassSelectedIndex > 0) {
            for (DictTypeModel m : CaseTypeConfigDB.getInstance()
                    .getSClassList(selectTypeItem.getId(),
                            selectLClassItem.getId())) {
                adapterSClass.add(m);
                // 部件类型时定位到地图取点返回的小类
                if (selectTypeItem.getName().equals("部件")) {
                    if (!StringUtils.isNullOrEmpty(caseSClass) && !haveSelected) {
                        selectedIndex++;
                    }
                }
                if (m.getId().equals(caseSClass)) {
                    haveSelected = true;
                }
            }
        }
        spinSmallClass.setSelection(selectedIndex, false);
    }

    private boolean checkFieldValue(CaseModel inputCase) {
        // Copies each valid field into the given case and collects a message for every missing
        // one, so the user sees all problems at once; returns true only when nothing was appended.
        // Coordinates and grid are required here, and normally come from the map pick-point.
        StringBuilder errorBuilder = new StringBuilder();
        if (spinProblemType.getSelectedItemPosition() > 0) {
            DictTypeModel selectTypeItem = (DictTypeModel) spinProblemType
                    .getSelectedItem();
            inputCase.setCaseTypeId(selectTypeItem.getId());
        } else {
            errorBuilder.append("请选择类型！\n");
        }

        if (spinLargeClass.getSelectedItemPosition() > 0) {
            DictTypeModel selectLClassItem = (DictTypeModel) spinLargeClass
                    .getSelectedItem();
            inputCase.setCaseLClassId(selectLClassItem.getId());
        } else {
            errorBuilder.append("请选择大类！\n");
        }
        if (spinSmallClass.getSelectedItemPosition() > 0) {
            DictTypeModel selectSClassItem = (DictTypeModel) spinSmallClass
                    .getSelectedItem();
            inputCase.setCaseSClassId(selectSClassItem.getId());
        } else {
            errorBuilder.append("请选择小类！\n");
        }
        if (spinModules.getSelectedItemPosition() > 0) {
            DictTypeModel selectModuleItem = (DictTypeModel) spinModules
                    .getSelectedItem();
            inputCase.setCaseModuleId(selectModuleItem.getId());
        } else {
            errorBuilder.append("请选择模块！\n");
        }
        // Missing longitude and missing latitude each append the same message, so it can appear
        // twice.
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
        // Address and description are checked after trimming, but stored as typed.
        if (!StringUtils
                .isNullOrEmpty(txtAddress.getText().toString().trim())) {
            inputCase.setCaseAddress(txtAddress.getText().toString());
        } else {
            errorBuilder.append("地点不能为空，请输入案件地点！\n");
        }
        if (!StringUtils.isNullOrEmpty(txtEventDesc.getText().toString()
                .trim())) {
            inputCase.setCaseSituation(txtEventDesc.getText().toString());
        } else {
            errorBuilder.append("描述不能为空，请输入事件的描述详情！\n");
        }
        // The part number is optional and is copied even when empty.
        inputCase.setCasePartNum(txtPartNum.getText().toString());
        boolean result = errorBuilder.length() == 0;
        if (!result) {
            Msg.showInfo(this, errorBuilder.toString());
        }
        return result;
    }

    private Bitmap getImageFromCameraIntent(Intent imageReturnedIntent) {
        // Reads the photo the camera wrote to the application's temp image path, resized by
        // BitmapConvert, rather than from the returned intent.
        Bitmap bitmap = BitmapConvert
                .resizeBitmap(ApplicationMain.getInstance()
                        .getImageTempPath());
        if (bitmap == null) {
            Msg.showInfo(this, "未能获取所拍摄的图片！");
        }
        return bitmap;
    }

    private Bitmap getImageFromReturnIntent(Intent imageReturnedIntent) {
        // Resolves the picked content URI to a file path through the MediaStore _data column, and
        // falls back to the URI's own path when the query returns no cursor. Any exception shows a
        // message and yields null.
        Bitmap yourSelectedImage = null;
        try {
            Uri selectedImage = imageReturnedIntent.getData();
            String[] filePathColumn = {"_data"};
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            String filePath;
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    int columnIndex = cursor
                            .getColumnIndex(filePathColumn[0]);
                    filePath = cursor.getString(columnIndex);
                } finally {
                    // The cursor is closed in finally even when reading the path throws.
                    cursor.close();
                }
            } else {
                filePath = selectedImage.getPath();
            }
            yourSelectedImage = BitmapConvert
                    .resizeBitmapNoWM(filePath);
        } catch (Exception e) {
            Msg.showInfo(this, "未找到图片！");
        }
        return yourSelectedImage;
    }

    /**
     * 提交数据
     */
    private void submitData(final String type) {
        // Both ids are set only after the server accepted the text fields earlier. A repeated
        // submission then resends only the attachments instead of creating a second case.
        if (!StringUtils.isNullOrEmpty(eventId)
                && !StringUtils.isNullOrEmpty(pictureId)) {
            if (imagesLayout.getSelectedImageCount() <= 0
                    && !soundRecorder.getIsSoundFileExists() && !videoRecorder.getIsSoundFileExists()) {
                this.finishActivity(this.checkIsNeedCloseProgress());
            } else {
                if (imagesLayout.getSelectedImageCount() > 0) {
                    submitPicture(pictureId);
                }
                if (soundRecorder.getIsSoundFileExists()) {
                    submitAudio(pictureId);
                }
                if (videoRecorder.getIsSoundFileExists()) {
                    submitVideo(pictureId);
                }
            }
        } else {
            // A new case needs at least one image and a description before the confirmation
            // dialog; the remaining fields are checked later in submitField.
            if (imagesLayout.getSelectedImageCount() <= 0) {
                Toast.makeText(this, "请上传图片", Toast.LENGTH_LONG).show();
                return;
            }
            if (TextUtils.isEmpty(txtEventDesc.getText().toString()
                    .trim())) {
                Toast.makeText(this, "请输入事件描述", Toast.LENGTH_LONG).show();
                return;
            }
            Msg.confirm(FrmProblemInput.this, "确认上报案卷？", "案卷录入",
                    new MsgCallback() {
                        @Override
                        public void callBack(Boolean result) {
                            // The callback's Boolean may be null, so it is checked before
                            // unboxing.
                            if (result != null && result) {
                                submitField(type);
                            }
                        }
                    });
        }
    }

    /**
     * 保存图片
     *
     * @param pictureId
     */
    private void submitPicture(final String pictureId) {
        final Bitmap[] bitmapList = imagesLayout.getSelectedImages();
        int count = imagesLayout.getSelectedImageCount();
        // Starts one thread per selected image. Index n uses key THREAD_SUBMIT_PICTUREn and status
        // SUBMIT_PICTURE0 + n, which needs SUBMIT_PICTURE1 and SUBMIT_PICTURE2 to follow
        // SUBMIT_PICTURE0 in order to match handleMessage's branches. Example: with two images,
        // keys PICTURE0 and PICTURE1 report SUBMIT_PICTURE0 and SUBMIT_PICTURE0 + 1.
        for (int index = 0; index < count; index++) {
            final String key = "THREAD_SUBMIT_PICTURE" + index;
            // Copied into final locals because the anonymous thread class captures them.
            final int nowIndex = index;
            final int handlerStatusId = HandlerStatus.SUBMIT_PICTURE0 + index;
            threadList.put(key, new BaseThread(baseHandler) {
                @Override
                public void runThread() {
                    Message msg = this.obtainMessage();
                    // No reply is sent when obtainMessage yields null.
                    if (msg != null) {
                        msg.what = handlerStatusId;
                        try {
                            boolean result = Request.getRequest()
                                    .submitImage(bitmapList[nowIndex],
                                            pictureId, nowIndex, eventId);
                            // A false result becomes HANDLE_FAIL and an exception becomes
                            // HANDLE_ERROR; handleMessage shows a different message for each.
                            if (result) {
                                msg.arg1 = HandlerStatus.HANDLE_OK;
                            } else {
                                msg.arg1 = HandlerStatus.HANDLE_FAIL;
                            }
                        } catch (Exception ex) {
                            msg.arg1 = HandlerStatus.HANDLE_ERROR;
                        }
                        this.sendMessage(msg);
                    }
                }
            });
            showProgress("案卷提交中。。。", "案卷录入");
            threadList.get(key).start();
        }
    }

    /**
     * 上传录音
     *
     * @param pictureId
     */
    private void submitAudio(final String pictureId) {
        final String key = THREAD_SUBMIT_AUDIO;
        // Uploads the recording file tied to pictureId and eventId; statuses map as in
        // submitPicture.
        threadList.put(key, new BaseThread(baseHandler) {
            @Override
            public void runThread() {
                Message msg = this.obtainMessage();
                if (msg != null) {
                    msg.what = HandlerStatus.SUBMIT_AUDIO;
                    try {
                        boolean result = Request.getRequest().submitAudio(
                                soundRecorder.getRecordFilePath(), pictureId,
                                eventId);
                        if (result) {
                            msg.arg1 = HandlerStatus.HANDLE_OK;
                        } else {
                            msg.arg1 = HandlerStatus.HANDLE_FAIL;
                        }
                    } catch (Exception ex) {
                        msg.arg1 = HandlerStatus.HANDLE_ERROR;
                    }
                    this.sendMessage(msg);
                }
            }
        });
        showProgress("案卷提交中。。。", "案卷录入");
        threadList.get(key).start();
    }


    /**
     * 上传视频
     *
     * @param pictureId
     */
    private void submitVideo(final String pictureId) {
        final String key = THREAD_SUBMIT_VIDEO;
        // Uploads the video file tied to pictureId and eventId; statuses map as in submitPicture.
        threadList.put(key, new BaseThread(baseHandler) {
            @Override
            public void runThread() {
                Message msg = this.obtainMessage();
                if (msg != null) {
                    msg.what = HandlerStatus.SUBMIT_VIDEO;
                    try {
                        boolean result = Request.getRequest().submitVideo(
                                videoRecorder.getRecordFilePath(), pictureId,
                                eventId);
                        if (result) {
                            msg.arg1 = HandlerStatus.HANDLE_OK;
                        } else {
                            msg.arg1 = HandlerStatus.HANDLE_FAIL;
                        }
                    } catch (Exception ex) {
                        msg.arg1 = HandlerStatus.HANDLE_ERROR;
                    }
                    this.sendMessage(msg);
                }
            }
        });
        showProgress("案卷提交中。。。", "案卷录入");
        threadList.get(key).start();
    }


    /**
     * 提交其他字段资料
     */
    private void submitField(String type) {
        // Starts a fresh case carrying the cached department values, then validates every field
        // into it.
        inputCase = new CaseModel();
        inputCase.setDept1(cacheDept1);
        inputCase.setDept2(cacheDept2);
        inputCase.setDept3(cacheDept3);
        if (checkFieldValue(inputCase)) {
            // checkFieldValue already requires a grid, so this guard holds whenever validation
            // passed.
            if (!TextUtils.isEmpty(txtGrid.getText().toString())) {
                String url = ApplicationMain.getInstance().getCgtConfig().getRequestUrl() + checkGridNumberUrl;
                try {
                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = new RequestParams();
                    // Asks the server whether the grid belongs to the user. A body of exactly "1"
                    // uploads at once, and any other body asks for confirmation first.
                    params.put("userId", ApplicationMain.getInstance().getUserModel().getBgAdminId());
                    params.put("bbbcode", txtGrid.getText().toString());
                    client.post(url, params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            String result = new String(responseBody);
                            if ("1".equals(result)) {
                                upLoadCase(type, inputCase);
                            } else {
                                Msg.confirm(FrmProblemInput.this, "网格号不在你的范围，确认提交?", "案卷录入",
                                        new MsgCallback() {
                                            @Override
                                            public void callBack(Boolean result) {
                                                if (result != null && result) {
                                                    upLoadCase(type, inputCase);
                                                }
                                            }
                                        });
                            }
                        }
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            // A failed check request does not block the report; the case is
                            // uploaded anyway.
                            upLoadCase(type, inputCase);

                        }
                    });

                } catch (Exception e) {
                    // An exception while building the request is only logged, and no upload
                    // starts.
                    e.printStackTrace();
                }

            }

        }
    }

    private void upLoadCase(final String type, final CaseModel inputCase) {
        final CaseModel obj = inputCase;
        // Runs the text field submission on a background thread. The department sent is dept3,
        // falling back to dept2 when dept3 is null or empty.
        threadList.put(THREAD_SUBMIT_FIELD, new BaseThread(baseHandler) {
            @Override
            public void runThread() {
                Message msg = this
                        .obtainMessage();
                if (msg != null) {
                    msg.what = HandlerStatus.SUBMIT_FIELDVALUE;
                    try {
                        ResponseResult<String[]> result = Request
                                .getRequest()
                                .inputNewCase(
                                        ApplicationMain.getInstance()
                                                .getUserModel().getBgAdminId(),
                                        obj.getCaseTypeId(),
                                        obj.getCaseLClassId(),
                                        obj.getCaseSClassId(),
                                        obj.getCaseModuleId(),
                                        obj.getCaseAddress(),
                                        obj.getCaseSituation(),
                                        obj.getCaseLongitude(),
                                        obj.getCaseLatitude(),
                                        obj.getCasePartNum(),
                                        obj.getCaseGrid(),
                                        StringUtils.isNullOrEmpty(obj
                                                .getDept3()) ? obj.getDept2()
                                                : obj.getDept3(), type);

                        // Outcome mapping: success carries the ResponseResult so handleMessage can
                        // read the ids. A server-side error or any exception carries the case
                        // itself so handleMessage can cache it, and a plain failure carries
                        // nothing.
                        if (result.isSuccess()) {
                            msg.arg1 = HandlerStatus.HANDLE_OK;
                            msg.obj = result;
                        } else if (result.isHadError()) {
                            msg.arg1 = HandlerStatus.HANDLE_ERROR;
                            msg.obj = obj;
                        } else {
                            msg.arg1 = HandlerStatus.HANDLE_FAIL;
                        }
                    } catch (Exception ex) {
                        msg.arg1 = HandlerStatus.HANDLE_ERROR;
                        msg.obj = obj;
                    }
                    // Sends only while this thread is still the registered one. After
                    // onCancelProgress clears the map, or a newer upLoadCase replaces the entry,
                    // the result is dropped.
                    if (threadList.get(THREAD_SUBMIT_FIELD) == this) {
                        this.sendMessage(msg);
                    }
                }
            }
        });
        showProgress("案卷提交中。。。", "案卷录入");
        threadList.get(THREAD_SUBMIT_FIELD).start();
    }


    private void addCaseToDB(final CaseModel obj) {
        // Writes every CaseModel field as a row of the local casemodel table and stores the new
        // row id in eventId. Both callers then call finishActivity, which uses eventId to file the
        // cached media.
        getDbHelper().exeSql(new DbExecuteHelper() {
            @Override
            public void exeSqlMethod(SQLiteDatabase db) {
                ContentValues values = new ContentValues();
                values.put("id", obj.getId());
                values.put("caseId", obj.getCaseId());
                values.put("caseTypeId", obj.getCaseTypeId());
                values.put("caseTypeName", obj.getCaseTypeName());
                values.put("caseLClassId", obj.getCaseLClassId());
                values.put("caseLClassName", obj.getCaseLClassName());
                values.put("caseSClassId", obj.getCaseSClassId());
                values.put("caseSClassName", obj.getCaseSClassName());
                values.put("caseModuleId", obj.getCaseModuleId());
                values.put("caseModuleName", obj.getCaseModuleName());
                values.put("caseAddress", obj.getCaseAddress());
                values.put("caseSituation", obj.getCaseSituation());
                values.put("caseLongitude", obj.getCaseLongitude());
                values.put("caseLatitude", obj.getCaseLatitude());
                values.put("casePartNum", obj.getCasePartNum());
                values.put("caseGrid", obj.getCaseGrid());
                values.put("dispatchRequire", obj.getDispatchRequire());
                values.put("dealResult", obj.getDealResult());
                values.put("endTime", obj.getEndTime());
                values.put("startTime", obj.getStartTime());
                values.put("caseStatusId", obj.getCaseStatusId());
                values.put("caseStatusName", obj.getCaseStatusName());
                values.put("leaveTime", obj.getLeaveTime());
                values.put("jbpmid", obj.getJbpmid());
                values.put("startTimeDate", obj.getStartTimeDate());
                values.put("startTimeTime", obj.getStartTimeTime());
                values.put("returnCheckMemo", obj.getReturnCheckMemo());
                long rowId = db.insert("casemodel", null, values);
                eventId = Long.toString(rowId);
            }
        });
    }

    private void finishActivity(boolean canClose) {
        // Shortcut that also caches the recording and video.
        this.finishActivity(canClose, true);
    }

    /**
     * @param canClose 判断是否可以关闭界面
     * @param needCacheAudio 是否缓存录音和视频
     */
    private void finishActivity(boolean canClose, boolean needCacheAudio) {
        // Does nothing unless canClose is true, which callers take from checkIsNeedCloseProgress.
        // Before finishing, selected images and, when needCacheAudio is set, the recording and
        // video are saved under eventId; each save failure is only logged, so the screen still
        // closes.
        if (canClose) {
            if (imagesLayout.getSelectedImageCount() > 0) {
                try {
                    Request.getRequest().saveImageCache(
                            imagesLayout.getSelectedImages(), eventId, null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (needCacheAudio
                    && soundRecorder.getIsSoundFileExists()) {
                try {
                    Request.getRequest().saveAudioCache(
                            soundRecorder.getRecordFilePath(), eventId);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (needCacheAudio && videoRecorder.getIsSoundFileExists()) {
                try {
                    Request.getRequest().saveVideoCache(videoRecorder.getRecordFilePath(), eventId);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            this.finish();
        }
    }

    /**
     * 所有线程结束后关闭进度条对话框
     *
     * @return 是否已关闭
     */
    private boolean checkIsNeedCloseProgress() {
        // Scans every registered thread, and an empty map counts as all done. The dialog is
        // closed, and true returned, only when no thread reports getIsThreadGoing.
        boolean canCloseProgress = true;
        for (BaseThread t : threadList.values()) {
            if (t != null && t.getIsThreadGoing()) {
                canCloseProgress = false;
            }
        }
        if (canCloseProgress) {
            closeProgress();
        }
        return canCloseProgress;
    }

    private void doReport(String type) {
        // Online, the report goes through submitData's prompts, the grid check and upload.
        // Offline, it is validated without coordinates or grid, stored locally, and the screen
        // finishes without requiring an image.
        if (netWorkManager.isNetworkAvailable()) {
            submitData(type);
        } else {
            // 直接本地数据库存一份，待联网了再上传
            CaseModel inputCase = new CaseModel();
            inputCase.setDept1(cacheDept1);
            inputCase.setDept2(cacheDept2);
            inputCase.setDept3(cacheDept3);
            if (checkFieldValue1(inputCase)) {
                Msg.showInfo(this, "上报内容已缓存在本地，待网络连通后自动上报！");
                // The row is written before finishing, so eventId holds the new row id when the
                // media are cached.
                addCaseToDB(inputCase);
                this.finishActivity(this.checkIsNeedCloseProgress());
            }
        }
    }

    /* 完成输入验证
     * 无网络时使用，不校验经纬度和网格号。
     */
    private boolean checkFieldValue1(CaseModel inputCase) {
        // Apart from coordinates and grid, which are copied as they stand, the rules and messages
        // match checkFieldValue; keep the two in step when changing a shared check.
        StringBuilder errorBuilder = new StringBuilder();
        if (spinProblemType.getSelectedItemPosition() > 0) {
            DictTypeModel selectTypeItem = (DictTypeModel) spinProblemType
                    .getSelectedItem();
            inputCase.setCaseTypeId(selectTypeItem.getId());
        } else {
            errorBuilder.append("请选择类型！\n");
        }

        if (spinLargeClass.getSelectedItemPosition() > 0) {
            DictTypeModel selectLClassItem = (DictTypeModel) spinLargeClass
                    .getSelectedItem();
            inputCase.setCaseLClassId(selectLClassItem.getId());
        } else {
            errorBuilder.append("请选择大类！\n");
        }
        if (spinSmallClass.getSelectedItemPosition() > 0) {
            DictTypeModel selectSClassItem = (DictTypeModel) spinSmallClass
                    .getSelectedItem();
            inputCase.setCaseSClassId(selectSClassItem.getId());
        } else {
            errorBuilder.append("请选择小类！\n");
        }
        if (spinModules.getSelectedItemPosition() > 0) {
            DictTypeModel selectModuleItem = (DictTypeModel) spinModules
                    .getSelectedItem();
            inputCase.setCaseModuleId(selectModuleItem.getId());
        } else {
            errorBuilder.append("请选择模块！\n");
        }
        inputCase.setCaseLongitude(txtLongitude.getText().toString());
        inputCase.setCaseLatitude(txtLatitude.getText().toString());
        inputCase.setCaseGrid(txtGrid.getText().toString());

        if (!StringUtils
                .isNullOrEmpty(txtAddress.getText().toString().trim())) {
            inputCase.setCaseAddress(txtAddress.getText().toString());
        } else {
            errorBuilder.append("地点不能为空，请输入案件地点！\n");
        }
        if (!StringUtils.isNullOrEmpty(txtEventDesc.getText().toString()
                .trim())) {
            inputCase.setCaseSituation(txtEventDesc.getText().toString());
        } else {
            errorBuilder.append("描述不能为空，请输入事件的描述详情！\n");
        }
        inputCase.setCasePartNum(txtPartNum.getText().toString());
        boolean result = errorBuilder.length() == 0;
        if (!result) {
            Msg.showInfo(this, errorBuilder.toString());
        }
        return result;
    }
}
