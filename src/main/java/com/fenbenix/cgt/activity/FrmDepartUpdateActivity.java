/*
 * Implements a screen for entering or updating a city component (部件) record: the user picks an
 * operation type, problem type, large and small class and module, takes a point from the map or
 * GPS, attaches up to three photos plus an audio and a video recording, and submits. Submission
 * runs in two stages on background BaseThreads kept in threadList. The text fields go first, and
 * the server's reply supplies pictureId and eventId. Each media file is then uploaded under those
 * ids. Every thread reports back through handleMessage, which counts running threads to decide
 * when to close the progress dialog and finish the screen. caseLClass and caseSClass are shared by
 * the map result, the position button and the class spinners, so a point chosen on the map can
 * preselect its classes.
 */
package com.fenbenix.cgt.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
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
import com.fenbenix.cgt.util.GpsManager;
import com.fenbenix.cgt.util.HandlerStatus;
import com.fenbenix.cgt.util.Msg;
import com.fenbenix.cgt.util.MsgCallback;
import com.fenbenix.cgt.util.StringUtils;
import com.fenbenix.cgt.util.config.CaseModuleConfigDB;
import com.fenbenix.cgt.util.config.CaseTypeConfigDB;
import com.fenbenix.cgt.view.ImagesLayout;
import com.fenbenix.cgt.view.SoundRecorder;
import com.fenbenix.cgt.view.TitleBar;
import com.fenbenix.cgt.view.VideoRecorder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 部件录入
 *
 */
public class FrmDepartUpdateActivity extends BaseActivity {

	/**
	 * Request codes handed to ActivityTools.takePicture and takeVideo and matched again in
	 * onActivityResult. 11000 and 11001 are used for the map pick in the same way.
	 */
	private static int SELECT_PICTURE=0;//图片
	private static int TAKE_PHOTO=1;//图片
	private static int TAKE_VIDEO=200;//视频

	private Spinner spinOperaType;//操作类型

	private Spinner spinProblemType;//问题类型

	private Spinner spinLargeClass;//大类

	private Spinner spinSmallClass;//小类

	private EditText txtPartNum;//部件编号

	private Spinner spinModules;//模块

	private EditText txtAddress;//地址

	private EditText txtGrid;//网格

	private EditText txtEventDesc;//事件描述

	private EditText txtLongitude;//经度

	private EditText txtLatitude;//纬度

	private Button btnGetImage;//获取图片

	private Button btnGetAudio;//录音获取

	private Button btnGetPosition;//获取位置信息

	private Button btnGetVideo;//视频

	private Button btnSubmit;//提交
	private Button btnQuickSubmit;//快速提交

	//data源
	private ArrayAdapter<DictTypeModel> adapterLClass;//案件大类
	/**
	 * Both class adapters start empty and are refilled by changeLClassType and changeSClassType.
	 * Position 0 always holds a placeholder entry, so any selection at position 0 means nothing
	 * has been chosen.
	 */
	private ArrayAdapter<DictTypeModel> adapterSClass;//案件小类

	/**
	 * Class codes or ids taken from the map result or the current spinners; changeLClassType and
	 * changeSClassType compare child ids against them to preselect an entry.
	 */
	private String caseLClass;//大类
	private String caseSClass;//小类

	private ImagesLayout imagesLayout;//图片

	private SoundRecorder soundRecorder;//声音

	private AlertDialog soundDialog;//录音提示

	private VideoRecorder videoRecorder;//视频


	/**
	 * Both ids come from the server reply to the text submit (index 1 and index 0). Once both are
	 * set, submitData skips the text stage and resends only the media.
	 */
	private String eventId;
	private String pictureId;

	/**
	 * Keyed by the THREAD_SUBMIT_* names; putting a new thread under an existing key replaces the
	 * old entry. The capacity of 6 matches the six keys.
	 */
	private HashMap<String,BaseThread> threadList=new HashMap<String, BaseThread>(6);//上传线程列表

	/**
	 * Department values returned by the map pick, only when it also returned a part id;
	 * submitField copies them into the CaseModel.
	 */
	private String cacheDept1,cacheDept2,cacheDept3;

	/**
	 * The picture keys must read "THREAD_SUBMIT_PICTURE" followed by 0 to 2, because submitPicture
	 * builds its keys from that prefix plus the image index.
	 */
	private final String THREAD_SUBMIT_FIELD="THREAD_SUBMIT_FIELD";
	private final String THREAD_SUBMIT_PICTURE0="THREAD_SUBMIT_PICTURE0";
	private final String THREAD_SUBMIT_PICTURE1="THREAD_SUBMIT_PICTURE1";
	private final String THREAD_SUBMIT_PICTURE2="THREAD_SUBMIT_PICTURE2";
	private final String THREAD_SUBMIT_AUDIO="THREAD_SUBMIT_Audio";
	private final String THREAD_SUBMIT_VIDEO="THREAD_SUBMIT_Video";

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
									final Intent imageReturnedIntent) {
		// Cancelled or failed results are ignored, so the form keeps whatever it already had.
		if (resultCode==RESULT_OK) {
			if (requestCode==SELECT_PICTURE) {
				Bitmap yourSelectedImage = getImageFromReturnIntent(imageReturnedIntent);

				if (yourSelectedImage!=null) {
					imagesLayout.addSelectedImage(yourSelectedImage);
				}
			} else if (requestCode==TAKE_PHOTO) {
				// The returned intent is not used for photos; the bitmap is read back from the
				// app's temp image path.
				Bitmap bitmap = getImageFromCameraIntent(imageReturnedIntent);

				if (bitmap!=null) {
					imagesLayout.addSelectedImage(bitmap);
				}
			} else if (requestCode==11000||requestCode==11001) {
				Bundle b=imageReturnedIntent.getExtras();
				// Rounds to 8 decimal places, e.g. 120.123456789 × 1e8 = 12012345678.9, which
				// rounds to 12012345679 and becomes 120.12345679.
				double centerX= (double) Math.round(b.getDouble("MapReturn_X",0)*100000000)/100000000;
				double centerY= (double) Math.round(b.getDouble("MapReturn_Y",0)*100000000)/100000000;
				String partId=b.getString("MapReturn_PartId");
				caseLClass=b.getString("MapReturn_LClass");
				caseSClass=b.getString("MapReturn_SClass");
				String gridId=b.getString("MapReturn_GridId");
				String address=b.getString("MapReturn_Address");

				txtAddress.setText(address);

				txtLongitude.setText(Double.toString(centerX));
				txtLatitude.setText(Double.toString(centerY));

				txtGrid.setText(gridId);
				// The grid number can then only come from the map, and checkFieldValue requires it
				// to be set.
				txtGrid.setEnabled(false);

				String streetname=b.getString("STREETNAME");
				String streetid=b.getString("STREETID");

				// Selects the first module whose display name equals the returned street name. If
				// none matches, the module selection is left unchanged.
				if (streetname!=null) {
					ArrayAdapter<DictTypeModel> spinAdapter = (ArrayAdapter<DictTypeModel>) spinModules
							.getAdapter();
					for (int i = 0; i<spinAdapter.getCount(); i++) {
						DictTypeModel dtm = spinAdapter.getItem(i);
						if (dtm.getName().equals(streetname)) {
							spinModules.setSelection(i);
							break;
						}
					}
				}

				if (!StringUtils.isNullOrEmpty(partId)) {
					txtPartNum.setText(partId);

					// Rebuilding the class lists for the current problem type lets
					// changeLClassType find the returned caseLClass and select it, which in turn
					// triggers changeSClassType for the small class.
					if (!StringUtils.isNullOrEmpty(caseLClass)
							&&!StringUtils.isNullOrEmpty(caseSClass)) {
						changeLClassType(spinProblemType.getSelectedItemPosition());
					}
					cacheDept1 = b.getString("MapReturn_Dept1");
					cacheDept2 = b.getString("MapReturn_Dept2");
					cacheDept3 = b.getString("MapReturn_Dept3");
				}

				Msg.showInfo(FrmDepartUpdateActivity.this,"已获取指定点信息!");
			}else if (requestCode==TAKE_VIDEO) {
				// The button text doubles as state: the onClick handler records a video when it
				// reads input_getVideo and plays the existing one otherwise.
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
				// Hides the image strip when empty and disables adding once three images are held,
				// which keeps indexes within the three picture thread keys.
				imagesLayout.setVisibility(nowCount==0? View.GONE : View.VISIBLE);

				btnGetImage.setEnabled(nowCount<3);
				imagesLayout.requestFocus();
			}
		});
		imagesLayout.setOnPreviewImage(imagesLayout.new OnPreviewImage() {

			@Override
			public void previewImage(int viewIndex) {
				Intent intent= new Intent(FrmDepartUpdateActivity.this,FrmViewImage.class);
				// Passes the saved image paths rather than bitmaps, together with the index of the
				// tapped thumbnail so the viewer opens on it.
				intent.putExtra("BITMAPKEY",imagesLayout.getSelectedImagesPath());
				intent.putExtra("FIRSTSHOWINDEX",viewIndex);
				startActivity(intent);
			}
		});

		// Position 2 is taken as the 部件 entry of the problem-type list. The explicit
		// changeLClassType call fills the large-class spinner straight away.
		spinProblemType.setSelection(2);//默认选择部件
		changeLClassType(2);//展开大小类
	}

	private AdapterView.OnItemSelectedListener onItemSelectedListener=new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
								   long arg3) {
			// Changing the problem type clears every location and detail field, since a point
			// picked for one type does not carry over to another.
			if (arg0==spinProblemType) {
				changeLClassType(arg2);

				txtPartNum.setText("");
				spinModules.setSelection(0);
				txtAddress.setText("");
				txtGrid.setText("");
				txtEventDesc.setText("");
				txtLongitude.setText("");
				txtLatitude.setText("");
			}else if (arg0==spinLargeClass) {
				changeSClassType(arg2);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	};

	private View.OnClickListener onClickListener=new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if (arg0==btnGetPosition) {
				DictTypeModel selectTypeItem = (DictTypeModel) spinProblemType.getSelectedItem();
				int getLocationId=11000;

				// Position 0 is the placeholder, so a real operation type must be chosen before a
				// point can be requested.
				if (spinOperaType.getSelectedItemPosition()>0) {
					DictTypeModel operaTypeItem = (DictTypeModel) spinOperaType
							.getSelectedItem();
					String opearId=operaTypeItem.getId();
					if (!"0".equals(opearId)) {//非新增
						getLocationId=11001;
					}

					// Only for the 部件 type are the currently chosen class codes handed to the map,
					// and a placeholder selection passes an empty string.
					if ("部件".equals(selectTypeItem.getName())) {
						if (spinLargeClass.getSelectedItemPosition()>0) {
							DictTypeModel selectLClassItem = (DictTypeModel) spinLargeClass.getSelectedItem();
							caseLClass = selectLClassItem.getCode();
						} else {
							caseLClass = "";
						}

						if (spinSmallClass.getSelectedItemPosition()>0) {
							DictTypeModel selectSClassItem = (DictTypeModel) spinSmallClass.getSelectedItem();
							caseSClass = selectSClassItem.getCode();
						} else {
							caseSClass = "";
						}
					}

					// A GPS fix, if one exists, pre-fills the coordinates rounded to 6 decimals
					// before the map is opened from them.
					Location location= GpsManager.getGpsSingerton().getLocation();

					if (location!=null) {
						txtLongitude.setText(ApplicationMain.getInstance()
								                     .setDotPosition(location.getLongitude(),6));
						txtLatitude.setText(ApplicationMain.getInstance()
								                    .setDotPosition(location.getLatitude(),6));
					}

					ActivityTools.getInstance()
							.takePosition(btnGetPosition, getLocationId, txtLongitude, txtLatitude,
							              caseLClass, caseSClass,
							              FrmDepartUpdateActivity.this);
				} else {
					Msg.showInfo(FrmDepartUpdateActivity.this,"请选择部件更新操作类型!");
				}
			} else if (arg0==btnGetImage) {
				ActivityTools.getInstance()
						.takePicture(SELECT_PICTURE, TAKE_PHOTO, FrmDepartUpdateActivity.this);
			} else if (arg0==btnGetAudio) {
				// takeAudio returns the dialog it used, which is kept so the next click works with
				// the same dialog.
				soundDialog = ActivityTools.getInstance()
						.takeAudio(soundRecorder, soundDialog, btnGetAudio, FrmDepartUpdateActivity.this);
			} else if (arg0==btnGetVideo) {
				if (btnGetVideo.getText()
						.equals(getResources().getString(R.string.input_getVideo))) {
					ActivityTools.getInstance().takeVideo(FrmDepartUpdateActivity.this,
					                                      videoRecorder);
				} else {
					ActivityTools.getInstance().palyVideo(FrmDepartUpdateActivity.this);
				}
			} else if (arg0==btnSubmit) {
				// The full submit passes "1" and the quick submit passes "0" as isPush; both go
				// through the same path.
				FrmDepartUpdateActivity.this.submitData("1");
			} else if (arg0==btnQuickSubmit) {
				FrmDepartUpdateActivity.this.submitData("0");
			}
		}
	};


	/**
	 * 消息处理
	 */
	@Override
	protected void handleMessage(final Message msg) {
		// Result of the text submit. On success, resultIds[0] becomes pictureId and resultIds[1]
		// eventId, both trimmed. Media uploads start only after that, because every upload needs
		// both ids.
		if (msg.what==HandlerStatus.SUBMIT_FIELDVALUE) {
			BaseThread fieldThread=threadList.get(THREAD_SUBMIT_FIELD);
			if (fieldThread!=null) {
				fieldThread.interrupt();
			}

			if (msg.arg1==HandlerStatus.HANDLE_OK) {
				if (msg.obj!=null) {
					String[] resultIds = (String[]) ((ResponseResult<String[]>) msg.obj)
							.getResultObj();
					if (resultIds!=null) {
						pictureId=resultIds[0].trim();
						eventId=resultIds[1].trim();

						Msg.showInfo(FrmDepartUpdateActivity.this,"部件录入文本值上传成功！");

						if (imagesLayout.getSelectedImageCount()<=0
								&&!soundRecorder.getIsSoundFileExists() && !videoRecorder.getIsSoundFileExists()) {
							// With no images, audio or video to send, the screen closes as soon as
							// no other upload thread is still running.
							finishActivity(checkIsNeedCloseProgress());
						} else {
							if (imagesLayout.getSelectedImageCount()>0) {
								// 上传图片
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
						Msg.showInfo(FrmDepartUpdateActivity.this,"部件录入提交失败！");
					}
				}
			} else if (msg.arg1==HandlerStatus.HANDLE_FAIL) {
				Msg.showInfo(FrmDepartUpdateActivity.this,"部件录入提交失败！");
			} else {
				Msg.showInfo(FrmDepartUpdateActivity.this,"部件录入时连接出错，请检查网路后重试！");
			}

			// Runs on every outcome so the progress dialog closes once no thread in threadList
			// reports that it is still going.
			checkIsNeedCloseProgress();
		} else if (msg.what==HandlerStatus.SUBMIT_PICTURE0) {
			BaseThread doneThread=threadList.get(THREAD_SUBMIT_PICTURE0);
			if (doneThread!=null) {
				doneThread.interrupt();
			}

			if (msg.arg1==HandlerStatus.HANDLE_OK) {
				Msg.showInfo(FrmDepartUpdateActivity.this,"图片1上传成功！");

				// Each successful upload tries to finish the screen, but only the last one to
				// complete sees no running threads and actually closes it. A failed upload closes
				// just the progress dialog and leaves the form open for a retry.
				finishActivity(checkIsNeedCloseProgress());
			} else if (msg.arg1==HandlerStatus.HANDLE_FAIL) {
				Msg.showInfo(FrmDepartUpdateActivity.this,"上传图片1失败！");
			} else {
				Msg.showInfo(FrmDepartUpdateActivity.this,"上传图片1时出现错误！");
			}

			checkIsNeedCloseProgress();
		} else if (msg.what==HandlerStatus.SUBMIT_PICTURE1) {
			BaseThread doneThread=threadList.get(THREAD_SUBMIT_PICTURE1);
			if (doneThread!=null) {
				doneThread.interrupt();
			}

			if (msg.arg1==HandlerStatus.HANDLE_OK) {
				Msg.showInfo(FrmDepartUpdateActivity.this,"图片2上传成功！");

				finishActivity(checkIsNeedCloseProgress());
			} else if (msg.arg1==HandlerStatus.HANDLE_FAIL) {
				Msg.showInfo(FrmDepartUpdateActivity.this,"上传图片2失败！");
			} else {
				Msg.showInfo(FrmDepartUpdateActivity.this,"上传图片2时出现错误！");
			}

			checkIsNeedCloseProgress();
		} else if (msg.what==HandlerStatus.SUBMIT_PICTURE2) {
			BaseThread doneThread=threadList.get(THREAD_SUBMIT_PICTURE2);
			if (doneThread!=null) {
				doneThread.interrupt();
			}

			if (msg.arg1==HandlerStatus.HANDLE_OK) {
				Msg.showInfo(FrmDepartUpdateActivity.this,"图片3上传成功！");

				finishActivity(checkIsNeedCloseProgress());
			} else if (msg.arg1==HandlerStatus.HANDLE_FAIL) {
				Msg.showInfo(FrmDepartUpdateActivity.this,"上传图片3失败！");
			} else {
				Msg.showInfo(FrmDepartUpdateActivity.this,"上传图片3时出现错误！");
			}

			checkIsNeedCloseProgress();
		} else if (msg.what==HandlerStatus.SUBMIT_AUDIO) {
			BaseThread doneThread=threadList.get(THREAD_SUBMIT_AUDIO);
			if (doneThread!=null) {
				doneThread.interrupt();
			}

			if (msg.arg1==HandlerStatus.HANDLE_OK) {
				Msg.showInfo(FrmDepartUpdateActivity.this,"录音上传成功！");

				finishActivity(checkIsNeedCloseProgress());
			} else if (msg.arg1==HandlerStatus.HANDLE_FAIL) {
				Msg.showInfo(FrmDepartUpdateActivity.this,"录音上传失败！");
			} else {
				Msg.showInfo(FrmDepartUpdateActivity.this,"录音上传时出现错误！");
			}

			checkIsNeedCloseProgress();
		} else if (msg.what==HandlerStatus.SUBMIT_VIDEO) {
			BaseThread doneThread=threadList.get(THREAD_SUBMIT_VIDEO);
			if (doneThread!=null) {
				doneThread.interrupt();
			}

			if (msg.arg1==HandlerStatus.HANDLE_OK) {
				Msg.showInfo(FrmDepartUpdateActivity.this, "视频上传成功！");

				finishActivity(checkIsNeedCloseProgress());
			} else if (msg.arg1==HandlerStatus.HANDLE_FAIL) {
				Msg.showInfo(FrmDepartUpdateActivity.this, "视频上传失败！");
			} else {
				Msg.showInfo(FrmDepartUpdateActivity.this, "视频上传时出现错误！");
			}

			checkIsNeedCloseProgress();
		}
	}

	//停止所有正在上传任务
	@Override
	protected void onCancelProgress(DialogInterface arg0) {
		// Interrupts every upload and empties the map, so a later checkIsNeedCloseProgress finds
		// no running thread.
		Iterator<BaseThread> it=threadList.values()
				.iterator();
		while (it.hasNext()) {
			BaseThread baseThread=it.next();
			if (baseThread!=null) {
				baseThread.interrupt();
			}
		}
		threadList.clear();
	}

	@Override
	protected void setLayout() {
		// initActivity runs before the content view is set.
		initActivity();

		setContentView(R.layout.depart_update_activity);

		spinOperaType=(Spinner)findViewById(R.id.spinOperaType);
		spinProblemType=(Spinner)findViewById(R.id.spinProblemType);
		spinLargeClass=(Spinner)findViewById(R.id.spinLargeClass);
		spinSmallClass=(Spinner)findViewById(R.id.spinSmallClass);
		txtPartNum=(EditText)findViewById(R.id.txtPartNum);
		spinModules=(Spinner)findViewById(R.id.spinModules);
		txtAddress=(EditText)findViewById(R.id.txtAddress);
		txtGrid=(EditText)findViewById(R.id.txtGrid);
		txtEventDesc=(EditText)findViewById(R.id.txtEventDesc);
		txtLongitude=(EditText)findViewById(R.id.txtLongitude);
		txtLatitude=(EditText)findViewById(R.id.txtLatitude);

		btnGetImage=(Button)findViewById(R.id.btnGetImage);
		btnGetAudio=(Button)findViewById(R.id.btnGetAudio);
		btnGetVideo=(Button)findViewById(R.id.btnGetVideo);
		btnGetPosition=(Button)findViewById(R.id.btnGetPosition);
		btnSubmit=(Button)findViewById(R.id.btnSubmit);
		btnQuickSubmit=(Button)findViewById(R.id.btnQuickSubmit);
		// The image strip is inflated separately and appended to MainLayout; it stays hidden until
		// the first image is added.
		imagesLayout=(ImagesLayout)ApplicationMain.getInstance()
				.inflateView(R.layout.imagelayout);

		soundRecorder=(SoundRecorder)ApplicationMain.getInstance()
				.inflateView(R.layout.soundrecorderview);

		videoRecorder = new VideoRecorder();


		LinearLayout mainLayout=(LinearLayout)findViewById(R.id.MainLayout);
		mainLayout.addView(imagesLayout);


		TitleBar titlebar=(TitleBar)findViewById(R.id.titlebar);
		titlebar.setTitleText("部件更新");
		titlebar.setToHelpPanelId(R.id.layoutAjsbHelp);

		//绑定通用数据
		//分类信息

		//初始化操作类型
		ArrayAdapter<DictTypeModel> adapterOpera=ActivityTools.getInstance()
				.getSpinAdapter(R.string.spinner_type,
				                CaseTypeConfigDB.getInstance()
						                .getOPeraList(),
				                this);
		spinOperaType.setAdapter(adapterOpera);

		//问题类型
		ArrayAdapter<DictTypeModel> adapterCaseType=ActivityTools.getInstance()
				.getSpinAdapter(R.string.spinner_type,
				                CaseTypeConfigDB.getInstance()
						                .getTypeList(),
				                this);
		spinProblemType.setAdapter(adapterCaseType);

		//所属模块
		ArrayAdapter<DictTypeModel> adapterModules=ActivityTools.getInstance()
				.getSpinAdapter(R.string.spinner_modules,
				                CaseModuleConfigDB.getInstance()
						                .getModuleList(),
				                this);
		spinModules.setAdapter(adapterModules);

		//案件大类
		adapterLClass=ActivityTools.getInstance()
				.getSpinAdapter(R.string.spinner_LClass,null,this);
		spinLargeClass.setAdapter(adapterLClass);

		//案件小类
		adapterSClass=ActivityTools.getInstance()
				.getSpinAdapter(R.string.spinner_SClass,null,this);
		spinSmallClass.setAdapter(adapterSClass);

		imagesLayout.setVisibility(ImagesLayout.GONE);

	}

	/**
	 * 根据案件类型，变换案件大类
	 */
	private void changeLClassType(int typePosition) {
		DictTypeModel selectTypeItem = (DictTypeModel) spinProblemType.getItemAtPosition(typePosition);

		// The position button text depends on the spinner's current selection, not on
		// typePosition; the two can differ during the initial call from addEventListener.
		if (spinProblemType.getSelectedItemPosition()>0) {
			btnGetPosition.setText(R.string.input_getPosition_2);

			if (!selectTypeItem.getName().equals("部件")) {
				txtPartNum.setText("");
			}
		} else {
			btnGetPosition.setText(R.string.input_getPosition_1);
		}

		// Clearing and re-adding the placeholder resets the large class to "none", so a stale
		// class from another problem type can never stay selected.
		adapterLClass.clear();

		DictTypeModel item=new DictTypeModel("",
		                                     this.getResources()
				                                     .getString(R.string.spinner_LClass),"");
		adapterLClass.add(item);
		spinLargeClass.setSelection(0, false);

		boolean haveSelected=false;
		int selectedIndex=0;

		// For the 部件 type with a cached caseLClass, selectedIndex goes up once per child until a
		// child id matches. Because it goes up before the match check, it ends on the adapter
		// position. Example: children [A,B,C] with caseLClass equal to B's id gives 1, then 2 on
		// the match, and position 2 selects B.
		if (typePosition>0) {
			List<DictTypeModel> itemList = CaseTypeConfigDB.getInstance()
					.getLClassList(selectTypeItem.getId());
			for (int i = 0, j = itemList.size(); i<j; i++) {
				DictTypeModel child = itemList.get(i);
				adapterLClass.add(child);

				if (selectTypeItem.getName().equals("部件")) {
					if (!StringUtils.isNullOrEmpty(caseLClass)) {
						if (!haveSelected) {
							selectedIndex++;
						}
					}
				}

				if (child.getId().equals(caseLClass)) {
					haveSelected = true;
				}
			}
		}

		// Falls back to the placeholder when no child matched, including every non-部件 type.
		spinLargeClass.setSelection(haveSelected? selectedIndex : 0,false);
	}

	/**
	 * 根据案件大类，变换小类
	 */
	private void changeSClassType(int lclassPosition) {
		// The small-class list is looked up by both the problem-type id and the large-class id.
		DictTypeModel selectTypeItem = (DictTypeModel) spinProblemType.getSelectedItem();
		DictTypeModel selectLClassItem = (DictTypeModel) spinLargeClass.getItemAtPosition(lclassPosition);

		adapterSClass.clear();

		DictTypeModel item=new DictTypeModel("",
		                                     this.getResources()
				                                     .getString(R.string.spinner_SClass),"");
		adapterSClass.add(item);
		spinSmallClass.setSelection(0,false);

		boolean haveSelected=false;
		int selectedIndex=0;

		// Same counting as in changeLClassType: the index goes up before the id check, so a match
		// lands on its adapter position past the placeholder.
		if (lclassPosition>0) {
			List<DictTypeModel> itemList = CaseTypeConfigDB.getInstance()
					.getSClassList(selectTypeItem.getId(), selectLClassItem.getId());

			for (int i = 0, j = itemList.size(); i<j; i++) {
				DictTypeModel child = itemList.get(i);
				adapterSClass.add(child);

				if (selectTypeItem.getName().equals("部件")) {
					if (!StringUtils.isNullOrEmpty(caseSClass)) {
						if (!haveSelected) {
							selectedIndex++;
						}
					}
				}

				if (child.getId().equals(caseSClass)) {
					haveSelected = true;
				}
			}
		}

		spinSmallClass.setSelection(selectedIndex, false);
	}

	/***
	 * 检查输入值
	 */
	private boolean checkFieldValue(CaseModel inputCase) {
		// Every failed check appends a line, so the user sees all problems in one message.
		// inputCase is filled as a side effect even when validation fails.
		boolean result=true;
		StringBuilder errorBuilder=new StringBuilder();

		//操作类型
		if (spinOperaType.getSelectedItemPosition()>0) {
			DictTypeModel selectTypeItem = (DictTypeModel) spinOperaType
					.getSelectedItem();
			inputCase.setCaseTypeId(selectTypeItem.getId());
		} else{
			errorBuilder.append("请选择类型！\n");
		}

		//大类
		if (spinLargeClass.getSelectedItemPosition()>0) {
			DictTypeModel selectLClassItem = (DictTypeModel) spinLargeClass
					.getSelectedItem();
			inputCase.setCaseLClassId(selectLClassItem.getId());
		} else{
			errorBuilder.append("请选择大类！\n");
		}

		//小类
		if (spinSmallClass.getSelectedItemPosition()>0) {
			DictTypeModel selectSClassItem = (DictTypeModel) spinSmallClass
					.getSelectedItem();
			inputCase.setCaseSClassId(selectSClassItem.getId());
		} else{
			errorBuilder.append("请选择小类！\n");
		}

		//模块
		if (spinModules.getSelectedItemPosition()>0) {
			DictTypeModel selectModuleItem = (DictTypeModel) spinModules
					.getSelectedItem();
			inputCase.setCaseModuleId(selectModuleItem.getId());
		} else{
			errorBuilder.append("请选择模块！\n");
		}

		//经度
		if (!StringUtils.isNullOrEmpty(txtLongitude.getText()
				                               .toString())) {
			inputCase.setCaseLongitude(txtLongitude.getText()
					                           .toString());
		} else {
			// Longitude and latitude each append this line, so a form missing both shows it twice.
			errorBuilder.append("请先获取经纬度坐标！\n");
		}

		//纬度
		if (!StringUtils.isNullOrEmpty(txtLatitude.getText()
				                               .toString())) {
			inputCase.setCaseLatitude(txtLatitude.getText()
					                          .toString());
		} else {
			errorBuilder.append("请先获取经纬度坐标！\n");
		}

		//网格
		if (!StringUtils.isNullOrEmpty(txtGrid.getText()
				                               .toString())) {
			inputCase.setCaseGrid(txtGrid.getText()
					                      .toString());
		} else {
			errorBuilder.append("网格号不能为空，请点击地图取点获取网格号！\n");
		}

		//地点
		if (!StringUtils.isNullOrEmpty(txtAddress.getText()
				                               .toString()
				                               .trim())) {
			inputCase.setCaseAddress(txtAddress.getText()
					                         .toString());
		} else {
			errorBuilder.append("地点不能为空，请输入案件地点！\n");
		}

		//事件描述
		if (!StringUtils.isNullOrEmpty(txtEventDesc.getText()
				                               .toString()
				                               .trim())) {
			inputCase.setCaseSituation(txtEventDesc.getText()
					                           .toString());
		} else {
			errorBuilder.append("描述不能为空，请输入事件的描述详情！\n");
		}

		//部件ID

		inputCase.setCasePartNum(txtPartNum.getText()
				                         .toString());

		if (errorBuilder.length()==0) {
			result = true;
		} else {
			result = false;
		}

		if (!result) {
			Msg.showInfo(FrmDepartUpdateActivity.this,errorBuilder.toString());
		}
		return result;
	}

	// 从拍照的图片
	private Bitmap getImageFromCameraIntent(Intent imageReturnedIntent) {
		Bitmap bitmap=BitmapConvert.resizeBitmap(ApplicationMain.getInstance().getImageTempPath());
		if (bitmap==null) {
			Msg.showInfo(FrmDepartUpdateActivity.this,"未能获取所拍摄的图片！");
		}
		return bitmap;
	}

	//从选择的图片
	private Bitmap getImageFromReturnIntent(Intent imageReturnedIntent) {
		Bitmap yourSelectedImage = null;

		try {
			// Let's read picked image data - its URI
			Uri selectedImage = imageReturnedIntent.getData();
			// Let's read picked image path using content resolver
			String[] filePathColumn = {MediaStore.Images.Media.DATA};
			// Resolves the picked content URI to a file path through the MediaStore DATA column.
			// When the resolver returns no cursor, the URI's own path is used instead.
			Cursor cursor = getContentResolver().query(
					selectedImage,filePathColumn,null,null,null);
			String filePath;
			if (cursor!=null) {
				try {
					cursor.moveToFirst();

					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					filePath = cursor.getString(columnIndex);
				} finally {
					cursor.close();
				}
			} else {
				filePath = selectedImage.getPath();
			}

			yourSelectedImage = BitmapConvert.resizeBitmapNoWM(filePath);
		}catch (Exception e) {
			Msg.showInfo(FrmDepartUpdateActivity.this,"未找到图片！");
		}

		return yourSelectedImage;
	}

	/**
	 * 提交部件数据
	 */
	private void submitData(String isPush) {
		// When a previous text submit already returned both ids, only the attached media is sent
		// again, so the record is not created twice.
		if (!StringUtils.isNullOrEmpty(eventId)&&!StringUtils.isNullOrEmpty(pictureId)) {
			if (imagesLayout.getSelectedImageCount()<=0
					&&!soundRecorder.getIsSoundFileExists() && !videoRecorder.getIsSoundFileExists()) {
				finishActivity(checkIsNeedCloseProgress());
			} else {
				if (imagesLayout.getSelectedImageCount()>0) {
					// 上传图片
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
			// Without images the user must confirm that only the text should be sent. A null or
			// false answer leaves the form unchanged.
			if (imagesLayout.getSelectedImageCount()<=0) {
				Msg.confirm(FrmDepartUpdateActivity.this,
				            "图片信息未找到，点击确定，系统将只上传文本信息，取消则返回继续添加拍照信息",
				            "部件录入", new MsgCallback() {

							@Override
							public void callBack(Boolean result) {
								if (result!=null&&result) {
									submitField(isPush);
								}
							}
						});
			} else {
				submitField(isPush);
			}
		}
	}

	//上传图片
	private void submitPicture(final String pictureId) {
		final Bitmap[] bitmapList=imagesLayout.getSelectedImages();
		final int count=imagesLayout.getSelectedImageCount();

		for (int i=0; i<count; i++) {
			// Index i runs from 0 to at most 2 and picks both the thread key and the message id.
			// The handler reaches its picture 2 and 3 branches only if SUBMIT_PICTURE1 and
			// SUBMIT_PICTURE2 equal SUBMIT_PICTURE0 plus 1 and 2.
			final String key="THREAD_SUBMIT_PICTURE"+i;
			final int nowIndex=i;
			final int handlerStatusId=HandlerStatus.SUBMIT_PICTURE0+nowIndex;

			threadList.put(key,new BaseThread(baseHandler) {

				@Override
				public void runThread() {
					Message msg=this
							.obtainMessage();

					if (msg!=null) {
						msg.what=handlerStatusId;

						try {
							// nowIndex tells the server which of the images this is; the upload
							// runs off the UI thread and its outcome is sent back as HANDLE_OK,
							// HANDLE_FAIL or HANDLE_ERROR.
							boolean result=Request.getRequest()
									.submitImage(bitmapList[nowIndex],pictureId,nowIndex,eventId);
							if (result) {
								msg.arg1=HandlerStatus.HANDLE_OK;
							} else {
								msg.arg1=HandlerStatus.HANDLE_FAIL;
							}
						}catch (Exception e) {
							msg.arg1=HandlerStatus.HANDLE_ERROR;
						}

						this.sendMessage(msg);
					}
				}
			});

			// Called once per image before each thread starts, so the dialog is up before any
			// result can arrive.
			this.showProgress("部件提交中。。。","部件录入");
			threadList.get(key).start();
		}
	}

	//上传录音
	private void submitAudio(final String pictureId) {
		threadList.put(THREAD_SUBMIT_AUDIO,new BaseThread(baseHandler) {

			@Override
			public void runThread() {
				Message msg=this
						.obtainMessage();

				if (msg!=null) {
					msg.what=HandlerStatus.SUBMIT_AUDIO;

					try {
						// Reads the recorder's file path at upload time, from the background
						// thread.
						boolean result=Request.getRequest()
								.submitAudio(soundRecorder.getRecordFilePath(), pictureId, eventId);
						if (result) {
							msg.arg1=HandlerStatus.HANDLE_OK;
						} else {
							msg.arg1=HandlerStatus.HANDLE_FAIL;
						}
					}catch (Exception e) {
						msg.arg1=HandlerStatus.HANDLE_ERROR;
					}

					this
							.sendMessage(msg);
				}
			}
		});

		this.showProgress("部件提交中。。。","部件录入");
		threadList.get(THREAD_SUBMIT_AUDIO)
				.start();
	}

	//上传视频
	private void submitVideo(final String pictureId) {
		// Same pattern as submitAudio, reporting SUBMIT_VIDEO so the handler can find this thread
		// under THREAD_SUBMIT_VIDEO.
		threadList.put(THREAD_SUBMIT_VIDEO,new BaseThread(baseHandler) {

			@Override
			public void runThread() {
				Message msg=this
						.obtainMessage();

				if (msg!=null) {
					msg.what=HandlerStatus.SUBMIT_VIDEO;

					try {
						boolean result=Request.getRequest()
								.submitVideo(videoRecorder.getRecordFilePath(), pictureId, eventId);
						if (result) {
							msg.arg1 = HandlerStatus.HANDLE_OK;
						} else {
							msg.arg1 = HandlerStatus.HANDLE_FAIL;
						}
					}catch (Exception e) {
						msg.arg1=HandlerStatus.HANDLE_ERROR;
					}

					this
							.sendMessage(msg);
				}
			}
		});

		this.showProgress("部件提交中。。。","部件录入");
		threadList.get(THREAD_SUBMIT_VIDEO)
				.start();
	}

	//提交文本值
	private void submitField(String isPush) {
		// The departments are set before validation, since checkFieldValue fills in every other
		// field.
		CaseModel inputCase=new CaseModel();
		inputCase.setDept1(cacheDept1);
		inputCase.setDept2(cacheDept2);
		inputCase.setDept3(cacheDept3);

		if (checkFieldValue(inputCase)) {
			final CaseModel toSubmitCase=inputCase;
			threadList.put(THREAD_SUBMIT_FIELD,new BaseThread(baseHandler) {

				@Override
				public void runThread() {
					Message msg=this
							.obtainMessage();

					if (msg!=null) {
						msg.what=HandlerStatus.SUBMIT_FIELDVALUE;

						try {
							ResponseResult<String[]> result=Request.getRequest()
									.inputDepart(ApplicationMain.getInstance()
														 .getUserModel()
														 .getBgAdminId(),
														 toSubmitCase.getCaseTypeId(),
														 toSubmitCase.getCaseLClassId(),
														 toSubmitCase.getCaseSClassId(),
														 toSubmitCase.getCaseModuleId(),
														 toSubmitCase.getCaseAddress(),
														 toSubmitCase.getCaseSituation(),
														 toSubmitCase.getCaseLongitude(),
														 toSubmitCase.getCaseLatitude(),
														 toSubmitCase.getCasePartNum(),
														 toSubmitCase.getCaseGrid());

							// A successful reply is attached as msg.obj for the handler to read
							// the ids from. An unsuccessful one is marked HANDLE_ERROR when the
							// result reports an error and HANDLE_FAIL otherwise, and only the
							// success case reads msg.obj.
							if (result.isSuccess()) {
								msg.arg1=HandlerStatus.HANDLE_OK;
								msg.obj=result;
							} else {
								if (result.isHadError()) {
									msg.arg1=HandlerStatus.HANDLE_ERROR;
								} else {
									msg.arg1=HandlerStatus.HANDLE_FAIL;
								}
							}
						}catch (Exception e) {
							// A thrown exception, e.g. a network failure, is reported as
							// HANDLE_ERROR with the case attached. The handler shows the
							// connection message in that case.
							msg.arg1=HandlerStatus.HANDLE_ERROR;
							msg.obj=toSubmitCase;
						}

						this
								.sendMessage(msg);
					}
				}
			});

			this.showProgress("部件信息提交中。。。","部件更新");
			threadList.get(THREAD_SUBMIT_FIELD).start();
		}
	}

	private void finishActivity(boolean isClose) {
		// The one-argument form always caches audio and video as well as images.
		finishActivity(isClose,true);
	}

	/**
	 * Does nothing unless isClose is true. Before closing it stores the selected images, audio and
	 * video in the request cache under eventId; a failed save is printed and does not stop
	 * finish().
	 */
	private void finishActivity(boolean isClose,boolean needCacheAudio) {
		if (isClose) {
			// 缓存已选图片、录音和视频
			if (imagesLayout.getSelectedImageCount()>0) {
				try {
					Request.getRequest()
							.saveImageCache(imagesLayout.getSelectedImages(), eventId, null);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}

			if ((needCacheAudio&&soundRecorder.getIsSoundFileExists())) {
				try {
					Request.getRequest()
							.saveAudioCache(soundRecorder.getRecordFilePath(), eventId);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}

			if ((needCacheAudio&&videoRecorder.getIsSoundFileExists())) {
				try {
					Request.getRequest()
							.saveVideoCache(videoRecorder.getRecordFilePath(), eventId);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}

			finish();
		}
	}

	/**
	 * Returns true and closes the dialog only when no thread in threadList reports that it is
	 * still going; an empty map counts as done. Callers pass the result to finishActivity so the
	 * screen closes only after the last upload.
	 */
	private boolean checkIsNeedCloseProgress() {
		boolean canCloseProgress=true;
		Iterator<BaseThread> it=threadList.values()
				.iterator();
		while (it.hasNext()) {
			BaseThread baseThread=it.next();
			if (baseThread!=null&&baseThread.getIsThreadGoing()) {
				canCloseProgress = false;
			}
		}

		if (canCloseProgress) {
			this.closeProgress();
		}

		return canCloseProgress;
	}
}
