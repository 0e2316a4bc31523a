/*
 * Lets a user verify an existing case passed in the launching intent. It fills a form from that
 * case and lets the user adjust type, classes, module, check result, description and coordinates,
 * attach up to three images, an audio recording and a video, and submit. Submission runs in two
 * stages on BaseThread workers that report back through baseHandler to handleMessage: first the
 * text fields, whose reply supplies the picture and event ids, then one upload per attachment
 * using those ids. Every worker is kept in threadList under a fixed key, and the progress dialog
 * closes and the screen finishes only once no listed worker is still going. The class spinners are
 * rebuilt from CaseTypeConfigDB whenever the type or large class changes, preselecting the ids
 * held in the case fields.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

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
import com.fenbenix.cgt.util.StringUtils;
import com.fenbenix.cgt.util.config.CaseModuleConfigDB;
import com.fenbenix.cgt.util.config.CaseTypeConfigDB;
import com.fenbenix.cgt.util.config.CgtConfig;
import com.fenbenix.cgt.view.ImagesLayout;
import com.fenbenix.cgt.view.SoundRecorder;
import com.fenbenix.cgt.view.TitleBar;
import com.fenbenix.cgt.view.VideoRecorder;

import java.util.HashMap;
import java.util.List;

public class FrmProblemCheckDetail extends BaseActivity {

	/**
	 * Request codes handed to takePicture and matched against requestCode in onActivityResult;
	 * TAKE_VIDEO is matched there too, while the map picker uses 11000 and 11001 instead.
	 */
	private static int SELECT_PICTURE = 0;
	private static int TAKE_PHOTO = 1;
	private static int TAKE_VIDEO = 200;

	private Spinner spinProblemType;
	private Spinner spinLargeClass;
	private Spinner spinSmallClass;
	private Spinner spinModules;
	private Spinner spinCheckResult;
	private EditText txtAddress;
	private EditText txtEventDesc;
	private EditText txtLongitude;
	private EditText txtLatitude;
	private EditText txtOpinion;
	private LinearLayout layoutOpinion;
	private Button btnGetImage;
	private Button btnGetAudio;
	private Button btnGetVideo;
	private Button btnGetPosition;
	private Button btnSubmit;
	private Button btnViewOldPoint;
	private Button btnViewOldImage;
	private Button btnViewOldAudio;
	private Button btnViewOldVideo;

	private ImagesLayout imagesLayout;
	private SoundRecorder soundRecorder;
	private AlertDialog soundDialog;
	private VideoRecorder videoRecorder;

	/**
	 * Department values returned by the map picker when it reports a part id; submitField copies
	 * them into the case it sends, so they stay null unless a map pick set them.
	 */
	private String cacheDept1;
	private String cacheDept2;
	private String cacheDept3;

	/**
	 * Created empty in setLayout and refilled by changeLClassType and changeSClassType, always
	 * with a placeholder at position 0.
	 */
	private ArrayAdapter<DictTypeModel> adapterLClass;
	private ArrayAdapter<DictTypeModel> adapterSClass;

	/**
	 * Ids taken from the source case (and, for the two classes, from a map pick) that the spinner
	 * rebuilds try to preselect; an empty or unmatched id leaves the placeholder selected.
	 */
	private String caseType;
	private String caseLClass;
	private String caseSClass;
	private String caseModules;
	private String caseDescription;
	/**
	 * Set from the field submission reply; once both are non-empty, submitData skips the field
	 * step and only uploads attachments.
	 */
	private String eventId;
	private String pictureId;
	
	/**
	 * The case being verified, read from the intent extra in setDataFromProblemItem; its id is the
	 * id sent on submission and the id used to fetch old attachments.
	 */
	private CaseModel sourceCase;

	/**
	 * Grid id from the last map pick, sent as the final argument of checkCase; null if no pick was
	 * made.
	 */
	private String gridNum;

	/**
	 * Live workers by key; each submit or fetch puts a new thread under its key, replacing any
	 * earlier one, and checkIsNeedCloseProgress scans all values to decide whether work remains.
	 * submitPicture builds its keys as "THREAD_SUBMIT_PICTURE" plus the image index, so they match
	 * the three picture constants for indexes 0 to 2.
	 */
	private HashMap<String, BaseThread> threadList = new HashMap<String, BaseThread>(
			5);
	private final String THREAD_SUBMIT_FIELD = "THREAD_SUBMIT_FIELD";
	private final String THREAD_SUBMIT_PICTURE0 = "THREAD_SUBMIT_PICTURE0";
	private final String THREAD_SUBMIT_PICTURE1 = "THREAD_SUBMIT_PICTURE1";
	private final String THREAD_SUBMIT_PICTURE2 = "THREAD_SUBMIT_PICTURE2";
	private final String THREAD_SUBMIT_AUDIO = "THREAD_SUBMIT_Audio";
	private final String THREAD_SUBMIT_VIDEO = "THREAD_SUBMIT_Video";
	private final String THREAD_GET_ATTACH = "THREAD_GET_Attach";
	
	

	@Override
	protected void setLayout() {

		initActivity();

		setContentView(R.layout.problemcheckdetail);

		spinProblemType = (Spinner) findViewById(R.id.spinProblemType);
		spinLargeClass = (Spinner) findViewById(R.id.spinLargeClass);
		spinSmallClass = (Spinner) findViewById(R.id.spinSmallClass);
		spinModules = (Spinner) findViewById(R.id.spinModules);
		spinCheckResult = (Spinner) findViewById(R.id.spinCheckResult);
		txtAddress = (EditText) findViewById(R.id.txtAddress);
		txtEventDesc = (EditText) findViewById(R.id.txtEventDesc);

		txtLongitude = (EditText) findViewById(R.id.txtLongitude);
		txtLatitude = (EditText) findViewById(R.id.txtLatitude);
		layoutOpinion = (LinearLayout) findViewById(R.id.layoutOpinion);
		txtOpinion = (EditText) findViewById(R.id.txtOpinion);

		btnGetImage = (Button) findViewById(R.id.btnGetImage);
		btnGetAudio = (Button) findViewById(R.id.btnGetAudio);
		btnGetVideo = (Button) findViewById(R.id.btnGetVideo);
		btnGetPosition = (Button) findViewById(R.id.btnGetPosition);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnViewOldPoint = (Button) findViewById(R.id.btnViewOldPoint);
		btnViewOldImage = (Button) findViewById(R.id.btnViewOldImage);
		btnViewOldAudio = (Button) findViewById(R.id.btnViewOldAudio);
		btnViewOldVideo = (Button) findViewById(R.id.btnViewOldVideo);

		// The image strip is inflated separately and appended to the main layout, hidden until it
		// holds an image; the sound recorder is not added to the layout but handed to takeAudio.
		imagesLayout = (ImagesLayout) ApplicationMain.getInstance()
				.inflateView(R.layout.imagelayout);
		soundRecorder = (SoundRecorder) ApplicationMain.getInstance()
				.inflateView(R.layout.soundrecorderview);
		// 视频录制控件
		videoRecorder = new VideoRecorder();

		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.MainLayout);
		mainLayout.addView(imagesLayout);

		TitleBar titlebar = (TitleBar) findViewById(R.id.titlebar);
		titlebar.setTitleText(R.string.module_problemcheck);
		titlebar.setToHelpPanelId(R.id.layoutAjhsHelp);

		// setDataFromProblemItem later searches the type and module adapters by id, so these must
		// be set before it runs.
		ArrayAdapter<DictTypeModel> adapterCaseType = ActivityTools
				.getInstance()
				.getSpinAdapter(R.string.spinner_type,
						CaseTypeConfigDB.getInstance().getTypeList(), this);
		spinProblemType.setAdapter(adapterCaseType);

		ArrayAdapter<DictTypeModel> adapterModules = ActivityTools
				.getInstance()
				.getSpinAdapter(R.string.spinner_modules,
						CaseModuleConfigDB.getInstance().getModuleList(), this);
		spinModules.setAdapter(adapterModules);

		// checkFieldValue treats position 0 of this list as nothing chosen and position 2 as the
		// passing result.
		ArrayAdapter<?> adapterCheckResult = ActivityTools.getInstance()
				.getSpinAdapter(R.array.spinner_check_result, this);
		spinCheckResult.setAdapter(adapterCheckResult);

		// Passing null gives adapters holding only the placeholder until a type or large class is
		// selected.
		adapterLClass = ActivityTools.getInstance().getSpinAdapter(
				R.string.spinner_LClass, null, this);
		spinLargeClass.setAdapter(adapterLClass);

		adapterSClass = ActivityTools.getInstance().getSpinAdapter(
				R.string.spinner_SClass, null, this);
		spinSmallClass.setAdapter(adapterSClass);

		imagesLayout.setVisibility(View.GONE);
	}

	@Override
	protected void doInit() {
		setDataFromProblemItem();
	}

	@Override
	protected void addEventListener() {
		// Only the type and large class spinners are listened to; the small class and module
		// spinners are read only when the form is validated.
		spinProblemType.setOnItemSelectedListener(onItemSelectedListener);
		spinLargeClass.setOnItemSelectedListener(onItemSelectedListener);
		btnSubmit.setOnClickListener(onClickListener);
		btnGetPosition.setOnClickListener(onClickListener);
		btnGetImage.setOnClickListener(onClickListener);
		btnGetAudio.setOnClickListener(onClickListener);
		btnGetVideo.setOnClickListener(onClickListener);
		btnViewOldPoint.setOnClickListener(onClickListener);
		btnViewOldImage.setOnClickListener(onClickListener);
		btnViewOldAudio.setOnClickListener(onClickListener);
		btnViewOldVideo.setOnClickListener(onClickListener);

		// Keeps the strip hidden when empty and disables the image button once it holds three
		// images, which keeps picture uploads within the three picture keys and status ids.
		imagesLayout.setOnCountChange(imagesLayout.new OnCountChange() {
			@Override
			public void getNowCount(int nowCount) {
				imagesLayout.setVisibility(nowCount == 0 ? View.GONE
						: View.VISIBLE);
				btnGetImage.setEnabled(nowCount < 3);

				imagesLayout.requestFocus();
			}
		});
		// Opens the full-screen viewer over the locally selected image paths, starting at the
		// tapped one.
		imagesLayout.setOnPreviewImage(imagesLayout.new OnPreviewImage() {
			@Override
			public void previewImage(int viewIndex) {
				Intent intent = new Intent(FrmProblemCheckDetail.this,
						FrmViewImage.class);
				intent.putExtra("BITMAPKEY",
						imagesLayout.getSelectedImagesPath());
				intent.putExtra("FIRSTSHOWINDEX", viewIndex);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void handleMessage(Message msg) {
		// Each branch first interrupts the finished worker, shows the outcome, and then calls
		// checkIsNeedCloseProgress so the dialog closes only when every other worker has also
		// stopped.
		if (msg.what == HandlerStatus.SUBMIT_FIELDVALUE) {
			BaseThread submitFieldThread = threadList.get(THREAD_SUBMIT_FIELD);
			if (submitFieldThread != null) {
				submitFieldThread.interrupt();
			}

			if (msg.arg1 == HandlerStatus.HANDLE_OK) {
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					ResponseResult<String[]> result = (ResponseResult<String[]>) msg.obj;
					// The reply array carries the picture id at index 0 and the event id at index
					// 1; storing them lets a later submitData upload only the attachments without
					// sending the fields again.
					String[] resultIds = result.getResultObj();
					if (resultIds != null) {
						pictureId = resultIds[0];
						eventId = resultIds[1];

						Msg.showInfo(this, "案卷核实文本值上传成功！");

						// Uploads start only for attachments that exist; with none, the screen
						// finishes at once if no other worker is running.
						if ((imagesLayout.getSelectedImageCount() > 0)
								|| soundRecorder.getIsSoundFileExists()
								|| videoRecorder.getIsSoundFileExists()) {
							if (imagesLayout.getSelectedImageCount() > 0) {
								submitPicture(pictureId, eventId);
							}
							if (soundRecorder.getIsSoundFileExists()) {
								submitAudio(pictureId, eventId);
							}
							if (videoRecorder.getIsSoundFileExists()) {
								submitVideo(pictureId);
							}
						} else {
							finishActivity(checkIsNeedCloseProgress());
						}

					} else {
						Msg.showInfo(this, "案卷核实提交失败！");
					}

				}
			} else if (msg.arg1 == HandlerStatus.HANDLE_FAIL) {
				Msg.showInfo(this, "案卷核实提交失败！");
			} else {
				Msg.showInfo(this, "出现错误，案卷核实无法提交！");
			}
			checkIsNeedCloseProgress();
		} else if (msg.what == HandlerStatus.SUBMIT_PICTURE0) {
			BaseThread doneThread = threadList.get(THREAD_SUBMIT_PICTURE0);
			if (doneThread != null) {
				doneThread.interrupt();
			}

			// A success tries to finish the screen, but finishActivity acts only when
			// checkIsNeedCloseProgress finds no worker still going, so the screen closes on a
			// success that arrives after every other worker has stopped.
			if (msg.arg1 == HandlerStatus.HANDLE_OK) {
				Msg.showInfo(this, "图片1上传成功！");

				finishActivity(checkIsNeedCloseProgress());
			} else if (msg.arg1 == HandlerStatus.HANDLE_FAIL) {
				Msg.showInfo(this, "上传图片1失败！");
			} else {
				Msg.showInfo(this, "上传图片1时出现错误！");
			}
			checkIsNeedCloseProgress();
		} else if (msg.what == HandlerStatus.SUBMIT_PICTURE1) {
			BaseThread doneThread = threadList.get(THREAD_SUBMIT_PICTURE1);
			if (doneThread != null) {
				doneThread.interrupt();
			}

			if (msg.arg1 == HandlerStatus.HANDLE_OK) {
				Msg.showInfo(this, "图片2上传成功！");

				finishActivity(checkIsNeedCloseProgress());
			} else if (msg.arg1 == HandlerStatus.HANDLE_FAIL) {
				Msg.showInfo(this, "上传图片2失败！");
			} else {
				Msg.showInfo(this, "上传图片2时出现错误！");
			}
			checkIsNeedCloseProgress();
		} else if (msg.what == HandlerStatus.SUBMIT_PICTURE2) {
			BaseThread doneThread = threadList.get(THREAD_SUBMIT_PICTURE2);
			if (doneThread != null) {
				doneThread.interrupt();
			}

			if (msg.arg1 == HandlerStatus.HANDLE_OK) {
				Msg.showInfo(this, "图片3上传成功！");

				finishActivity(checkIsNeedCloseProgress());
			} else if (msg.arg1 == HandlerStatus.HANDLE_FAIL) {
				Msg.showInfo(this, "上传图片3失败！");
			} else {
				Msg.showInfo(this, "上传图片3时出现错误！");
			}
			checkIsNeedCloseProgress();
		} else if (msg.what == HandlerStatus.SUBMIT_AUDIO) {
			BaseThread doneThread = threadList.get(THREAD_SUBMIT_AUDIO);
			if (doneThread != null) {
				doneThread.interrupt();
			}

			if (msg.arg1 == HandlerStatus.HANDLE_OK) {
				Msg.showInfo(this, "录音上传成功！");

				finishActivity(checkIsNeedCloseProgress());
			} else if (msg.arg1 == HandlerStatus.HANDLE_FAIL) {
				Msg.showInfo(this, "录音上传失败！");
			} else {
				Msg.showInfo(this, "录音上传时出现错误！");
			}
			checkIsNeedCloseProgress();
		} else if (msg.what == HandlerStatus.SUBMIT_VIDEO) {
			BaseThread doneThread = threadList.get(THREAD_SUBMIT_VIDEO);
			if (doneThread != null) {
				doneThread.interrupt();
			}

			if (msg.arg1 == HandlerStatus.HANDLE_OK) {
				Msg.showInfo(this, "视频上传成功！");

				finishActivity(checkIsNeedCloseProgress());
			} else if (msg.arg1 == HandlerStatus.HANDLE_FAIL) {
				Msg.showInfo(this, "视频上传失败！");
			} else {
				Msg.showInfo(this, "视频上传时出现错误！");
			}
			checkIsNeedCloseProgress();
		} else if (msg.what == HandlerStatus.REQUEST_CASEATTACH) {
			BaseThread doneThread = threadList.get(THREAD_GET_ATTACH);
			if (doneThread != null) {
				doneThread.interrupt();
			}

			if (msg.arg1 == HandlerStatus.HANDLE_OK) {
				if (StringUtils.isNotBlank((String) msg.obj)) {
					ActivityTools.getInstance().playNetVideo(this, (String) msg.obj);
				} else {
					Msg.showInfo(this, "该案卷没有音/视频！");
				}
			} else if (msg.arg1 == HandlerStatus.HANDLE_FAIL) {
				Msg.showInfo(this, "获取音/视频失败！");
			} else {
				Msg.showInfo(this, "获取音/视频出错！");
			}
			checkIsNeedCloseProgress();
		}
	}

	@Override
	protected void onCancelProgress(DialogInterface dialog) {
		// Interrupts every listed worker and empties the map, so later completion checks see no
		// running work.
		for (BaseThread thread : this.threadList.values()) {
			if (thread != null) {
				thread.interrupt();
			}
		}
		this.threadList.clear();
	}

	private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Disables the type spinner after its first selection event, keeping the type chosen
			// at load time. The "事件" type enables both class spinners and any other type disables
			// them, before the large classes are rebuilt for the new type.
			if (parent == spinProblemType) {
				spinProblemType.setEnabled(false);
				if ("事件".equals(spinProblemType
						.getSelectedItem().toString())) {
					spinLargeClass.setEnabled(true);
					spinSmallClass.setEnabled(true);
				} else {
					spinLargeClass.setEnabled(false);
					spinSmallClass.setEnabled(false);
				}
				changeLClassType(position);
			} else if (parent == spinLargeClass) {
				changeSClassType(position);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The map picker is launched with request code 11000, or 11001 when the selected type
			// name is "部件"; onActivityResult handles both codes alike.
			if (v == btnGetPosition) {
				DictTypeModel selectTypeItem = (DictTypeModel) spinProblemType
						.getSelectedItem();
				int getLocationId = 11000;
				if ("部件".equals(selectTypeItem.getName())) {
					getLocationId = 11001;
				}
				ActivityTools.getInstance().takePosition(btnGetPosition,
						getLocationId, txtLongitude, txtLatitude,
						FrmProblemCheckDetail.this);
			} else if (v == btnGetImage) {
				ActivityTools.getInstance().takePicture(SELECT_PICTURE,
						TAKE_PHOTO, FrmProblemCheckDetail.this);
			} else if (v == btnGetAudio) {
				soundDialog = ActivityTools.getInstance().takeAudio(
						soundRecorder, soundDialog, btnGetAudio,
						FrmProblemCheckDetail.this);
			} else if (v == btnGetVideo) {
				// The button text holds the state: while it shows the capture label a click
				// records a video, and after onActivityResult relabels it because a file exists, a
				// click plays the recording.
				if (btnGetVideo.getText().equals(
						getResources().getString(R.string.input_getVideo))) {
					ActivityTools.getInstance().takeVideo(
							FrmProblemCheckDetail.this, videoRecorder);
				}else{
					ActivityTools.getInstance().palyVideo(FrmProblemCheckDetail.this);
				}
			} else if (v == btnSubmit) {
				submitData();
			} else if (v == btnViewOldImage) {
				viewOldImages();
			}else if (v == btnViewOldAudio) {
				viewOldAudio();
			}else if (v == btnViewOldVideo) {
				viewOldVideo();
			} else if (v == btnViewOldPoint) {
				viewOldPoint();
			} 
		}

	};

	private void viewOldPoint() {
		Intent frm;
		// Picks the map screen by the configured map type and passes the source case so it can
		// show the case's stored point.
		if(CgtConfig.MAP_TYPE.equals("supermap")){
			frm = new Intent(this, FrmMapSupMap.class);
		}else{
			frm = new Intent(this, FrmMapForArcGIS.class);
		}
		frm.putExtra("SOURCECASEKEY", this.sourceCase);
		this.startActivity(frm);
	}
	
	/**
	 * Blanks the five preselection ids; with them empty, the class rebuilds leave their
	 * placeholders selected.
	 */
	private void clearFocusData() {
		this.caseType = "";
		this.caseLClass = "";
		this.caseSClass = "";
		this.caseModules = "";
		this.caseDescription = "";
	}

	/**
	 * Requires the intent extra "checkedProblemItem" to hold a CaseModel; copies its ids into the
	 * preselection fields and its text values into the form.
	 */
	private void setDataFromProblemItem() {
		this.sourceCase = (CaseModel)getIntent().getExtras().getSerializable("checkedProblemItem");
		this.caseType = sourceCase.getCaseTypeId();
		this.caseLClass = sourceCase.getCaseLClassId();
		this.caseSClass = sourceCase.getCaseSClassId();
		this.caseModules = sourceCase.getCaseModuleId();
		this.caseDescription = sourceCase.getCaseSituation();

		txtAddress.setText(sourceCase.getCaseAddress());
		// Coordinates that are null, empty or exactly "0" are treated as unset, leaving the fields
		// blank so validation asks for a position.
		if(!StringUtils.isNullOrEmpty(sourceCase.getCaseLongitude()) && !"0".equals(sourceCase.getCaseLongitude())){
			txtLongitude.setText(sourceCase.getCaseLongitude());
		}
		if(!StringUtils.isNullOrEmpty(sourceCase.getCaseLatitude())&& !"0".equals(sourceCase.getCaseLatitude())){
			txtLatitude.setText(sourceCase.getCaseLatitude());
		}
		// The opinion row is shown only when the case carries a return memo.
		if(StringUtils.isNullOrEmpty(sourceCase.getReturnCheckMemo())){
			layoutOpinion.setVisibility(View.GONE);
		}else{
			txtOpinion.setText(sourceCase.getReturnCheckMemo());
		}

		// Selects the type whose id matches the case's type id, and the item listener reacts to a
		// type selection by rebuilding the large classes with caseLClass preselected. If no id
		// matches, the spinner keeps its current item.
		int count = spinProblemType.getCount();
		for (int i = 0; i < count; i++) {
			DictTypeModel typeItem = (DictTypeModel) spinProblemType
					.getItemAtPosition(i);
			if (typeItem.getId().equals(caseType)) {
				spinProblemType.setSelection(i, true);
				break;
			}
		}

		count = spinModules.getCount();
		for (int i = 0; i < count; i++) {
			DictTypeModel moduleItem = (DictTypeModel) spinModules
					.getItemAtPosition(i);
			if (moduleItem.getId().equals(caseModules)) {
				spinModules.setSelection(i, true);
				break;
			}
		}

		txtEventDesc.setText(caseDescription);
	}

	/**
	 * Rebuilds the large class list for the type at typeSelectedIndex and relabels the position
	 * button: a selected type position above 0 uses the second label, and 0 uses the first.
	 */
	private void changeLClassType(int typeSelectedIndex) {
		DictTypeModel selectTypeItem = (DictTypeModel) spinProblemType
				.getItemAtPosition(typeSelectedIndex);

		if (spinProblemType.getSelectedItemPosition() > 0) {
			btnGetPosition.setText(R.string.input_getPosition_2);
		} else {
			btnGetPosition.setText(R.string.input_getPosition_1);
		}

		// The placeholder goes first so that position 0 always means nothing chosen, which
		// checkFieldValue relies on.
		adapterLClass.clear();
		adapterLClass.add(new DictTypeModel("", getResources().getString(
				R.string.spinner_LClass), ""));
		spinLargeClass.setSelection(0, false);
		int selectedIndex = 0;
		boolean haveSelected = false;

		// Index 0 is the type placeholder, so it loads no classes.
		if (typeSelectedIndex > 0) {
			List<DictTypeModel> modelList = CaseTypeConfigDB.getInstance()
					.getLClassList(selectTypeItem.getId());
			for (DictTypeModel model : modelList) {
				adapterLClass.add(model);
				// selectedIndex counts items up to and including the one matching caseLClass,
				// which equals its adapter position because the placeholder sits at 0. Example:
				// classes A, B, C with caseLClass B give 1 after A and 2 after B (the match), with
				// no counting for C, so position 2 is selected. No match resets the index to 0.
				if (!StringUtils.isNullOrEmpty(caseLClass) && !haveSelected) {
					selectedIndex ++;
				}
				if (model.getId().equals(caseLClass)) {
					haveSelected = true;
				}
			}
		}

		if (!haveSelected) {
			selectedIndex = 0;
		}
		spinLargeClass.setSelection(selectedIndex, false);
	}

	/**
	 * Same rebuild for small classes, keyed by the currently selected type and the large class at
	 * lclassSelectedIndex, preselecting caseSClass by the same counting as changeLClassType.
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

		// The large class placeholder at 0 loads no small classes.
		if (lclassSelectedIndex > 0) {
			List<DictTypeModel> modelList = CaseTypeConfigDB.getInstance()
					.getSClassList(selectTypeItem.getId(),
							selectLClassItem.getId());
			for (DictTypeModel model : modelList) {
				adapterSClass.add(model);
				if (!StringUtils.isNullOrEmpty(caseSClass) && !haveSelected) {
					selectedIndex ++;
				} 
				if (model.getId().equals(caseSClass)) {
					haveSelected = true;
				}
			}
		}

		if (!haveSelected) {
			selectedIndex = 0;
		}
		spinSmallClass.setSelection(selectedIndex, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		// Results that are not RESULT_OK are ignored for every request code.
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
			} else if (requestCode == 11001 || requestCode == 11000) {
				// Both map request codes land here; X is the longitude and Y the latitude, each
				// defaulting to 0 when absent.
				Bundle bundle = imageReturnedIntent.getExtras();
				double MapReturn_X = bundle.getDouble("MapReturn_X", 0);// 经度
				// Rounds to eight decimals: 116.123456789 times 1E08 is 11612345678.9, which
				// rounds to 11612345679 and divides back to 116.12345679.
				MapReturn_X = Math.round(MapReturn_X * 1E08) / 1E08; // 保留8位小数
				double MapReturn_Y = bundle.getDouble("MapReturn_Y", 0);// 纬度
				MapReturn_Y = Math.round(MapReturn_Y * 1E08) / 1E08; // 保留8位小数

				txtLongitude.setText(Double.toString(MapReturn_X));
				txtLatitude.setText(Double.toString(MapReturn_Y));

				this.gridNum = bundle.getString("MapReturn_GridId");
				String MapReturn_PartId = bundle.getString("MapReturn_PartId");
				// The returned class ids replace the preselection ids even when they are null, so
				// later class rebuilds select whatever the map reported.
				caseLClass = bundle.getString("MapReturn_LClass");
				caseSClass = bundle.getString("MapReturn_SClass");
				txtAddress.setText(bundle.getString("MapReturn_Address"));
				txtLongitude.setText(Double.toString(MapReturn_X));
				txtLatitude.setText(Double.toString(MapReturn_Y));
				
				String strSTREETNAME = bundle.getString("STREETNAME");
				bundle.getString("STREETID");
				
				// A returned street name selects the module with the same display name; with no
				// match the module selection is left as it was.
				if(strSTREETNAME!=null){
					@SuppressWarnings("unchecked")
					ArrayAdapter<DictTypeModel> adapterModules = (ArrayAdapter<DictTypeModel>) spinModules.getAdapter();
					for(int  i=0; i < adapterModules.getCount() ; i++){
						DictTypeModel dtm = adapterModules.getItem(i);
						if(dtm.getName().equals(strSTREETNAME)){
							spinModules.setSelection(i);
							break;
						}
					}
				}
				
				// The classes are rebuilt from the returned ids and the department values cached
				// only when a part id came back; without both class ids the current class lists
				// are kept.
				if (!StringUtils.isNullOrEmpty(MapReturn_PartId)) {
					if (!StringUtils.isNullOrEmpty(caseLClass)
							&& !StringUtils.isNullOrEmpty(caseSClass)) {
						changeLClassType(spinProblemType.getSelectedItemPosition());
					}
					cacheDept1 = bundle.getString("MapReturn_Dept1");
					cacheDept2 = bundle.getString("MapReturn_Dept2");
					cacheDept3 = bundle.getString("MapReturn_Dept3");
				}
					
				Msg.showInfo(this, "已获取指定点信息!");
			} else if (requestCode == TAKE_VIDEO) {
				// Relabels the video button by whether a recording file exists, which switches its
				// click between recording and playback.
				if (videoRecorder.getIsSoundFileExists()) {
					btnGetVideo.setText(R.string.input_getVideoComplete);
				} else {
					btnGetVideo.setText(R.string.input_getVideo);
				}
			}
		}
	}

	/**
	 * Ignores the returned intent and loads the photo from the application's temp image path,
	 * resized by BitmapConvert; a null result shows a notice.
	 */
	private Bitmap getImageFromCameraIntent(Intent imageReturnedIntent) {
		Bitmap bitmap = BitmapConvert.resizeBitmap(ApplicationMain
				.getInstance().getImageTempPath());
		if (bitmap == null) {
			Msg.showInfo(this, "未能获取所拍摄的图片！");
		}
		return bitmap;
	}

	/**
	 * Resolves a gallery pick to a file path through the MediaStore data column, or through the
	 * URI's own path when the query returns no cursor, and loads it resized. Any exception on the
	 * way shows a notice and returns null.
	 */
	private Bitmap getImageFromReturnIntent(Intent imageReturnedIntent) {
		Bitmap yourSelectedImage = null;
		try {
			Uri selectedImage = imageReturnedIntent.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);// 从系统表中查询指定Uri对应的照片
			String imgPath;
			if (cursor != null) {
				try {
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					imgPath = cursor.getString(columnIndex); // 获取照片路径
				} finally {
					// Closing in finally releases the cursor even if reading the column throws.
					cursor.close();
				}
			} else {
				imgPath = selectedImage.getPath();
			}
			yourSelectedImage = BitmapConvert.resizeBitmap(imgPath);
		} catch (Exception e) {
			Msg.showInfo(this, "未找到图片！");
		}

		return yourSelectedImage;
	}

	/**
	 * Two paths: when both ids are already set from an earlier field reply, only attachments are
	 * uploaded; otherwise the form needs at least one image and a non-blank description before the
	 * user is asked to confirm and the fields are sent.
	 */
	private void submitData() {
		if (!StringUtils.isNullOrEmpty(eventId)
				&& !StringUtils.isNullOrEmpty(pictureId)) {
			
			if ((imagesLayout.getSelectedImageCount() > 0) || soundRecorder.getIsSoundFileExists()
					|| videoRecorder.getIsSoundFileExists()) {
				if (imagesLayout.getSelectedImageCount() > 0) {
					submitPicture(pictureId, eventId);
				}
				if (soundRecorder.getIsSoundFileExists()) {
					submitAudio(pictureId, eventId);
				}
				if (videoRecorder.getIsSoundFileExists()) {
					submitVideo(pictureId);
				}
			} else {
				finishActivity(checkIsNeedCloseProgress());
			}
		} else {
			// These two checks run before checkFieldValue, so a missing image or description is
			// reported on its own, ahead of the spinner and coordinate checks.
			if (imagesLayout.getSelectedImageCount() <= 0) {
				Toast.makeText(FrmProblemCheckDetail.this, "请上传图片",
						Toast.LENGTH_LONG).show();
			} else if (TextUtils.isEmpty(txtEventDesc.getText().toString().trim())) {
				Toast.makeText(FrmProblemCheckDetail.this, "请填写核实意见",
						Toast.LENGTH_LONG).show();
			} else {
				Msg.confirm(FrmProblemCheckDetail.this, "确认上报案卷？", "案卷核实",
						new MsgCallback() {
							@Override
							public void callBack(Boolean result) {
								if (result != null && result) {
									submitField();
								}
							}
						});
			}
		}
	}

	/**
	 * Starts one worker per selected image. Image i goes with status SUBMIT_PICTURE0 plus i and
	 * key "THREAD_SUBMIT_PICTURE" plus i, so the handler branch for that status finds and
	 * interrupts the same worker; the index is also sent to submitImage.
	 */
	private void submitPicture(String pictureId, String eventId) {
		final Bitmap[] bitmapList = imagesLayout.getSelectedImages();
		final String eventIdParam = eventId;
		final String pictureIdParam = pictureId;
		int count = imagesLayout.getSelectedImageCount();
		for (int i = 0; i < count; i++) {
			// Final copies let each worker keep its own index after the loop moves on.
			final int nowIndex = i;
			final String key = "THREAD_SUBMIT_PICTURE" + i;
			final int handlerStatusId = HandlerStatus.SUBMIT_PICTURE0 + i;
			threadList.put(key, new BaseThread(baseHandler) {
				@Override
				public void runThread() {
					Message msg = this.obtainMessage();
					if (msg != null) {
						msg.what = handlerStatusId;

						try {
							boolean success = Request.getRequest().submitImage(
									bitmapList[nowIndex], pictureIdParam,
									nowIndex, eventIdParam);
							if (success) {
								msg.arg1 = HandlerStatus.HANDLE_OK;
							} else {
								msg.arg1 = HandlerStatus.HANDLE_FAIL;
							}
						} catch (Exception e) {
							msg.arg1 = HandlerStatus.HANDLE_ERROR;
						}

						this.sendMessage(msg);
					}
				}
			});
			showProgress("案卷核实提交中。。。", "案卷核实");
			threadList.get(key).start();
		}
	}

	/**
	 * Unlike the other uploads, this reads eventId from the field when the worker runs rather than
	 * taking it as a parameter.
	 */
	private void submitVideo(String pictureId) {
		final String pictureIdParam = pictureId;

		threadList.put(THREAD_SUBMIT_VIDEO, new BaseThread(baseHandler) {
			@Override
			public void runThread() {
				Message msg = this
						.obtainMessage();
				if (msg != null) {
					msg.what = HandlerStatus.SUBMIT_VIDEO;

					try {
						boolean success = Request.getRequest().submitVideo(
								videoRecorder.getRecordFilePath(),
								pictureIdParam, eventId);
						if (success) {
							msg.arg1 = HandlerStatus.HANDLE_OK;
						} else {
							msg.arg1 = HandlerStatus.HANDLE_FAIL;
						}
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

	/**
	 * Uploads the recorded sound file with both ids; the status and key are fixed, so a new call
	 * replaces the previous audio worker in the map.
	 */
	private void submitAudio(String pictureId, String eventId) {
		final String eventIdParam = eventId;
		final String pictureIdParam = pictureId;

		threadList.put(THREAD_SUBMIT_AUDIO, new BaseThread(baseHandler) {
			@Override
			public void runThread() {
				Message msg = this
						.obtainMessage();
				if (msg != null) {
					msg.what = HandlerStatus.SUBMIT_AUDIO;

					try {
						boolean success = Request.getRequest().submitAudio(
								soundRecorder.getRecordFilePath(),
								pictureIdParam, eventIdParam);
						if (success) {
							msg.arg1 = HandlerStatus.HANDLE_OK;
						} else {
							msg.arg1 = HandlerStatus.HANDLE_FAIL;
						}
					} catch (Exception e) {
						msg.arg1 = HandlerStatus.HANDLE_ERROR;
					}

					this.sendMessage(msg);
				}
			}
		});
		showProgress("案卷核实提交中。。。", "案卷核实");
		threadList.get(THREAD_SUBMIT_AUDIO).start();
	}

	/**
	 * The department values are set first because checkFieldValue fills in the rest; nothing is
	 * sent when validation fails.
	 */
	private void submitField() {
		CaseModel checkCase = new CaseModel();
		checkCase.setDept1(cacheDept1);
		checkCase.setDept2(cacheDept2);
		checkCase.setDept3(cacheDept3);

		if (checkFieldValue(checkCase)) {
			final CaseModel toSubmitCase = checkCase;
			threadList.put(THREAD_SUBMIT_FIELD, new BaseThread(baseHandler) {
				@Override
				public void runThread() {
					Message msg = this
							.obtainMessage();
					if (msg != null) {
						msg.what = HandlerStatus.SUBMIT_FIELDVALUE;

						try {
							// The submitting user's admin id comes from the application's user
							// model, and the grid id from the last map pick.
							ResponseResult<String[]> result = Request.getRequest().checkCase(
									ApplicationMain.getInstance()
											.getUserModel().getBgAdminId(),
									toSubmitCase.getId(), toSubmitCase.getCaseTypeId(), toSubmitCase
											.getCaseLClassId(), toSubmitCase
											.getCaseSClassId(), toSubmitCase
											.getCaseModuleId(), toSubmitCase			
											.getCaseStatusId(), toSubmitCase
											.getCaseAddress(), toSubmitCase
											.getCaseSituation(), toSubmitCase
											.getCaseLongitude(), toSubmitCase
											.getCaseLatitude(), gridNum);
							// A successful result travels in msg.obj so handleMessage can read the
							// ids; error and plain failure map to different statuses and notices.
							if (result.isSuccess()) {
								msg.arg1 = HandlerStatus.HANDLE_OK;
								msg.obj = result;
							} else if(result.isHadError()){
								msg.arg1 = HandlerStatus.HANDLE_ERROR;
							} else { 
								msg.arg1 = HandlerStatus.HANDLE_FAIL;
							}
						} catch (Exception e) {
							msg.arg1 = HandlerStatus.HANDLE_ERROR;
						}

						this.sendMessage(msg);
					}
				}
			});
			showProgress("案卷核实提交中。。。", "案卷核实");
			threadList.get(THREAD_SUBMIT_FIELD).start();
		}
	}

	/**
	 * Copies each chosen value into checkCase and collects one line per missing value, so the user
	 * sees all problems at once; returns true only when none were collected.
	 */
	private boolean checkFieldValue(CaseModel checkCase) {

		boolean result = true;
		StringBuilder errorBuilder = new StringBuilder();

		checkCase.setId(this.sourceCase.getId());

		if (spinProblemType.getSelectedItemPosition() > 0) {
			DictTypeModel selectTypeItem = (DictTypeModel) spinProblemType
					.getSelectedItem();
			checkCase.setCaseTypeId(selectTypeItem.getId());
		} else {
			errorBuilder.append("请选择类型！\n");
		}
		if (spinLargeClass.getSelectedItemPosition() > 0) {
			DictTypeModel selectLClassItem = (DictTypeModel) spinLargeClass
					.getSelectedItem();
			checkCase.setCaseLClassId(selectLClassItem.getId());
		} else {
			errorBuilder.append("请选择大类！\n");
		}
		if (spinSmallClass.getSelectedItemPosition() > 0) {
			DictTypeModel selectSClassItem = (DictTypeModel) spinSmallClass
					.getSelectedItem();
			checkCase.setCaseSClassId(selectSClassItem.getId());
		} else {
			errorBuilder.append("请选择小类！\n");
		}
		if (spinModules.getSelectedItemPosition() > 0) {
			DictTypeModel selectModuleItem = (DictTypeModel) spinModules
					.getSelectedItem();
			checkCase.setCaseModuleId(selectModuleItem.getId());
		} else {
			errorBuilder.append("请选择模块！\n");
		}
		// Position 0 counts as nothing chosen; position 2 maps to "核实通过", and any other position,
		// such as 1, maps to "核实无效".
		if (spinCheckResult.getSelectedItemPosition() > 0) {
			String checkResult;
			if (spinCheckResult.getSelectedItemPosition() == 2) {
				checkResult = "核实通过";
			} else {
				checkResult = "核实无效";
			}
			checkCase.setCaseStatusId(checkResult);
		} else {
			errorBuilder.append("请选择核实结果！\n");
		}
		// Address and description are sent as typed, even when empty.
		checkCase.setCaseAddress(txtAddress.getText().toString());
		checkCase.setCaseSituation(txtEventDesc.getText().toString());

		if (!StringUtils.isNullOrEmpty(txtLongitude.getText().toString())) {
			checkCase.setCaseLongitude(txtLongitude.getText().toString());
		} else {
			errorBuilder.append("请先获取经纬度坐标！\n");
		}

		if (!StringUtils.isNullOrEmpty(txtLatitude.getText().toString())) {
			checkCase.setCaseLatitude(txtLatitude.getText().toString());
		} else {
			errorBuilder.append("请先获取经纬度坐标！\n");
		}

		// result is overwritten here, so only the collected messages decide it.
		result = errorBuilder.length() == 0;

		if (!result) {
			Msg.showInfo(this, errorBuilder.toString());
		}
		return result;
	}

	/**
	 * Before finishing, every active list screen of the two known kinds is told to refresh, so the
	 * verified case is updated there.
	 */
	private void finishActivity(boolean canClose) {
		if (canClose) {
			for (Activity activity : activedActivity) {
				if (activity instanceof FrmProblemCheck) {
					((FrmProblemCheck) activity).refreshCheckList();
				} else if (activity instanceof FrmMyTask) {
					((FrmMyTask) activity).refreshCheckList();
				}
			}
			this.finish();
		}
	}

	/**
	 * Scans every listed worker, and any one that reports it is still going keeps the dialog open.
	 * With no workers at all the dialog closes and true is returned.
	 */
	private boolean checkIsNeedCloseProgress() {
		boolean canCloseProgress = true;
		for (BaseThread thread : this.threadList.values()) {
			if (thread != null && thread.getIsThreadGoing()) {
				canCloseProgress = false;
			}
		}

		if (canCloseProgress) {
			closeProgress();
		}
		return canCloseProgress;
	}
	
	/**
	 * Opens the viewer with the case id instead of local paths, so it shows the case's stored
	 * images.
	 */
	private void viewOldImages() {
		Intent intent = new Intent(FrmProblemCheckDetail.this, FrmViewImage.class);
		intent.putExtra("CASEID", this.sourceCase.getId());
		startActivity(intent);
	}
	
	/**
	 * Uses a cached audio path when the request layer has one. A failure there is only logged, and
	 * an empty or missing path falls back to fetching the attachment on a worker, whose reply
	 * handleMessage plays.
	 */
	private void viewOldAudio() {
		String path = null;
		try {
			path = Request.getRequest().getCacheAudioInfo(this.sourceCase.getId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (StringUtils.isNullOrEmpty(path)) {
			getCaseAttach(this.sourceCase.getId(), "audio");
		} else {
			ActivityTools.getInstance()
					.playNetVideo(this, path);
		}
	}
	
	/**
	 * Same as viewOldAudio but for the video attachment, asking getCaseAttach for the "video"
	 * type.
	 */
	private void viewOldVideo() {
		String path = null;
		try {
			path = Request.getRequest().getCacheVideoInfo(this.sourceCase.getId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (StringUtils.isNullOrEmpty(path)) {
			getCaseAttach(this.sourceCase.getId(), "video");
		} else {
			ActivityTools.getInstance()
					.playNetVideo(this, path);
		}
	}
	
	// 获取案卷媒体信息
	private void getCaseAttach(final String caseId, final String type) {
		// Both media kinds go through getCaseAudio, with the type argument selecting audio or
		// video; the path returned on success reaches handleMessage in msg.obj.
		threadList.put(THREAD_GET_ATTACH, new BaseThread(baseHandler) {
			@Override
			public void runThread() {
				Message msg = this.obtainMessage();
				if (msg != null) {
					msg.what = HandlerStatus.REQUEST_CASEATTACH;

					try {
						ResponseResult<String> result = Request
								.getRequest().getCaseAudio(caseId, type);

						if (result.isSuccess()) {
							msg.arg1 = HandlerStatus.HANDLE_OK;
							msg.obj = result.getResultObj();
						} else if(result.isHadError()){
							msg.arg1 = HandlerStatus.HANDLE_ERROR;
						} else {
							msg.arg1 = HandlerStatus.HANDLE_FAIL;
						}
					} catch (Exception e) {
						msg.arg1 = HandlerStatus.HANDLE_ERROR;
					}

					this.sendMessage(msg);
				}
			}
		});
		showProgress("获取资源中。。。", "媒体信息");
		threadList.get(THREAD_GET_ATTACH).start();
	}
	

}
