/*
 * Hosts a map page loaded from the app assets in a WebView and lets the user pan, zoom, locate
 * themselves and pick either an event point or a map part, then returns the choice to the caller.
 * Native buttons and the pinch handler drive the page by loading javascript: URLs. The page calls
 * back into the nested NativeCallBack object: pageReady starts the map service, mapLoadComplete
 * pushes field lists and layer names and sets the picking mode, and the part and grid callbacks
 * fill the shared caches. The picking mode comes from the "needGetLocation" intent extra. Results
 * are written as "MapReturn_*" extras on the activity's own intent, followed by setResult and
 * finish.
 */
package com.fenbenix.cgt.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.util.FloatMath;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.fenbenix.cgt.R;
import com.fenbenix.cgt.model.CaseModel;
import com.fenbenix.cgt.model.DataSelectItemModel;
import com.fenbenix.cgt.model.DictTypeModel;
import com.fenbenix.cgt.util.BaseThread;
import com.fenbenix.cgt.util.GpsManager;
import com.fenbenix.cgt.util.Msg;
import com.fenbenix.cgt.util.PointD;
import com.fenbenix.cgt.util.StringUtils;
import com.fenbenix.cgt.util.config.CaseTypeConfigDB;
import com.fenbenix.cgt.view.TitleBar;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 采用超图地图时，调用地图的实现类
 * 
 */
public class FrmMapSupMapOne_20150529 extends BaseActivity {
	/**
	 * Address text returned with a selection: the ADDRESS field of a chosen part, or the address
	 * handed over with a grid result; getAddressInfoComplete appends it after the name the page
	 * resolves.
	 */
	public String address = "";

	private BaseThread thread;
	/**
	 * 部件查询时的显示字段
	 */
	public final static String[] fieldPartArray = { "OBJID", "OBJID", "BGID","OBJNAME", "DEPTCODE1", "DEPTCODE2", "DEPTCODE3", "ADDRESS" };
	/**
	 * 网格查询时的显示字段
	 */
	public final static String[] fieldGridArray = { "BGID", "COMMUNAME" };

	public final static String[] fieldPoiArray = { "NAME" };

	/**
	 * Static, so once a map load has completed it stays true for the whole process; it gates
	 * setMyLocation and viewInitExtent.
	 */
	private static boolean isOpenMap = false;

	/**
	 * Registered on the page under the name "NativeCallBack"; the page's scripts call its public
	 * methods.
	 */
	private NativeCallBack nativeCallBack = new NativeCallBack();

	/** 地图取点方式的参数：11000为取事件点，11001为取部件，-1为不取点 */
	private int getLocationId = -1;

	private ImageButton btnZoomIn;
	private ImageButton btnZoomOut;
	private ImageButton btnMyLocation;
	private ImageButton btnViewFull;

	private LinearLayout selectPanel;
	private LinearLayout viewMapPanel;

	private Button btnEventConfirm;
	private Spinner spinPartSelect;
	private ArrayAdapter<DataSelectItemModel> adapter;
	private WebView mapView = null;

	/** 缓存对于的部件及部件代码 */
	private Map<String, String> cachedPartData;
	/** 缓存对应的点、x、y、address、gridid */
	private Map<String, String> cachedPointData;

	/** 是否正在取点 */
	private boolean isGettingPointEnable = false;

	private TitleBar titlebar;

	@Override
	protected void setLayout() {
		initActivity();
		// 设置布局
		setContentView(R.layout.mapsupermap);

		// 查抄右上角相关UI
		btnZoomIn = (ImageButton) findViewById(R.id.btnZoomIn);
		btnZoomOut = (ImageButton) findViewById(R.id.btnZoomOut);
		btnMyLocation = (ImageButton) findViewById(R.id.btnMyLocation);
		btnViewFull = (ImageButton) findViewById(R.id.btnViewFull);
		selectPanel = (LinearLayout) findViewById(R.id.selectPanel);
		viewMapPanel = (LinearLayout) findViewById(R.id.viewMapPanel);
		titlebar = (TitleBar) this.findViewById(R.id.titlebar);
		titlebar.setToHelpPanelId(R.id.layoutDtcxHelp);
		titlebar.setTitleText(R.string.module_map);
		// The WebView is built only when the field is still null; its settings, chrome client and
		// script bridge are set up once in this branch.
		if (mapView == null) {
			mapView = new WebViewCustom(this);
			WebSettings webSetting = mapView.getSettings();

			webSetting
					.setCacheMode(android.webkit.WebSettings.LOAD_CACHE_ELSE_NETWORK);// 优先使用缓存，缓存不存在时才从网络获取
			webSetting.setJavaScriptCanOpenWindowsAutomatically(false);
			webSetting.setJavaScriptEnabled(true);
			webSetting.setPluginsEnabled(true);

			webSetting.setSupportZoom(true);
			webSetting.setBuiltInZoomControls(false);// 关闭内置缩放控件
			mapView.setWebChromeClient(new WebChromeClientCustom());
			mapView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			mapView.setInitialScale(100);
			// 不显示滚动条
			mapView.setVerticalScrollBarEnabled(false);
			mapView.setHorizontalScrollBarEnabled(false);
			mapView.requestFocusFromTouch();
			mapView.loadUrl("file:///android_asset/map610.html");
			// Returning false leaves every touch unconsumed, so WebViewCustom.onTouchEvent still
			// sees it and can handle the pinch.
			mapView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;

				}
			});
			mapView.addJavascriptInterface(nativeCallBack, "NativeCallBack");
		}
		viewMapPanel.addView(mapView);

		// 事件的提交按钮
		btnEventConfirm = new Button(this);
		btnEventConfirm.setText("点击选择");
		/*
		 * MapReturn_X:得到的X值 MapReturn_Y:得到的Y值
		 * MapReturn_PartId:选中的部件编号 MapReturn_LClass:选中的大类编号
		 * MapReturn_SClass:选中的小类编号 MapReturn_GridId:选中的网格编号
		 * MapReturn_Address:选中位置的地址
		 */

		// 部件选取列表
		spinPartSelect = new Spinner(this);
		adapter = new ArrayAdapter<DataSelectItemModel>(this,
				android.R.layout.simple_spinner_item);
		spinPartSelect.setAdapter(adapter);
	}

	@Override
	protected void doInit() {
		getLocationId = getIntent().getIntExtra("needGetLocation", -1);
		// Any extra value other than -1 turns picking on, not only 11000 and 11001;
		// mapLoadComplete applies a map state only for those two codes.
		isGettingPointEnable = getLocationId != -1;
	}

	@Override
	protected void addEventListener() {
		btnZoomIn.setOnClickListener(onClickListener);
		btnZoomOut.setOnClickListener(onClickListener);
		btnMyLocation.setOnClickListener(onClickListener);
		btnViewFull.setOnClickListener(onClickListener);
		btnEventConfirm.setOnClickListener(onClickListener);
		spinPartSelect.setOnItemSelectedListener(onItemSelectedListener);
	}

	@Override
	protected void onCancelProgress(DialogInterface dialog) {
		if (thread != null)
			thread.interrupt();
	}

	@Override
	protected void handleMessage(Message msg) {

	}

	/**
	 * Turns a two-finger pinch into zoom calls on the page's mapNavigation object instead of the
	 * WebView's own scaling.
	 */
	class WebViewCustom extends WebView {
		private float oldDis = -1f;
		private boolean isInMultiMode = false;

		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			event.getAction();
			return super.dispatchTouchEvent(event);
		}

		public WebViewCustom(Context context) {
			super(context);
		}

		/**
		 * Euclidean distance between pointers 0 and 1, so the event must carry at least two
		 * pointers.
		 */
		private float spacing(MotionEvent event) {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return FloatMath.sqrt(x * x + y * y);
		}

		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			// Legacy action code for the second pointer going down, compared against the unmasked
			// action.
			case MotionEvent.ACTION_POINTER_2_DOWN:
				// 第二根手指按下，进入双指缩放
				isInMultiMode = true;
				oldDis = spacing(event);
				return true;
			case MotionEvent.ACTION_MOVE:
				if (isInMultiMode) {
					int eventCount = event.getPointerCount();
					if (eventCount == 2) {
						if (oldDis != -1) {
							float newDis = spacing(event);
							// The ratio is measured against the distance at the start of the
							// pinch, not the previous move: fingers that start 200 px apart and
							// are now 300 px apart send 1.5.
							float rate = newDis / oldDis;
							this.loadUrl("javascript:mapNavigation.setMapZoom("
									+ rate + ");");
						} else {
							oldDis = spacing(event);
						}
					}
					// Consuming every move while in multi mode keeps the WebView from scrolling
					// during a pinch.
					return true;
				}
				break;
			default:
				if (isInMultiMode) {
					int eventCount = event.getPointerCount();
					// A pointer-up with two pointers still reported ends the zoom; the next event
					// with a single pointer leaves multi mode and is consumed.
					if (eventCount == 2) {
						oldDis = -1;
						this.loadUrl("javascript:mapNavigation.endMapZoom();");
					} else if (eventCount == 1) {
						isInMultiMode = false;
						return true;
					}
				}
				break;
			}
			return super.onTouchEvent(event);
		}
	}

	/**
	 * Shows page alerts as native dialogs. Returning true means the WebView waits until
	 * result.confirm() is called, so OK, cancel and the back key all confirm.
	 */
	class WebChromeClientCustom extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(FrmMapSupMapOne_20150529.this);
			dlg.setMessage(message);
			dlg.setTitle("Alert");
			dlg.setCancelable(true);
			dlg.setPositiveButton(android.R.string.ok,
					new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					});
			dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					result.confirm();
				}
			});
			dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						result.confirm();
						return false;
					} else
						return true;
				}
			});
			dlg.create();
			dlg.show();
			return true;
		}
	}

	/** 按钮的总触发函数 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (v == btnZoomIn) {
				mapView.loadUrl("javascript:mapNavigation.zoomIn();");
			} else if (v == btnZoomOut) {
				mapView.loadUrl("javascript:mapNavigation.zoomOut();");
			} else if (v == btnMyLocation) {
				setMyLocation();
			} else if (v == btnEventConfirm) {
				// Code 11000 returns the cached grid point; every other mode, including -1, goes
				// down the part path.
				if (getLocationId == 11000) {
					toSelectEvent(cachedPointData);
				} else {
					toSelectGraphic(cachedPartData);
				}
			} else if (v == btnViewFull) {
				viewInitExtent();
			}
		}
	};

	private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
			// Position 0 is the blank placeholder row that getPartComplete adds, so only real
			// parts trigger a selection. Choosing one starts the address query at once.
			if (parent == spinPartSelect && position > 0) {
				DataSelectItemModel selected = (DataSelectItemModel) spinPartSelect	.getSelectedItem();
				cachedPartData = selected.getData();
				toSelectGraphic(cachedPartData);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	/** 设置到用户自己所在的位置 */
	private void setMyLocation() {
		if (isOpenMap) {
			Location mlocation = GpsManager.getGpsSingerton().getLocation();
			if (mlocation != null) {
				// Longitude is passed before latitude, matching x then y on the page.
				mapView.loadUrl("javascript:mapNavigation.setMyLocation("
						+ mlocation.getLongitude() + ","
						+ mlocation.getLatitude() + ");");
			} else {
				Msg.showInfo(this, "暂时无法获取到您的位置！");
			}

		}
	}

	/** 重置到初始位置 */
	private void viewInitExtent() {
		if (isOpenMap) {
			mapView.loadUrl("javascript:mapNavigation.viewEntire();");
		}
	}

	/** 根据缓存的网格与点，设置点的模型对象并结束地图 */
	private void toSelectEvent(Map<String, String> cachePoint) {
		// The map comes from getGridComplete. Parsing throws if "X" or "Y" is missing or not
		// numeric.
		if (cachePoint != null && cachePoint.size() > 0) {

			StringBuilder msg = new StringBuilder();
			msg.append("已选择事件，\n");

			// 获取网格信息
			String bgcode = cachePoint.get(fieldGridArray[0]);
			// 获取point信息
			double x = Double.parseDouble(cachePoint.get("X"));// 经度
			double y = Double.parseDouble(cachePoint.get("Y"));// 纬度

			msg.append("该事件点所在网格为\n");
			msg.append(StringUtils.isNullOrEmpty(bgcode) ? "空" : bgcode);
			msg.append("，\n确认选择？");

			// 将位置信息返回
			getIntent().putExtra("MapReturn_X", x);
			getIntent().putExtra("MapReturn_Y", y);
			getIntent().putExtra("MapReturn_GridId", bgcode);
			setResult(RESULT_OK, getIntent());
			getIntent().putExtra("MapReturn_Address", address);
			finish();
		} else {
			Msg.showInfo(this, "对不起，未找到事件点所在网格！");
		}
	}

	/** 根据缓存的部件数据，设置返回值并查询地址 */
	protected void toSelectGraphic(Map<String, String> buttonData) {
		if (buttonData != null && buttonData.size() > 0) {

			StringBuilder msg = new StringBuilder();
			msg.append("已选择部件，\n");

			// 获取部件信息
			String partNum = buttonData.get(fieldPartArray[1]);
			String partGrid = buttonData.get(fieldPartArray[2]);

			DictTypeModel lClass = new DictTypeModel();
			DictTypeModel sClass = new DictTypeModel();

			// Part ids of ten or more characters carry the large class code at indices 6–7 and the
			// small class code at 8–9. For example, "1234560208" gives large class "02" and small
			// class "08". Shorter ids keep the freshly built empty models.
			if (partNum.length() >= 10) {
				String lClassCode = partNum.substring(6, 8);
				String sClassCode = partNum.substring(8, 10);
				lClass = CaseTypeConfigDB.getInstance().getLClassByCode(
						lClassCode);
				sClass = CaseTypeConfigDB.getInstance().getSClassByCode(
						lClassCode, sClassCode);
				if (lClass == null)// 大类为空，新建空模型
					lClass = new DictTypeModel();
				if (sClass == null)// 小类为空，新建空模型
					sClass = new DictTypeModel();
			}
			// 获取大类名称、id和小类名称、ID
			String lClassName = lClass.getName();
			String lClassId = lClass.getId();
			String sClassName = sClass.getName();
			String sClassId = sClass.getId();

			// 获取部件号、大小类信息
			msg.append("<div>大类:");
			msg.append(lClassName);
			msg.append("<br/>小类:");
			msg.append(sClassName);
			msg.append("<br/>编号:");
			msg.append(partNum);
			msg.append("<br/>所在网格为");
			msg.append(partGrid);
			msg.append("<br/>确认上报吗？</div>");

			// 获取point信息
			double x = Double.parseDouble(buttonData.get("X"));// 经度
			double y = Double.parseDouble(buttonData.get("Y"));// 纬度

			// 将位置、部件编号、大小类ID及网格、部门信息返回
			getIntent().putExtra("MapReturn_X", x);
			getIntent().putExtra("MapReturn_Y", y);
			getIntent().putExtra("MapReturn_PartId", partNum);

			getIntent().putExtra("MapReturn_LClass", lClassId);
			getIntent().putExtra("MapReturn_SClass", sClassId);
			
			getIntent().putExtra("MapReturn_GridId", partGrid);
			getIntent().putExtra("MapReturn_Dept1", buttonData.get(fieldPartArray[4]));
			getIntent().putExtra("MapReturn_Dept2", buttonData.get(fieldPartArray[5]));
			getIntent().putExtra("MapReturn_Dept3", buttonData.get(fieldPartArray[6]));
			// Stored now so getAddressInfoComplete can append it once the page answers.
			address = buttonData.get(fieldPartArray[7]);

			// 查询地址，完成后由getAddressInfoComplete返回结果
			mapView.loadUrl("javascript:getAddressInfo("
					+ toJsStringLiteral(lClassName + ":" + sClassName + ":"
							+ partNum + ":" + partGrid) + "," + x
					+ "," + y + ");");
		} else {

			Msg.showInfo(this, "对不起，未找到选择的部件！");
		}
	}

	/** 将文本转换为JavaScript字符串字面量 */
	private static String toJsStringLiteral(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder("'");
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < 128 && Character.isLetterOrDigit(c)) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		sb.append("'");
		return sb.toString();
	}

	/**
	 * Centres the map on a CaseModel passed in the intent extras under "SOURCECASEKEY";
	 * mapLoadComplete calls it last.
	 */
	private void caseDoLocate() {

		Intent data = getIntent();
		if (data != null) {
			Bundle bd = data.getExtras();
			if (bd != null) {
				if (bd.containsKey("SOURCECASEKEY")) {
					CaseModel mCase = (CaseModel) bd.get("SOURCECASEKEY");
					changeMapCenter(mCase);
				}
			}
		}

	}

	private void changeMapCenter(CaseModel mCase) {
		this.changeMapCenter(mCase, true);
	}

	/** 根据案件的坐标，跳到对应位置 */
	private void changeMapCenter(CaseModel mCase, boolean needShowInMap) {
		// Both coordinates must be present; Mposl is used as longitude and Mposb as latitude.
		if (mCase.getMposl() != null && mCase.getMposb() != null) {
			double xDouble = mCase.getMposl();
			double yDouble = mCase.getMposb();

			if (needShowInMap) {
				mapView.loadUrl("javascript:mapNavigation.panTo(new SuperMap.LonLat("
						+ xDouble + "," + yDouble + "));");

				addMarker(new PointD(xDouble, yDouble));
				// A route from the current GPS fix to the case is drawn only when a fix is
				// available.
				Location myLocation = GpsManager.getGpsSingerton().getLocation();
				if (myLocation != null) {
					String locatt = "javascript:showPath(" + myLocation.getLongitude() + ","
							+ myLocation.getLatitude() + "," + xDouble + "," + yDouble + ");";
					mapView.loadUrl(locatt);
				}
			}
		}
	}

	private void addMarker(PointD point) {
		mapView.loadUrl("javascript:mapNavigation.addMarker(" + point.x + ","
				+ point.y + ");");
	}

	private void removeMarker() {
		mapView.loadUrl("javascript:mapNavigation.removeMarker();");
	}

	/**
	 * The page calls these methods through the script bridge on a background thread, which is why
	 * most of them hop to the UI thread before touching views or loading URLs.
	 */
	class NativeCallBack {
		/** 页面准备完毕后初始化地图服务 */
		public void pageReady() {
			FrmMapSupMapOne_20150529.this.runOnUiThread(new Runnable() {
				public void run() {
			// The service URL is placed between single quotes without escaping, so it must not
			// contain a quote.
			mapView.loadUrl("javascript:init('"
					+ getCgtConfig().getMapServiceUrl() + "');");
				}
			});
		}

		/** 地图点击回调，不做处理 */
		public void clickPointOnMap(double x, double y) {
		}

		/** 地址获取完毕 */
		public void getAddressInfoComplete(String addressName) {
			// The page-resolved address name comes first, followed by the stored address field.
			getIntent().putExtra("MapReturn_Address", addressName + address);
			setResult(RESULT_OK, getIntent());
			finish();
		}

		/** 得到部件中OBJID、BGID字段 */
		public void getPartComplete(final String listJson) {
			FrmMapSupMapOne_20150529.this.runOnUiThread(new Runnable() {
				public void run() {
					adapter.clear();
					// A blank placeholder always fills row 0, so the adapter count exceeds 1 only
					// when at least one part was parsed.
					adapter.add(new DataSelectItemModel(null, "", ""));
					try {
						JSONArray alldata = new JSONArray(listJson);
						for (int recordindex = 0; recordindex < alldata
								.length(); recordindex++) {
							// Every key of a record is copied as a string. If parsing fails
							// midway, the rows already added stay in the list.
							Map<String, String> item = new HashMap<String, String>();
							JSONObject record = alldata.getJSONObject(recordindex);
							Iterator<String> it = record.keys();
							while (it.hasNext()) {
								String key = it.next();
								item.put(key, record.getString(key));
							}
							// The OBJNAME and BGID field names are passed along with each record.
							adapter.add(new DataSelectItemModel(item,
									fieldPartArray[3], fieldPartArray[2]));
						}
					} catch (JSONException e) {
						Log.w("GetPartFromMap", "取部件时转换部件JSON字符串出错");
					}
					spinPartSelect.setSelection(0);
					// The spinner is attached to selectPanel the first time parts arrive, and
					// later calls reuse it.
					if (spinPartSelect.getParent() != selectPanel) {
						selectPanel.addView(spinPartSelect);
					}
					if (adapter.getCount() > 1) {
						spinPartSelect.setVisibility(View.VISIBLE);
					} else {
						spinPartSelect.setVisibility(View.GONE);
					}
				}
			});
		}

		/** 得到网格字段 */
		public void getGridComplete(final String listJson, final String _address) {
			// Assigned on the calling thread right away, before the UI-thread block runs.
			address = _address;
			FrmMapSupMapOne_20150529.this.runOnUiThread(new Runnable() {
				public void run() {
					// The cache is replaced on every call, and only the first record of the array
					// is read. An empty array raises JSONException, which is logged and leaves the
					// cache empty.
					cachedPointData = new HashMap<String, String>();
					try {
						JSONArray alldata = new JSONArray(listJson);
						JSONObject record = alldata.getJSONObject(0);
						Iterator<String> it = record.keys();
						while (it.hasNext()) {
							String key = it.next();
							cachedPointData.put(key, record.getString(key));
						}
					} catch (JSONException e) {
						Log.w("GetGridFromMap", "取点时转换网格JSON字符串出错");
					}

					// While the confirm button is not attached to selectPanel, a grid result is
					// returned at once; toSelectEvent finishes the activity if the cache is
					// non-empty.
					if (btnEventConfirm.getParent() != selectPanel) {
						toSelectEvent(cachedPointData);
					}
					// The button is shown only when more than one key was cached.
					if (cachedPointData.size() > 1) {
						btnEventConfirm.setVisibility(View.VISIBLE);
					} else {
						btnEventConfirm.setVisibility(View.GONE);
					}

				}
			});
		}

		/** 地图加载完毕（部件、POI、网格） */
		public void mapLoadComplete() {
			FrmMapSupMapOne_20150529.this.runOnUiThread(new Runnable() {
				public void run() {
			isOpenMap = true;

			// Builds a JavaScript array of quoted field names, for example
			// javascript:gridFields=['BGID','COMMUNAME']. The names are inserted unescaped.
			StringBuilder js = new StringBuilder();
			// 部件数组
			int i = 0;
			js.append("javascript:partFields=[");
			for (String item : fieldPartArray) {
				if (i++ > 0)
					js.append(",");
				js.append("'");
				js.append(item);
				js.append("'");
			}
			js.append("]");
			mapView.loadUrl(js.toString());
			// Layer names come from the app configuration and must be set before the page queries
			// parts or grids.
			mapView.loadUrl("javascript:partLayerName='"
					+ getCgtConfig().getPartLayerIndex() + "';");

			// 网格数组
			js = new StringBuilder();
			i = 0;
			js.append("javascript:gridFields=[");
			for (String item : fieldGridArray) {
				if (i++ > 0)
					js.append(",");
				js.append("'");
				js.append(item);
				js.append("'");
			}
			js.append("]");
			mapView.loadUrl(js.toString());
			mapView.loadUrl("javascript:gridLayerName='"
					+ getCgtConfig().getGridLayerIndex() + "';");

			// In picking mode, the map first moves to the user's position, then the page is
			// switched to point or part selection.
			if (isGettingPointEnable) {
				setMyLocation();
				// 指定是点还是选图
				if (getLocationId == 11000) {
					mapView.loadUrl("javascript:mapNavigation.setState(state.point);");
				} else if (getLocationId == 11001) {
					mapView.loadUrl("javascript:mapNavigation.setState(state.part);");
				}
			}

			caseDoLocate();
				}
			});
		}
	}
}
