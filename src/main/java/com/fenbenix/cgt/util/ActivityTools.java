/*
 * Helper, reached through getInstance, that fills spinner adapters and starts Android media and
 * location screens for input forms. Picture, video and map capture only start an Activity for a
 * result, so the caller's onActivityResult must handle the request codes passed in here, or the
 * fixed 200 used for video. Picture and video capture write to temp locations from
 * ApplicationMain, which the result handler then reads back.
 */
package com.fenbenix.cgt.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.fenbenix.cgt.R;
import com.fenbenix.cgt.activity.FrmMapForArcGIS;
import com.fenbenix.cgt.activity.FrmMapSupMap;
import com.fenbenix.cgt.model.DictTypeModel;
import com.fenbenix.cgt.util.config.CgtConfig;
import com.fenbenix.cgt.view.SoundRecorder;
import com.fenbenix.cgt.view.VideoRecorder;

import java.io.File;
import java.util.List;

/**
 * description：Activty的单例类
 */
public class ActivityTools {
	/**
	 * Single shared instance, created lazily by getInstance.
	 */
	private static ActivityTools instance;
	private static Object lock = new Object();
	public static final int GETLOCATION_EVENT = 11000;//当用户请求启动地图选择案件地点时
	public static final int GETLOCATION_PART = 11001;//当用户请求启动地图选择部件地点时
	public static final String NEEDGETLOCATION = "needGetLocation";//判断是否需要获取地图位置
	/**
	 * Creation is guarded by lock, so concurrent first calls build only one instance.
	 */
	public static ActivityTools getInstance(){
		synchronized(lock){
			if(ActivityTools.instance == null){
				ActivityTools.instance = new ActivityTools();
			}
		}
		ActivityTools tools = ActivityTools.instance;
		return tools;
	}
	/**
	 * 绑定spinner
	 * @param dictTypeList
	 * @param ctx
	 * @return
	 */
	public ArrayAdapter<DictTypeModel> getSpinAdapter(List<DictTypeModel> dictTypeList ,Context ctx){
		ArrayAdapter<DictTypeModel> spinAdapter = new ArrayAdapter<DictTypeModel>(ctx, R.layout.simple_spinner_item);
		spinAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		// A null or empty list leaves the adapter empty instead of failing.
		if(dictTypeList != null && dictTypeList.size()>0){
			for(DictTypeModel caseType : dictTypeList){
				spinAdapter.add((DictTypeModel)caseType);
			}
		}
		return spinAdapter;	
	}
	
	
	/**
	 * 绑定spinner，适配器的第0个数据为空
	 * @param noSelectString
	 * @param dictTypeList
	 * @param ctx
	 * @return
	 */
	public ArrayAdapter<DictTypeModel> getSpinAdapter(String noSelectString, List<DictTypeModel> dictTypeList,Context ctx){
		ArrayAdapter<DictTypeModel> spinAdapter = new ArrayAdapter<DictTypeModel>(ctx, R.layout.simple_spinner_item);
		spinAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		// Placeholder at position 0, built from the prompt text and two empty strings, so real
		// entries start at index 1.
		spinAdapter.add(new DictTypeModel("", noSelectString, ""));
		if(dictTypeList != null && dictTypeList.size()>0){
			for(DictTypeModel caseType : dictTypeList){
				spinAdapter.add((DictTypeModel)caseType);
			}
		}
		return spinAdapter;
		
	}
	
	
	/**
	 * 绑定spinner，适配器的第0个数据为空
	 * @param noSelectStringId
	 * @param dictTypeList
	 * @param ctx
	 * @return
	 */
	public ArrayAdapter<DictTypeModel> getSpinAdapter(int noSelectStringId, List<DictTypeModel> dictTypeList,Context ctx){
		// Resolves the string resource to text, then delegates, so both prompt forms build the
		// same adapter.
		return getSpinAdapter(ctx.getResources().getString(noSelectStringId), dictTypeList, ctx);
	}
	
	
	
	public ArrayAdapter<CharSequence> getSpinAdapter(int listArrayId , Context ctx){
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(ctx, listArrayId, R.layout.simple_spinner_item);   
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);  
		return adapter;
	}	
	
	
	
	/**
	 * 
	 * @param intentType 选择本地图库的RequestCode
	 * @param requestCode 照相机拍摄的RequestCode
	 * @param activity
	 */
	public void takePicture(int intentType , int requestCode ,
			final Activity activity){
		final CharSequence[] items = {"从图库中选取", "照相机拍摄"};
		Msg.showChoiceDialog(activity, "选取图片", items, false, new MsgCallback() {
			@Override
			public void callBack(Boolean isYes, Object[] records,
					Integer itemIndex) {
				// A null index means no item was picked, and nothing is started.
				if(itemIndex != null){
					if(itemIndex.intValue() == 0) {
						// Index 0 picks from the media store image collection, and the result
						// returns under intentType.
						Intent intent = new Intent(Intent.ACTION_PICK,  
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI); 
						activity.startActivityForResult(Intent.createChooser(intent, "选择图片"), intentType);    
					} else if(itemIndex.intValue() == 1){
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
						// The camera writes to the temp image file from ApplicationMain, so the
						// handler for requestCode should read that file.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(ApplicationMain.getInstance().getImageTempFile()));  
						activity.startActivityForResult(Intent.createChooser(intent, "选择相机"), requestCode);    
				   }
			    }
			}
			
			@Override
			public void callBack(Boolean isYes) {
				
			}
		});
	   
	}
	
	
	/**
	 * The dialog is built once and shown again on later calls, so the caller must keep the
	 * returned dialog and pass it back. Any exception is logged, and the argument, possibly null,
	 * is returned.
	 */
	public AlertDialog takeAudio(final SoundRecorder soundRecorder, AlertDialog soundDialog, final Button btnGetAudio,Context context){
		try{
			//动态设置DIALOG视图
			
			if(soundDialog == null){
				soundDialog = Msg.showViewDialog(context, "录音", soundRecorder, new MsgCallback() {
		 			 
		 			@Override
		 			public void callBack(Boolean isYes) {
		 				// Recording or playback is stopped before the file is checked.
		 				soundRecorder.stopRecordOrPlay();
		 				// The button shows the completed label only when a path is set and that
		 				// file exists on disk.
		 				if(!StringUtils.isNullOrEmpty(soundRecorder.getRecordFilePath()) && new File(soundRecorder.getRecordFilePath()).exists()){
		 					btnGetAudio.setText(R.string.input_getAudioComplete);
		 				}else{
		 					btnGetAudio.setText(R.string.input_getAudio);
		 				}
		 			}
		 		});
			}else{
				soundDialog.show();
			}
			
			
		}catch(Exception ex){
			Log.w("soundrecorder", ex.toString());
		}
		 return soundDialog;
	}
	
	
	/**
	 * 录制视频
	 * @param activity
	 * @param videoRecorder
	 */
	public void takeVideo(final Activity activity,final VideoRecorder videoRecorder){
		Msg.confirm(activity, "你确定要录制视频", "视频", new MsgCallback() {

			@Override
			public void callBack(Boolean isYes) {
				// A declined confirm launches nothing.
				if(isYes == false) return;;
				String recordFilePath = ApplicationMain.getInstance().getVideoTempPath();;
				// The path is stored on the recorder before launch, so the result handler can find
				// the captured file.
				videoRecorder.setRecordFilePath(recordFilePath);
				Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				Uri videoUri = Uri.parse("file://" + recordFilePath);
				// Capture is limited to 10 seconds, and quality 0 is the low-quality setting of
				// MediaStore.
				intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri); 
				// The result arrives under request code 200.
				activity.startActivityForResult(intent, 200);
			}
		});
	}
	
	
	/**
	 * 播放预先设置的临时路径视频
	 * @param activity context
	 */
	public void palyVideo(Activity activity){
		File file = ApplicationMain.getInstance().getVideoTempFile();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("oneshot", 0);
		intent.putExtra("configchange", 0);
		Uri uri = Uri.fromFile(file);
		intent.setDataAndType(uri, "video/*");
		activity.startActivity(intent);
	}
	
	
	/**
	 * 播放本地指定视频
	 * @param activity context
	 * @param filePath 视频地址
	 */
	public void palyLocalVideo(Activity activity,String filePath){
		File file = new File(filePath);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("oneshot", 0);
		intent.putExtra("configchange", 0);
		Uri uri = Uri.fromFile(file);
		intent.setDataAndType(uri, "video/*");
		activity.startActivity(intent);
	} 
	
	
	
	/**
	 * 播放网络视频
	 * @param activity
	 * @param filePath Url 网络视频地址
	 */
	public void playNetVideo(Activity activity,String filePath){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("oneshot", 0);
		intent.putExtra("configchange", 0);
		// The string is parsed as it stands, so it must be a full URL with a scheme.
		Uri uri = Uri.parse(filePath);
		intent.setDataAndType(uri, "video/*");
		activity.startActivity(intent);
	}
	
	
	
	/**
	 * 获取位置，部件类型为空
	 * @param btnGetPosition
	 * @param intentNeedGetLocation
	 * @param intentModelLongitude
	 * @param intentModelLatitude
	 * @param activity
	 */
	public void takePosition(Button btnGetPosition,int intentNeedGetLocation,EditText intentModelLongitude,EditText intentModelLatitude,Activity activity){
		takePosition(btnGetPosition
			   ,intentNeedGetLocation
			   ,intentModelLongitude
			   , intentModelLatitude
			   , ""
			   , ""
			   ,activity);
	}

	/**
	 * The button's current label picks the mode. When it matches input_getPosition_2, a map
	 * Activity opens so the user can pick a point. Otherwise the current GPS fix is written
	 * straight into the two fields.
	 */
	public void takePosition(Button btnGetPosition,int intentNeedGetLocation,EditText intentModelLongitude,EditText intentModelLatitude,String partBigClass,String partSmallClass,Activity activity){
		Intent intent = null;
		if(btnGetPosition.getText().toString().equals(activity.getResources().getString(com.fenbenix.cgt.R.string.input_getPosition_2))){
			// The value "supermap" selects the SuperMap screen, and any other value falls back to
			// ArcGIS.
			if(CgtConfig.MAP_TYPE.equals("supermap") )
			{
				intent = new Intent(activity,
						FrmMapSupMap.class);
			}
			else
			{
				intent = new Intent(activity,
						FrmMapForArcGIS.class);;
			}
			// With a big class but no small class, no partSmallClass extra is put at all. With no
			// big class, both extras are put as empty strings.
			if(partBigClass != null && !partBigClass.equals("")){
				intent.putExtra("partBigClass", partBigClass);
				if(partSmallClass != null && !partSmallClass.equals("")){
					intent.putExtra("partSmallClass", partSmallClass);
				}
			}else{
				intent.putExtra("partBigClass", "");
				intent.putExtra("partSmallClass", "");
			}
			// Existing coordinates are forwarded, and empty fields are left out.
			if (!StringUtils.isNullOrEmpty(intentModelLongitude.getText().toString()))
			        intent.putExtra("longitude", intentModelLongitude.getText().toString());
			if (!StringUtils.isNullOrEmpty(intentModelLatitude.getText().toString()))
			        intent.putExtra("latitude", intentModelLatitude.getText().toString());
			intent.putExtra(NEEDGETLOCATION, intentNeedGetLocation);
			// intentNeedGetLocation serves as both the request code and the extra, for example
			// GETLOCATION_EVENT (11000) or GETLOCATION_PART (11001).
			activity.startActivityForResult(intent, intentNeedGetLocation);
		}else{
			Location location = GpsManager.getGpsSingerton().getLocation();
			// With no fix yet, the fields stay unchanged and no message is shown.
			if(location != null){
				// Both coordinates go through setDotPosition with 6 before display, and the
				// message names the location provider.
				intentModelLongitude.setText(ApplicationMain.getInstance().setDotPosition(location.getLongitude(),6));
				intentModelLatitude.setText(ApplicationMain.getInstance().setDotPosition(location.getLatitude(),6));
				Msg.showInfo(activity, "当前使用"+location.getProvider()+"进行定位");
			}
		}
	}
}
