/*
 * Hosts an ArcGIS map with a tiled base layer and one graphics layer that marks the user's
 * position and a case position, and, when started with a pick request, lets the user tap to choose
 * either a part feature or a plain event point. Taps start a BaseThread worker that runs spatial
 * queries against layers of the configured map service and posts a Message to baseHandler;
 * handleMessage then builds a confirm/cancel callout. Confirming writes coordinates, grid, street,
 * class and address extras into this activity's own intent and returns it as the result. Map setup
 * waits for the INITIALIZED status, and selectedPoint, modules and thread are shared between the
 * UI callbacks and the workers.
 */
package com.fenbenix.cgt.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.android.runtime.ArcGISRuntime;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;
import com.esri.core.renderer.SimpleRenderer;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.tasks.SpatialRelationship;
import com.fenbenix.cgt.R;
import com.fenbenix.cgt.model.CaseModel;
import com.fenbenix.cgt.model.DictTypeModel;
import com.fenbenix.cgt.model.GraphicSelectItemModel;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.BaseThread;
import com.fenbenix.cgt.util.GeometryServiceUtil;
import com.fenbenix.cgt.util.GeometryUtils;
import com.fenbenix.cgt.util.GpsManager;
import com.fenbenix.cgt.util.HandlerStatus;
import com.fenbenix.cgt.util.MapUtil;
import com.fenbenix.cgt.util.Msg;
import com.fenbenix.cgt.util.NARouteUtil;
import com.fenbenix.cgt.util.StringUtils;
import com.fenbenix.cgt.util.config.CaseTypeConfigDB;
import com.fenbenix.cgt.view.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class FrmMapForArcGIS extends BaseActivity{
	/**
	 * 取点请求类型，-1表示不在地图上取点
	 */
	private int getLocationId = -1;
	//ArcGIS地图组件
	private MapView mapView = null;
	//标注图层，显示我的位置和案件位置
	private GraphicsLayer graphicsLayer;
	//初始地图范围，用于“查看全图”
	private Polygon initExtent;
	//保存图形id
	private SparseIntArray graphicIds = new SparseIntArray();
	/**
	 * Keys into graphicIds; the stored value is the id returned by addGraphic, so later calls move
	 * the existing marker with updateGraphic instead of adding a second one.
	 */
	private final int MyPositionIndex = 1;
	private final int CasePositionIndex = 2;
	//定义的按钮
	private ImageButton btnZoomIn, btnZoomOut, btnMyLocation, btnViewFull;
	//浮动按钮
	private Button btnEventConfirm;
	//下拉框
	private Spinner spinPartSelect;
	/**
	 * Feeds the spinner shown in the callout when a tap hits several parts; position 0 always
	 * holds an empty placeholder item.
	 */
	private ArrayAdapter<GraphicSelectItemModel> adapter;
	//部件查询字段
	public String[] fieldArrayPart = new String[] { "OBJECTID", "OBJCODE",
			"BGCODE" ,"OBJNAME", "DEPTCODE1", "DEPTCODE2", "DEPTCODE3", "OBJLOCATIO"};
	/**
	 * Grid query fields; index 1 (BGCODE) is the attribute handleMessage matches, comparing
	 * case-insensitively, to read the grid id.
	 */
	private String[] fieldArrayGrid = new String[] { "OBJECTID", "BGCODE"};
	/**
	 * Street query fields; index 0 is the name and index 1 the id, used both as keys into modules
	 * and as the returned extra names.
	 */
	private String[] fieldArrayJieDaoBan = new String[] { "STREETNAME", "STREETID"};
	/**
	 * Holds the street name and id from the latest queryModules call; it is cleared when that
	 * query finds nothing and left unchanged when it throws.
	 */
	private Map<String, String> modules = new HashMap<String, String>();
	//是否可以获取点
	private boolean isGettingPointEnable = false;
	/**
	 * Together with areaId these form an OBJCODE prefix filter, e.g. areaId "610602", big class
	 * "01" and small class "02" give OBJCODE LIKE '6106020102%'.
	 */
	private String partBigClass = "";
	private String partSmallClass = "";
	private String areaId = "610602";
	//选择的点
	private Point selectedPoint;
	private NARouteUtil naUtil;
	/**
	 * Most recent query worker; each query replaces it, and onCancelProgress interrupts whichever
	 * one is stored.
	 */
	private BaseThread thread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ArcGISRuntime.setClientId("");
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Binds the layout's buttons and title bar, and creates the confirm button and the part
	 * spinner in code because they are shown inside the map callout rather than in the layout.
	 */
	protected void setLayout() {
		initActivity();
		setContentView(R.layout.maparcgis);
		btnZoomIn = (ImageButton) findViewById(R.id.btnZoomIn);
		btnZoomOut = (ImageButton) findViewById(R.id.btnZoomOut);
		btnMyLocation = (ImageButton) findViewById(R.id.btnMyLocation);
		btnViewFull = (ImageButton) findViewById(R.id.btnViewFull);
		TitleBar titlebar = (TitleBar)findViewById(R.id.titlebar);		
		titlebar.setToHelpPanelId(R.id.layoutDtcxHelp);
		titlebar.setTitleText(R.string.module_map);
		mapView = (MapView) findViewById(R.id.viewMapPanel);
		btnEventConfirm = new Button(this);
		btnEventConfirm.setText("点击选择该点");
		//绑定
		spinPartSelect = new Spinner(this);
		spinPartSelect.setBackgroundResource(R.drawable.btn_item_selector);
		adapter = new ArrayAdapter<GraphicSelectItemModel>(this,android.R.layout.simple_spinner_item);
		spinPartSelect.setAdapter(adapter);
	}
	/* (non-Javadoc)
	 * @see com.fenbenix.cgt.activity.BaseActivity#doInit()
	 */
	protected void doInit() {
		// -1 means no picking; 11000 runs the event-point and grid flow and 11001 runs the part
		// lookup, as dispatched in initMapByParams and the tap listener.
		getLocationId = getIntent().getIntExtra("needGetLocation", -1);
		//获取部件传值
		partBigClass = getIntent().getStringExtra("partBigClass");
		partSmallClass = getIntent().getStringExtra("partSmallClass");
		//是否允许在地图上取点
		this.isGettingPointEnable = getLocationId != -1;
		// The same service URL is reused later with a layer index appended for every feature
		// query.
		ArcGISTiledMapServiceLayer baseLayer = new ArcGISTiledMapServiceLayer(ApplicationMain
				.getInstance().getCgtConfig().getMapServiceUrl());
		mapView.addLayer(baseLayer);
		graphicsLayer = new GraphicsLayer();
		// Graphics are added with a null symbol, so this renderer draws every marker, both the
		// user and the case, with the part_item picture.
		graphicsLayer.setRenderer(new SimpleRenderer(new PictureMarkerSymbol(
				this.getResources().getDrawable(R.drawable.part_item))));
		mapView.addLayer(graphicsLayer);
		mapView.postInvalidate();
	}	
	
	/* (non-Javadoc)
	 * @see com.fenbenix.cgt.activity.BaseActivity#addEventListener()
	 */
	protected void addEventListener() {
		btnZoomIn.setOnClickListener(onClickListener);
		btnZoomOut.setOnClickListener(onClickListener);
		btnMyLocation.setOnClickListener(onClickListener);
		btnViewFull.setOnClickListener(onClickListener);
		btnEventConfirm.setOnClickListener(onClickListener);
		spinPartSelect.setOnItemSelectedListener(onItemSelectedListener);
		mapView.setOnSingleTapListener(onSingleTapListener);
        mapView.setOnStatusChangedListener(onStatusChangedListener);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Hands the map's retained state to the framework so it survives a configuration change.
		return mapView.retainState();
	}
	
	/**
	 * Runs on the map's INITIALIZED status, so the extent recorded here for viewInitExtent is the
	 * service's initial extent. In pick mode it centres on a starting point and, for 11000,
	 * queries that point straight away; it then applies any case passed in.
	 */
	private void initMapByParams() {
		initExtent = mapView.getExtent();
		mapView.getCallout().setMaxWidth(getWindowManager()
				.getDefaultDisplay().getWidth());
		if (isGettingPointEnable) {
			Point nowPoint = null;
			Intent tent = this.getIntent();
			Location location = GpsManager.getGpsSingerton().getLocation();
			if (location != null){
				nowPoint = new Point(location.getLongitude(), location.getLatitude());
			}
			// A longitude extra overrides the GPS fix; the latitude extra is parsed together with
			// it.
			if (!StringUtils.isNullOrEmpty(tent.getStringExtra("longitude"))){
				double x = Double.parseDouble(tent.getStringExtra("longitude"));
				double y = Double.parseDouble(tent.getStringExtra("latitude"));
				nowPoint = new Point(x,y);
			}
			if(nowPoint != null){
				Envelope now = new Envelope(nowPoint, 0.0008, 0.0012);
				Graphic myPosition = new Graphic(nowPoint,null);
				// The first my-position marker is recorded here, so setMyLocation later updates it
				// instead of adding another.
				graphicIds.put(MyPositionIndex, graphicsLayer.addGraphic(myPosition));
				mapView.setScale(200);
				mapView.centerAt(nowPoint, true);
				mapView.postInvalidate();
				if (getLocationId == 11000) {
					selectedPoint = nowPoint;
					toSelectEvent(selectedPoint);
				}
			}
		}
		this.caseDoLocate();
	}
	
	/**
	 * Centres on a case only when the extras contain a CaseModel under SOURCECASEKEY.
	 */
	private void caseDoLocate() {
		Intent intent = this.getIntent();
		//获取定位传过来的参数
		if(intent != null){
			Bundle bundle = intent.getExtras();
			if(bundle != null && bundle.containsKey("SOURCECASEKEY")){
				CaseModel caseModel = (CaseModel) bundle.get("SOURCECASEKEY");
				this.changeMapCenter(caseModel);
			}
		}
	}

	private void changeMapCenter(CaseModel caseModel){
		this.changeMapCenter(caseModel,true);
	}

	/**
	 * Both coordinate strings must be non-empty or nothing happens. The case marker is added once
	 * and then moved, and the route helper gets the case point plus a second point offset by 0.001
	 * on each axis, e.g. (108.5, 34.2) and (108.499, 34.199).
	 */
	private void changeMapCenter(CaseModel caseModel,boolean needShowInMap){
		String x = caseModel.getCaseLongitude();
		String y = caseModel.getCaseLatitude();
		if(!StringUtils.isNullOrEmpty(x) && !StringUtils.isNullOrEmpty(y)){
			double xDouble = Double.parseDouble(x);
			double yDouble = Double.parseDouble(y);
			if(needShowInMap){
				Point casePoint =  new Point(xDouble,yDouble);;
				if(graphicIds.indexOfKey(CasePositionIndex) < 0){
					Graphic caseGraphic = new Graphic(casePoint,null);
					graphicIds.put(CasePositionIndex, graphicsLayer.addGraphic(caseGraphic));	
				}else{
					graphicsLayer.updateGraphic(graphicIds.get(CasePositionIndex),casePoint);
				}
				mapView.setScale(200);
				naUtil = new NARouteUtil(mapView, this, casePoint, new Point(casePoint.getX() - 0.001, casePoint.getY() - 0.001));
				
				mapView.centerAt(casePoint, true);
				mapView.postInvalidate();
			}
		}	
	}
	
	//设置我的位置
	private void setMyLocation() {
		// Does nothing until the map has loaded; with no GPS fix it only shows a message and
		// leaves the marker where it was.
		if (mapView.isLoaded()) {
			Location location = GpsManager.getGpsSingerton().getLocation();
			if (location != null){
				Point nowPoint = new Point(location.getLongitude(), 
						location.getLatitude());
				if(graphicIds.indexOfKey(MyPositionIndex) < 0){
					Graphic myPosition = new Graphic(nowPoint,null);
					graphicIds.put(MyPositionIndex, graphicsLayer.addGraphic(myPosition));
				}else{
					graphicsLayer.updateGraphic(graphicIds.get(MyPositionIndex), nowPoint);
				}
				mapView.setScale(200);
				mapView.centerAt(nowPoint, true);
				mapView.postInvalidate();
			}else{
				Msg.showInfo(this, "暂时无法获取到您的位置！");
			}
		}
	}

	//查看全图
	private void viewInitExtent() {
		// initExtent is only set once the map is initialized, so before that the button has no
		// effect.
		if (mapView.isLoaded() && initExtent != null){ 			
			mapView.setExtent(initExtent);
		}
	}
	
	/**
	 * The worker first fills modules with the street at queryPoint, then queries the grid layer.
	 * It posts MAP_QUERYEVENT with the graphics array and HANDLE_OK, HANDLE_FAIL when nothing
	 * intersects, or HANDLE_ERROR on any exception.
	 */
	private void toSelectEvent(final Point queryPoint){
		thread = new BaseThread(baseHandler) {
			public void runThread() {
				Message msg = thread.obtainMessage();
				if (msg != null) {
					msg.what = HandlerStatus.MAP_QUERYEVENT;
					String mapServiceUrl;
					try {
						mapServiceUrl = getCgtConfig().getMapServiceUrl();
						// Ensures exactly one separator before the layer index, e.g.
						// ".../MapServer" with index "3" becomes ".../MapServer/3".
						if(!mapServiceUrl.endsWith("/")){
							mapServiceUrl += "/";
						}
			    		String queryLayerUrl = mapServiceUrl + getCgtConfig().getGridLayerIndex();
			    		FeatureSet results;
			    		//查询当前的街道
			    		queryModules(queryPoint);
			    		//查询当前的网格
			    		results = MapUtil.executeQueryByGeometry(queryLayerUrl, queryPoint, 
			    				null, false, fieldArrayGrid, SpatialRelationship.INTERSECTS, 
			    				mapView.getSpatialReference());
			    		if (results != null && results.getGraphics() != null && results.getGraphics().length > 0){
			    			msg.obj = results.getGraphics();
							msg.arg1 = HandlerStatus.HANDLE_OK;
			    		}else{
			    			msg.arg1 = HandlerStatus.HANDLE_FAIL;
			    		}
			    	}catch (Exception e) {
						msg.arg1 = HandlerStatus.HANDLE_ERROR;
			    	}
					thread.sendMessage(msg);
				}
			}
		};
		// The progress dialog is shown before the worker starts, so cancelling it can reach the
		// stored thread through onCancelProgress.
		showProgress("获取事件点中。。。", "地图取点");
		thread.start();
	}
	
	/**
	 * Runs synchronously and is called from the worker and again from the confirm handlers, so
	 * modules reflects the most recently queried point.
	 */
	private void queryModules(Point queryPoint){
		String mapServiceUrl = getCgtConfig().getMapServiceUrl();
		if(!mapServiceUrl.endsWith("/")){
			mapServiceUrl += "/";
		}
		String queryLayerUrl = mapServiceUrl + getCgtConfig().getStreetLayerIndex();
		FeatureSet results;
		try {
			results = MapUtil.executeQueryByGeometry(queryLayerUrl, queryPoint, 
					null, false, fieldArrayJieDaoBan, SpatialRelationship.INTERSECTS,mapView.getSpatialReference());
			if (results != null && results.getGraphics() != null && results.getGraphics().length > 0){
    			// When several street polygons intersect, only the first returned feature is used.
    			Map<String, Object> map = results.getGraphics()[0].getAttributes();
    			modules.put(fieldArrayJieDaoBan[0], map.get(fieldArrayJieDaoBan[0]).toString());
    			modules.put(fieldArrayJieDaoBan[1], map.get(fieldArrayJieDaoBan[1]).toString());
    		}else{
    			modules.clear();
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void handleMessage(Message msg) {
		// A single part skips the chooser and goes straight to confirmation. Several parts fill
		// the spinner, which is shown in a callout at selectedPoint.
		if(msg.what == HandlerStatus.MAP_QUERYPART){
			mapView.getCallout().hide();
			if(msg.arg1 == HandlerStatus.HANDLE_OK){
				Graphic[] results = (Graphic[])msg.obj;
				if (results.length == 1) {
					toSelectGraphic(results[0]);
					closeProgress();
					return;
				}
				this.adapter.clear();
				// The blank first entry means setSelection(0) picks nothing, because
				// onItemSelected ignores position 0.
				this.adapter.add(new GraphicSelectItemModel(null, "", ""));
				for (Graphic graphic : results) {
					adapter.add(new GraphicSelectItemModel(graphic,fieldArrayPart[1],fieldArrayPart[3]));
				}
				this.spinPartSelect.setSelection(0);
				mapView.getCallout().show(selectedPoint, spinPartSelect);
			}else if(msg.arg1 == HandlerStatus.HANDLE_FAIL){
				Msg.showInfo(this, "未获取到部件！");
			}else{
				Msg.showInfo(this, "获取部件出错！");
			}
			closeProgress();
		}else if(msg.what == HandlerStatus.MAP_QUERYEVENT){
			// The progress dialog is closed before the result is inspected, so it also closes on
			// failure and error.
			closeProgress();
			String gridId = "";
			if(msg.arg1 == HandlerStatus.HANDLE_OK){
				Map<String, Object> attributes = ((Graphic[])msg.obj)[0].getAttributes();
				Iterator<Entry<String, Object>> entries = attributes.entrySet().iterator();
				Entry<String, Object> entryObject ;
				String key = null;
				while(entries.hasNext()){
					entryObject = entries.next();
					// Attribute keys are upper-cased so a service returning "bgcode" still matches
					// BGCODE; if no key matches, the grid id stays empty and is shown as "空".
					key  = entryObject.getKey().toUpperCase();
					if(fieldArrayGrid[1].equals(key)){
						gridId = entryObject.getValue().toString();
						break;
					}
				}
			}
			String messageInfo = new StringBuilder("事件选择\n网格编号：").append(StringUtils.isNullOrEmpty(gridId)?"空":gridId).append("\n确认选择？").toString();
			// Final copy so the click listener below can capture the grid id.
			final String gridCode = gridId;
			LinearLayout parent = new LinearLayout(FrmMapForArcGIS.this);
			parent.setOrientation(LinearLayout.VERTICAL);
			TextView tv = new TextView(FrmMapForArcGIS.this);
			tv.setText(messageInfo.toString());
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(15f);
			parent.addView(tv);
			LinearLayout outLayout = new LinearLayout(FrmMapForArcGIS.this);
			parent.addView(outLayout);
			outLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			Button ok = new Button(FrmMapForArcGIS.this);
			// Ids 1 and 2 let one shared listener tell the buttons apart; any id other than 1 is
			// treated as cancel.
			ok.setId(1);
			ok.setMaxHeight(20);
			ok.setHeight(30);
			ok.setWidth(100);
			ok.setText("确认");
			
			Button ca = new Button(FrmMapForArcGIS.this);
			ca.setId(2);
			ca.setMaxHeight(20);
			ca.setText("取消");
			ca.setHeight(30);
			ca.setWidth(100);
			outLayout.addView(ok);
			outLayout.addView(ca);
			
			OnClickListener click = new OnClickListener() {
				// The street is queried again at confirm time so the returned STREETNAME and
				// STREETID match selectedPoint. The address joins street name, community, road and
				// point of interest with spaces; the part id is returned empty in this flow.
				public void onClick(View v) {
					if (v.getId() == 1) {
						getIntent().putExtra("MapReturn_X", selectedPoint.getX());
						getIntent().putExtra("MapReturn_Y", selectedPoint.getY());
						getIntent().putExtra("MapReturn_PartId", "");
						getIntent().putExtra("MapReturn_GridId", gridCode);
						//取得街道的ID和名称
						queryModules(selectedPoint);
						//传递modules中的STREETNAME和STREETID
						getIntent().putExtra("STREETNAME", modules.get(fieldArrayJieDaoBan[0]));
						getIntent().putExtra("STREETID", modules.get(fieldArrayJieDaoBan[1]));
						//获取所在的兴趣点、社区、道路
						GeometryServiceUtil gsu = new GeometryServiceUtil(mapView, FrmMapForArcGIS.this,selectedPoint,getCgtConfig());
						// The same 0.0004 value is passed to both the point-of-interest and the
						// road lookups.
						String way = gsu.queryXingQuDian(selectedPoint, 0.0004f);
						String daoLu = gsu.queryDaoLu(selectedPoint, 0.0004f);
						String sheQu = gsu.querySheQu(selectedPoint);
						//"STREETNAME",↓
						String address = new StringBuilder(String.valueOf(modules.get(fieldArrayJieDaoBan[0]))).append(" ")
								//↓社区
								.append(sheQu).append(" ")
								//↓道路
								.append(daoLu).append(" ")
								//兴趣点
								.append(way).toString();
						getIntent().putExtra("MapReturn_Address",address);
						setResult(Activity.RESULT_OK, getIntent());
						finish();
					} else {
						mapView.getCallout().hide();
						mapView.postInvalidate();
					}
				}
			};
			ok.setOnClickListener(click);
			ca.setOnClickListener(click);
			// The callout is capped at 300 by 400 before it is shown, and the map is recentred on
			// the chosen point at scale 200.
			mapView.getCallout().setMaxHeight(300);
			mapView.getCallout().setMaxWidth(400);
			mapView.getCallout().show(selectedPoint, parent);
			mapView.setScale(200);
			mapView.centerAt(selectedPoint, true);
			mapView.postInvalidate();
		}
		
	}

	@Override
	protected void onCancelProgress(DialogInterface dialog) {
		// Interrupts only the last started worker; an earlier worker replaced by a newer one is
		// not reached.
		if (thread != null) {
			thread.interrupt();
		}
	}
	/**
	 * One listener for all map buttons, dispatching on view identity.
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		public void onClick(View view) {
			if(view == btnZoomIn){
				mapView.zoomin();
			}else if(view == btnZoomOut){
				mapView.zoomout();
			}else if(view == btnMyLocation){
				setMyLocation();
			}else if(view == btnEventConfirm){
				// Reruns the event query at the point chosen by the most recent tap.
				toSelectEvent(selectedPoint);
			}else if(view == btnViewFull){	
				viewInitExtent();
			}
		}
	};
	
	/*
	 * 点击地图处理
	 */
	private OnSingleTapListener onSingleTapListener = new OnSingleTapListener() {
		private static final long serialVersionUID = 1L;
		
		// x and y are screen pixels. 11001 searches parts around the tap, 11000 converts the tap
		// to a map point and queries it, and any other id is ignored.
		public void onSingleTap(float x, float y) {	
			//未开启取点时不处理
			if(isGettingPointEnable){
				if(getLocationId == 11001){
					getPartByXY(x, y);
				}else if(getLocationId == 11000){
					selectedPoint = mapView.toMapPoint( x, y);
					toSelectEvent(selectedPoint);
				}
			}
		}
	};
	/*
	 * 点击部件下拉框处理
	 */
	private OnItemSelectedListener onItemSelectedListener = new OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			if (parent == spinPartSelect) {
				// Position 0 is the placeholder, so only real parts open the confirmation.
				if (position > 0){
					GraphicSelectItemModel item = (GraphicSelectItemModel) spinPartSelect.getSelectedItem();
					toSelectGraphic(item.getGraphic());
				}
			}
		}

		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	};
	
	/**
	 * Rejects a graphic with no geometry or no attributes. The two-character class codes come from
	 * OBJCODE characters 6–8 and 8–10, the same layout used by the where filter, e.g.
	 * "6106020102…" gives big class "01" and small class "02". Unknown classes are shown as
	 * blanks.
	 */
	protected void toSelectGraphic(Graphic buttonGraphic){
		if (buttonGraphic == null || buttonGraphic.getGeometry() == null 
				|| buttonGraphic.getAttributes().size() <= 0){
			Msg.showInfo(this, "对不起，未找到选择的部件！");
			return;
		}
		StringBuilder messageBuilder = new StringBuilder("已选择部件");
		final String partNum =  (String) buttonGraphic.getAttributeValue(fieldArrayPart[1]);
		final String partGrid = (String) buttonGraphic.getAttributeValue(fieldArrayPart[2]);
		String lClassCode = partNum.substring(6, 8);
		String sClassCode = partNum.substring(8, 10);	
		final DictTypeModel lClass = CaseTypeConfigDB.getInstance().getLClassByCode(lClassCode);
		final DictTypeModel sClass = CaseTypeConfigDB.getInstance().getSClassByCode(lClassCode, sClassCode);
		messageBuilder.append("\n大类:");
		messageBuilder.append(lClass == null ? "" : lClass.getName());
		messageBuilder.append("\n小类:");
		messageBuilder.append(sClass == null ? "" : sClass.getName());
		messageBuilder.append("\n编号:");
		messageBuilder.append(partNum);
		messageBuilder.append("\n网格:");		
		messageBuilder.append(partGrid);
		messageBuilder.append("\n确认选择？");
		
		LinearLayout parent = new LinearLayout(this);
		parent.setOrientation(LinearLayout.VERTICAL);
		TextView tv = new TextView(this);
		tv.setText(messageBuilder.toString());
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(15f);
		parent.addView(tv);
		LinearLayout outLayout = new LinearLayout(this);
		parent.addView(outLayout);
		outLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		Button ok = new Button(this);
		ok.setId(1);
		ok.setMaxHeight(20);
		ok.setHeight(30);
		ok.setWidth(100);
		ok.setText("确认");
		
		Button ca = new Button(this);
		ca.setId(2);
		ca.setMaxHeight(20);
		ca.setText("取消");
		ca.setHeight(30);
		ca.setWidth(100);
		outLayout.addView(ok);
		outLayout.addView(ca);
		
		OnClickListener click = new OnClickListener() {
			public void onClick(View v) {
				// The returned coordinates are the point getShortPoint derives from the part
				// geometry and the tapped point, not the tap itself. The department codes come
				// from DEPTCODE1 to DEPTCODE3, and the address ends with the part's OBJLOCATIO.
				if (v.getId() == 1) {
					Point p = GeometryUtils.getShortPoint(buttonGraphic.getGeometry(),
							selectedPoint);
					getIntent().putExtra("MapReturn_X", p.getX());
					getIntent().putExtra("MapReturn_Y", p.getY());
					getIntent().putExtra("MapReturn_PartId", partNum);
					getIntent().putExtra("MapReturn_LClass", lClass == null ? "" : lClass.getId());
					getIntent().putExtra("MapReturn_SClass", sClass == null ? "" : sClass.getId());
					getIntent().putExtra("MapReturn_GridId", partGrid);
					getIntent().putExtra("MapReturn_Dept1", (String) buttonGraphic.getAttributeValue(fieldArrayPart[4]));
					getIntent().putExtra("MapReturn_Dept2", (String) buttonGraphic.getAttributeValue(fieldArrayPart[5]));
					getIntent().putExtra("MapReturn_Dept3", (String) buttonGraphic.getAttributeValue(fieldArrayPart[6]));
					//地址名称、编号的获取
					//获取街道的ID和名称
					queryModules(p);
					getIntent().putExtra("STREETNAME", modules.get(fieldArrayJieDaoBan[0]));
					getIntent().putExtra("STREETID", modules.get(fieldArrayJieDaoBan[1]));
					//获取道路、社区
					GeometryServiceUtil gsu = new GeometryServiceUtil(mapView, FrmMapForArcGIS.this,p,getCgtConfig());
					String daoLu = gsu.queryDaoLu(p, 0.0004f);
					String sheQu = gsu.querySheQu(p);
					//"STREETNAME",↓
					String address = new StringBuilder(String.valueOf(modules.get(fieldArrayJieDaoBan[0]))).append(" ")
									 //↓社区
									 .append(sheQu).append(" ")
									 //↓道路
									 .append(daoLu).append(" ")
									 //↓部件地址
									 .append((String) buttonGraphic.getAttributeValue(fieldArrayPart[7])).toString();
					getIntent().putExtra("MapReturn_Address",address);
					setResult(Activity.RESULT_OK, getIntent());
					finish();
				} else {
					mapView.getCallout().hide();
					mapView.postInvalidate();
				}
			}
		};
		ok.setOnClickListener(click);
		ca.setOnClickListener(click);
		// The callout is anchored at the same derived point that confirming returns.
		Point p = GeometryUtils.getShortPoint(buttonGraphic.getGeometry(),
				selectedPoint);
		mapView.getCallout().setMaxHeight(300);
		mapView.getCallout().setMaxWidth(400);
		mapView.getCallout().show(p, parent);
		mapView.setScale(200);
		mapView.centerAt(p, true);
		mapView.postInvalidate();
	}
	private OnStatusChangedListener onStatusChangedListener = new OnStatusChangedListener() {
		private static final long serialVersionUID = 1L;

		public void onStatusChanged(Object source, STATUS status) {
			// Map-dependent setup waits for this status because initMapByParams needs an
			// initialized extent and spatial reference.
			if (status == STATUS.INITIALIZED) {
				initMapByParams();
			}
		}
	};
	/**
	 * 通过坐标查询部件
	 * @param x
	 * @param y
	 */
	private void getPartByXY(final float x, final float y) {
		// The worker searches a 30-pixel square around the tap, e.g. a tap at (200, 300) uses the
		// screen corners (185, 285) and (215, 315) converted to map points. Results from every
		// configured part layer are merged in layer order.
		thread = new BaseThread(baseHandler) {		
			public void runThread() {
				Message msg = thread.obtainMessage();
				if (msg != null) {
					msg.what = HandlerStatus.MAP_QUERYPART;
					try {						
			    		String mapServiceUrl = getCgtConfig().getMapServiceUrl();
						String queryLayerUrl; 
			    		if(!mapServiceUrl.endsWith("/")){
			    			queryLayerUrl = mapServiceUrl + "/";
			    		}else{
			    			queryLayerUrl = mapServiceUrl;
			    		}
			    		//设置查询的实体要素对象
			    		selectedPoint = mapView.toMapPoint( x, y);
			    		Point pointMin = mapView.toMapPoint(x - 15, y - 15);
			    		Point pointMax = mapView.toMapPoint(x + 15, y + 15);
			    		Envelope buffer = new Envelope(pointMin.getX(), pointMin.getY(),
			    				pointMax.getX(), pointMax.getY());
				    		FeatureSet results;
				    		String where = null;
				    		if (partBigClass != null && !"".equals(partBigClass) 
				    				&& partSmallClass != null && !"".equals(partSmallClass)){
				    			where = " OBJCODE LIKE '" + areaId + partBigClass + partSmallClass + "%'";
				    		}
				    		// The part layer indexes come comma-separated from config, e.g.
				    		// "1,2,5" runs three queries against .../1, .../2 and .../5.
				    		String[] ids = getCgtConfig().getPartLayerIndex().split(",");
				    		List<Graphic> graphics = new ArrayList<Graphic>();
				    		//在各部件图层中查询缓冲范围内的部件
				    		for (int i = 0; i < ids.length; i++) {
				    			results = MapUtil.executeQueryByGeometry(queryLayerUrl + ids[i], buffer, 
					    				where, true, fieldArrayPart, SpatialRelationship.INTERSECTS, 
					    				mapView.getSpatialReference());
				    			for (Graphic g : results.getGraphics()) {
				    			 	graphics.add(g);
				    			}
				    		}
				    		if (graphics.size() != 0){
				    			// Copied into an array because handleMessage casts msg.obj to
				    			// Graphic[].
				    			Graphic[] gs = new Graphic[graphics.size()];
				    			for (int j = 0; j < graphics.size(); j++) {
				    				gs[j] = graphics.get(j);
				    			}
				    			msg.obj = gs;
								msg.arg1 = HandlerStatus.HANDLE_OK;
				    		}else{
				    			msg.arg1 = HandlerStatus.HANDLE_FAIL;
				    		}
			    		
			    	} catch (Exception e) {
			    		// String.valueOf guards against a null exception message when logging.
			    		Log.e("获取部件错误", String.valueOf(e.getMessage()));
						msg.arg1 = HandlerStatus.HANDLE_ERROR;
					}
					thread.sendMessage(msg);
				}
			}
		};
		showProgress("获取部件中。。。", "地图取点");
		thread.start();
	}
	
}
