/*
 * Lets a caller pick either a city part or an event point on an ArcGIS map and returns the choice
 * through the result intent. The "needGetLocation" extra chooses the mode. In part mode a tap
 * starts a background query of the part layer. In event mode a tap moves a confirm button callout.
 * Worker threads post Messages to baseHandler, and handleMessage turns them into a spinner of
 * found parts or a grid confirmation dialog. Street name and ID are fetched into the shared
 * modules map by queryModules, run inside the same worker, before either result is built. Once the
 * map reports INITIALIZED, initMapByParams zooms to the GPS position and centres on any case
 * passed in.
 */
package com.fenbenix.cgt.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.event.OnStatusChangedListener;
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
import com.fenbenix.cgt.util.GpsManager;
import com.fenbenix.cgt.util.HandlerStatus;
import com.fenbenix.cgt.util.MapUtil;
import com.fenbenix.cgt.util.Msg;
import com.fenbenix.cgt.util.MsgCallback;
import com.fenbenix.cgt.util.StringUtils;
import com.fenbenix.cgt.util.config.CaseTypeConfigDB;
import com.fenbenix.cgt.view.TitleBar;

import java.util.HashMap;
import java.util.Map;

/**
 * 地图功能：
 * <br></br>1.取点时地图初始范围定位到用户当前位置
 * <br></br>2.放大缩小
 * <br></br>3.选择点显示部件
 * <br></br>4.返回初始范围
 * <br></br>5.定位到自己的位置
 * <br></br>6.选择事件点
 */
public class FrmMap extends BaseActivity{

	private MapView mapView;
	private ImageButton btnZoomIn;
	private ImageButton btnZoomOut;
	private ImageButton btnMyLocation;
	private ImageButton btnViewFull;
	private Button btnEventConfirm;
	private Spinner spinPartSelect;
	/**
	 * Holds the parts shown in the callout spinner; entry 0 is always a blank placeholder, so
	 * position 0 means nothing is chosen.
	 */
	private ArrayAdapter<GraphicSelectItemModel> adapter;//spinner所需的适配器
	/**
	 * 表示要取的位置目标，11001表示获取部件位置，11000表示获取事件位置，-1表示不要获取
	 */
	private int getLocationId=-1;
	
	/** 
     * 向图层上添加图像的类 
     */ 
    private GraphicsLayer graphicsLayer;
    /**
     * 各种图像的ID，主要是我的位置
     */
    private SparseIntArray graphicIds=new SparseIntArray();
    /**
     * Keys into graphicIds; each key maps to the ID returned by graphicsLayer.addGraphic, so a
     * later call moves the existing marker instead of adding another one.
     */
    private final int MyPositionIndex=1;//我的位置
    private final int CasePositionIndex=2;//案件标记点
    
    /**
     * Holds the most recent query worker, shared by toSelectEvent and getPartByXY; runThread reads
     * this field, and onCancelProgress interrupts whatever it currently points to.
     */
    private BaseThread thread;
    /**
     * Captured when the map initializes, before any GPS zoom, so the full-view button returns to
     * the service's own starting extent.
     */
    private Polygon initExtent;
    /**
     * Written by an event-mode tap, by the GPS preselection in initMapByParams, or on the worker
     * thread in part mode; it serves as the callout anchor and supplies the returned event
     * coordinates.
     */
    private Point selectedPoint;//当前选择的点
    
    /**
     * Order matters: index 1 is the part code, 2 the grid, 3 the name, and 4 to 6 the three
     * departments; other code reads these by index.
     */
    private String[] fieldArrayPart=new String[]{"OBJECTID","OBJCODE","BGCODE","OBJNAME","DEPTCODE1","DEPTCODE2","DEPTCODE3"};//部件属性
    private String[] fieldArrayGrid=new String[]{"OBJECTID","BGCODE"};//网格属性
    private String[] fieldArrayJieDaoBan=new String[]{"STREETNAME","STREETID"};//街道办
    /**
     * Filled by queryModules under the keys STREETNAME and STREETID and read when the result
     * intent is built.
     */
    private Map<String,String> modules=new HashMap<String,String>();//存储查询后的地理要素信息
    /**
     * 是否允许在地图上取点
     */
    private boolean isGettingPointEnable = false;
    /**
     * The single click listener tells buttons apart by identity; btnEventConfirm is not in the
     * layout but is shown inside the map callout.
     */
    @Override
	protected void addEventListener() {
		btnZoomIn.setOnClickListener(onClickListener);
		btnZoomOut.setOnClickListener(onClickListener);
		btnMyLocation.setOnClickListener(onClickListener);
		btnViewFull.setOnClickListener(onClickListener);
		btnEventConfirm.setOnClickListener(onClickListener);
		spinPartSelect.setOnItemSelectedListener(onItemSelectedListener);
		this.mapView.setOnSingleTapListener(onSingleTapListener);
		this.mapView.setOnStatusChangedListener(onStatusChangedListener);
	}
    /**
     * Runs on a worker thread. The trailing slash makes the URL the base service plus "/" plus the
     * street layer index, and only the first intersecting feature is used.
     */
    private void queryModules(Point point){
    	String mapServiceUrl=getCgtConfig().getMapServiceUrl();
    	if(!mapServiceUrl.endsWith("/")){
    		mapServiceUrl+="/";
    	}
    	String queryLayerUrl=mapServiceUrl+getCgtConfig().getStreetLayerIndex();
    	FeatureSet results;
		try {
			results = MapUtil.executeQueryByGeometry(queryLayerUrl, point, null, false, fieldArrayJieDaoBan, SpatialRelationship.INTERSECTS, this.mapView.getSpatialReference());
			if(results!=null&&results.getGraphics()!=null&&results.getGraphics().length>0){
				Graphic g=results.getGraphics()[0];
    			Map<String,Object> map=g.getAttributes();
    			modules.put(fieldArrayJieDaoBan[0], map.get(fieldArrayJieDaoBan[0]).toString());
	        	modules.put(fieldArrayJieDaoBan[1],map.get(fieldArrayJieDaoBan[1]).toString());
			}else{
				// With no street found, the map is cleared so the street of an earlier tap is not
				// returned for this point; if the query throws, the earlier values stay.
				modules.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	/**
	 * Runs on the handler thread after a worker posts its result; what selects the query kind and
	 * arg1 holds OK, FAIL or another status.
	 */
	@Override
	protected void handleMessage(Message msg) {
		if(msg.what==HandlerStatus.MAP_QUERYPART){
			// Hides the old callout so a stale spinner is not left on screen while the new results
			// or messages appear.
			this.mapView.getCallout().hide();
			if(msg.arg1==HandlerStatus.HANDLE_OK){
				Graphic[] results=(Graphic[])msg.obj;
				adapter.clear();
				// Adds the blank placeholder first, then one item per part labelled with its code
				// and name fields.
				adapter.add(new GraphicSelectItemModel(null,"",""));
				for(Graphic graphic:results){
					adapter.add(new GraphicSelectItemModel(graphic,fieldArrayPart[1],fieldArrayPart[3]));
				}
				// Leaves the placeholder selected, so a selection event fired here hits position 0
				// and is ignored by onItemSelected.
				spinPartSelect.setSelection(0);
				this.mapView.getCallout().show(selectedPoint,spinPartSelect);
			}else if(msg.arg1==HandlerStatus.HANDLE_FAIL){
				Msg.showInfo(this, "未获取到部件！");
			}else{
				Msg.showInfo(this, "获取部件出错！");
			}
			closeProgress();
		}else if(msg.what==HandlerStatus.MAP_QUERYEVENT){
			// Closes the progress dialog first, because a confirm dialog follows in every outcome
			// of the event query.
			closeProgress();
			String gridId="";
			if(msg.arg1==HandlerStatus.HANDLE_OK){
				Graphic[] results=(Graphic[])msg.obj;
				// Reads only the first grid feature; keys are upper-cased, so an attribute such as
				// "bgcode" still matches BGCODE.
				for(Map.Entry<String,Object> item:results[0].getAttributes().entrySet()){
					String key=item.getKey().toUpperCase();
					if(fieldArrayGrid[1].equals(key)){
						gridId=item.getValue().toString();
						break;
					}
				}
			}
			// A failed or erroneous grid query still reaches this dialog with an empty grid, and
			// the user may confirm the point anyway.
			String messageInfo="该事件点所在网格为"+(StringUtils.isNullOrEmpty(gridId)?"空":gridId)+"\n确认选择？";
			final String gridCode=gridId;
			Msg.confirm(this, messageInfo, "事件点选择", new MsgCallback() {
				@Override
				public void callBack(Boolean result) {
					if (result == null || !result)
						return;
					// Results go into the launching intent and are returned with RESULT_OK; an
					// empty part ID marks the choice as an event point rather than a part.
					FrmMap.this.getIntent().putExtra("MapReturn_X",selectedPoint.getX());
					FrmMap.this.getIntent().putExtra("MapReturn_Y",selectedPoint.getY());
					FrmMap.this.getIntent().putExtra("MapReturn_PartId","");
					FrmMap.this.getIntent().putExtra("MapReturn_GridId",gridCode);
					/* 街道已在取点线程中查询 */
					FrmMap.this.getIntent().putExtra("STREETNAME",modules.get(fieldArrayJieDaoBan[0]));
					FrmMap.this.getIntent().putExtra("STREETID",modules.get(fieldArrayJieDaoBan[1]));
					FrmMap.this.setResult(Activity.RESULT_OK, FrmMap.this.getIntent());
					FrmMap.this.finish();
				}
			});
		}
	}

	/**
	 * 点击获取位置事件时，按下返回键，取消线程
	 */
	@Override
	protected void onCancelProgress(DialogInterface dialog) {
		if(thread!=null){
			thread.interrupt();
		}
	}

	/**
	 * The confirm button and the spinner are built in code rather than from the layout, since they
	 * are only ever shown inside the map callout.
	 */
	@Override
	protected void setLayout() {
		this.initActivity();
		setContentView(R.layout.map);
		btnZoomIn=(ImageButton)super.findViewById(R.id.btnZoomIn);
		btnZoomOut=(ImageButton)super.findViewById(R.id.btnZoomOut);
		btnMyLocation=(ImageButton)super.findViewById(R.id.btnMyLocation);
		btnViewFull=(ImageButton)super.findViewById(R.id.btnViewFull);
		TitleBar titlebar=(TitleBar)super.findViewById(R.id.titlebar);
		titlebar.setToHelpPanelId(R.id.layoutDtcxHelp);
		titlebar.setTitleText(R.string.module_map);
		mapView=(MapView)super.findViewById(R.id.viewMapPanel);
		
		btnEventConfirm=new Button(this);
		btnEventConfirm.setText("点击选择该点");
		
		spinPartSelect=new Spinner(this);
		spinPartSelect.setBackgroundResource(R.drawable.btn_item_selector);
		// simple_spinner_item shows each item's toString() as its label.
		adapter=new ArrayAdapter<GraphicSelectItemModel>(
				this, android.R.layout.simple_spinner_item);
		spinPartSelect.setAdapter(adapter);
	}

	/**
	 * An absent extra gives -1, which disables map taps entirely. Every graphic added later has a
	 * null symbol and is drawn with the single picture marker set on the layer renderer.
	 */
	@Override
	protected void doInit() {
		getLocationId=this.getIntent().getIntExtra("needGetLocation", -1);
		this.isGettingPointEnable = getLocationId != -1;
		ArcGISTiledMapServiceLayer baseLayer=new ArcGISTiledMapServiceLayer(ApplicationMain.getInstance().getCgtConfig().getMapServiceUrl());
		this.mapView.addLayer(baseLayer);
		graphicsLayer = new GraphicsLayer();
		graphicsLayer.setRenderer(new SimpleRenderer(
				new PictureMarkerSymbol(this.getResources().getDrawable(R.drawable.part_item))));
		this.mapView.addLayer(graphicsLayer);
		this.mapView.postInvalidate();
	}
	
    /**
     * Hands the map state to the system so it can be kept across a configuration change.
     */
    @Override
    public Object onRetainNonConfigurationInstance () {
        return this.mapView.retainState();
    }
    
	/**
	 * mapview初始化完成后要处理的内容
	 */ 
	private void initMapByParams(){
		initExtent=this.mapView.getExtent();
		// Lets the callout use the full screen width so the spinner of part names is not cut off.
		this.mapView.getCallout().setMaxWidth(getWindowManager().getDefaultDisplay().getWidth());
		if(isGettingPointEnable){
			Location location=GpsManager.getGpsSingerton().getLocation();
			if(location!=null){
				Point nowPoint=new Point(location.getLongitude(), location.getLatitude());
				if (nowPoint != null) {
					// Builds an envelope centred on the position, 0.0008 wide and 0.0012 high, in
					// the same units as the longitude and latitude.
					Envelope extent=new Envelope(nowPoint,0.0008d,0.0012d);
					this.mapView.setExtent(extent);
					this.mapView.centerAt(nowPoint, true);
					this.mapView.postInvalidate();
					// In event mode the current position is preselected and the confirm button is
					// shown without needing a tap.
					if(getLocationId==11000){
						selectedPoint=nowPoint;
						this.mapView.getCallout().show(selectedPoint,btnEventConfirm);
					}
				}
			}
		}
		// Runs after the GPS zoom, so when a case is passed in, the map ends up centred on the
		// case.
		caseDoLocate();
	}
	
	/**
	 * 定位到传入的案件
	 */
	private void caseDoLocate() {
		// Looks for a CaseModel stored under the "SOURCECASEKEY" extra; if it is absent, nothing
		// changes.
		Intent intent = this.getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				if (bundle.containsKey("SOURCECASEKEY")) {
					CaseModel caseModel = (CaseModel) bundle
							.get("SOURCECASEKEY");
					changeMapCenter(caseModel);
				}
			}
		}
	}
	
	private void changeMapCenter(CaseModel caseModel) {
		changeMapCenter(caseModel, true);
	}

	private void changeMapCenter(CaseModel caseModel, boolean needShowInMap) {
		String x = caseModel.getCaseLongitude();
		String y = caseModel.getCaseLatitude();
		// A case without both coordinates leaves the map unchanged; a non-numeric string makes
		// parseDouble throw NumberFormatException.
		if (StringUtils.isNullOrEmpty(x) || StringUtils.isNullOrEmpty(y)) {
			return;
		}
		double xDouble = Double.parseDouble(x);
		double yDouble = Double.parseDouble(y);
		if (needShowInMap) {
			Point myPoint = new Point(xDouble, yDouble);
			// The first call adds the case marker and records its ID; later calls move that same
			// marker.
			if (graphicIds.indexOfKey(CasePositionIndex) < 0) {
				Graphic myPositionGraphic = new Graphic(myPoint, null);
				graphicIds.put(CasePositionIndex,
						graphicsLayer.addGraphic(myPositionGraphic));
			} else {
				graphicsLayer.updateGraphic(graphicIds.get(CasePositionIndex),
						myPoint);
			}
			this.mapView.centerAt(myPoint, true);
			this.mapView.postInvalidate();
		}
	}

	/**
	 * Does nothing until the map has loaded. It uses the same add-or-update pattern as the case
	 * marker, under MyPositionIndex.
	 */
	private void setMyLocation() {
		if(this.mapView.isLoaded()){
			Location location=GpsManager.getGpsSingerton().getLocation();
			if(location!=null){
				Point nowPoint=new Point(location.getLongitude(), location.getLatitude());
				if(graphicIds.indexOfKey(MyPositionIndex)<0){
					Graphic myPositionGraphic = new Graphic(nowPoint, null);
					graphicIds.put(MyPositionIndex, graphicsLayer.addGraphic(myPositionGraphic));
				}else{
					graphicsLayer.updateGraphic(graphicIds.get(MyPositionIndex), nowPoint);
				}
				this.mapView.centerAt(nowPoint, true);
				this.mapView.postInvalidate();
			}else{
				Msg.showInfo(this, "暂时无法获取到您的位置！");
			}
		}
	}
	
	private void viewInitExtent(){
		// Both checks are needed, because initExtent stays null until the map reports INITIALIZED.
		if(this.mapView.isLoaded()&&initExtent!=null){
			this.mapView.setExtent(initExtent);
		}
	}
	
	/**
	 * The worker first fills modules with the street, then queries the grid layer at the point. It
	 * posts MAP_QUERYEVENT, carrying graphics in obj only when arg1 is HANDLE_OK.
	 */
	private void toSelectEvent(final Point point){
		thread=new BaseThread(baseHandler) {
			@Override
			public void runThread() {
				Message msg = thread.obtainMessage();
				if (msg != null) {
					msg.what = HandlerStatus.MAP_QUERYEVENT;
					try {
						String mapServiceUrl=getCgtConfig().getMapServiceUrl();
						if(!mapServiceUrl.endsWith("/")){
							mapServiceUrl+="/";
						}
						String queryLayerUrl=mapServiceUrl+getCgtConfig().getGridLayerIndex();
						
						queryModules(point);
						
						FeatureSet results=MapUtil.executeQueryByGeometry(queryLayerUrl, point, null, false, fieldArrayGrid, SpatialRelationship.INTERSECTS, mapView.getSpatialReference());
						if(results!=null&&results.getGraphics()!=null&&results.getGraphics().length>0){
							msg.obj=results.getGraphics();
							msg.arg1=HandlerStatus.HANDLE_OK;
						}else{
							msg.arg1=HandlerStatus.HANDLE_FAIL;
						}
					} catch (Exception e) {
						msg.arg1=HandlerStatus.HANDLE_ERROR;
					}
					thread.sendMessage(msg);
				}
			}
		};
		// The progress dialog is shown before the thread starts, so a cancel during the query
		// reaches onCancelProgress and interrupts it.
		this.showProgress("获取事件点中。。。", "地图取点");
		thread.start();
	}
	
	/**
	 * Requires a graphic with geometry and at least one attribute; anything else only shows a
	 * not-found notice.
	 */
	protected void toSelectGraphic(final Graphic buttonGraphic) {
		if (buttonGraphic != null
				&& buttonGraphic.getGeometry() != null
				&& buttonGraphic.getAttributes().size() > 0) {
			StringBuilder messageBuilder = new StringBuilder();
			messageBuilder.append("已选择部件，\n");
			// 编号，部件大、小类，所在网格,所属部门
			final String partNum = (String) buttonGraphic
					.getAttributeValue(fieldArrayPart[1]);
			final String partGrid = (String) buttonGraphic
					.getAttributeValue(fieldArrayPart[2]);
			// The part code must be at least 10 characters long; characters at indexes 6–7 give
			// the large class code and 8–9 the small class code, and a shorter code makes
			// substring throw.
			String lClassCode = partNum.substring(6, 8);
			String sClassCode = partNum.substring(8, 10);
			// A class missing from CaseTypeConfigDB is shown with an empty name and returned with
			// an empty ID.
			final DictTypeModel lClass = CaseTypeConfigDB.getInstance()
					.getLClassByCode(lClassCode);
			final DictTypeModel sClass = CaseTypeConfigDB.getInstance()
					.getSClassByCode(lClassCode, sClassCode);
			messageBuilder.append("编号为");
			messageBuilder.append(partNum);
			messageBuilder.append("，\n大类属于");
			messageBuilder.append(lClass == null ? "" : lClass.getName());
			messageBuilder.append("，\n小类属于");
			messageBuilder.append(sClass == null ? "" : sClass.getName());
			messageBuilder.append("，\n所在网格为");
			messageBuilder.append(partGrid);
			messageBuilder.append("，\n确认选择吗？");
			Msg.confirm(this, messageBuilder.toString(), "部件选择", new MsgCallback() {
				@Override
				public void callBack(Boolean result) {
					if (result == null || !result)
						return;
					// The returned coordinates come from the part feature's own point, not from
					// where the user tapped.
					Point p = (Point) buttonGraphic.getGeometry();
					FrmMap.this.getIntent().putExtra("MapReturn_X",
							p.getX());
					FrmMap.this.getIntent().putExtra("MapReturn_Y",
							p.getY());
					FrmMap.this.getIntent().putExtra("MapReturn_PartId",
							partNum);
					FrmMap.this.getIntent().putExtra("MapReturn_LClass",
							lClass == null ? "" : lClass.getId());
					FrmMap.this.getIntent().putExtra("MapReturn_SClass",
							sClass == null ? "" : sClass.getId());
					FrmMap.this.getIntent().putExtra("MapReturn_GridId",
							partGrid);
					FrmMap.this.getIntent().putExtra(
							"MapReturn_Dept1",
							(String) buttonGraphic
									.getAttributeValue(fieldArrayPart[4]));
					FrmMap.this.getIntent().putExtra(
							"MapReturn_Dept2",
							(String) buttonGraphic
									.getAttributeValue(fieldArrayPart[5]));
					FrmMap.this.getIntent()
							.putExtra(
									"MapReturn_Dept3",
									(String) buttonGraphic
											.getAttributeValue(fieldArrayPart[6]));
					/* 街道已在取部件线程中查询 */
					FrmMap.this.getIntent().putExtra("STREETNAME",modules.get(fieldArrayJieDaoBan[0]));
					FrmMap.this.getIntent().putExtra("STREETID",modules.get(fieldArrayJieDaoBan[1]));
					FrmMap.this.setResult(Activity.RESULT_OK,
							FrmMap.this.getIntent());
					FrmMap.this
							.finish();
				}
			});
		} else {
			Msg.showInfo(this, "对不起，未找到选择的部件！");
		}
	}
	
	private View.OnClickListener onClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v==btnZoomIn){//放大
				mapView.zoomin();
			}else if(v==btnZoomOut){//缩小
				mapView.zoomout();
			}else if(v==btnMyLocation){//定位到自己
				setMyLocation();
			}else if(v==btnEventConfirm){//确定该点为事件点
				toSelectEvent(selectedPoint);
			}else if(v==btnViewFull){//返回初始范围
				viewInitExtent();
			}
		}
	};
	/**
	 * Taps are ignored unless a pick mode is set. Mode 11001 queries parts at once, while mode
	 * 11000 only moves the selection and callout; its query waits for the confirm button.
	 */
	private OnSingleTapListener onSingleTapListener=new OnSingleTapListener() {
		private static final long serialVersionUID = 1L;
		@Override
		public void onSingleTap(float x, float y) {
			if (!isGettingPointEnable) {
				return;
			}
			if (getLocationId == 11001) {
				getPartByXY(x, y);
			} else if (getLocationId == 11000) {
				selectedPoint = mapView.toMapPoint(x, y);
				mapView.getCallout().show(selectedPoint, btnEventConfirm);
			}
		}
	};
	private AdapterView.OnItemSelectedListener onItemSelectedListener=new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			// Position 0 is the blank placeholder, so only a real part triggers the confirmation.
			if(arg0==spinPartSelect&&arg2>0){
				final GraphicSelectItemModel buttonItem=(GraphicSelectItemModel)spinPartSelect.getSelectedItem();
				toSelectGraphic(buttonItem.getGraphic());
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};
	private OnStatusChangedListener onStatusChangedListener=new OnStatusChangedListener() {
		private static final long serialVersionUID = 1L;
		@Override
		public void onStatusChanged(Object arg0, OnStatusChangedListener.STATUS arg1) {
			// Map setup must wait for INITIALIZED, because the extent and spatial reference are
			// not ready before it; other statuses are ignored.
			if(arg1==OnStatusChangedListener.STATUS.INITIALIZED){
				initMapByParams();
			}
		}
	};
	/**
	 * 根据点位置查询相关的部件对象
	 * @param x
	 * @param y
	 */
	private void getPartByXY(final float x,final float y){
		// The worker converts the tap to map coordinates, fills the street, then queries parts
		// inside a box 15 pixels around the tap. It posts MAP_QUERYPART with the found graphics.
		thread=new BaseThread(baseHandler) {
			@Override
			public void runThread() {
				Message msg = thread.obtainMessage();
				if (msg != null) {
					msg.what = HandlerStatus.MAP_QUERYPART;
					try {
						String mapServiceUrl=getCgtConfig().getMapServiceUrl();
						if(!mapServiceUrl.endsWith("/")){
							mapServiceUrl+="/";
						}
						String queryLayerUrl=mapServiceUrl+getCgtConfig().getPartLayerIndex();
						// Set here on the worker thread; handleMessage later anchors the spinner
						// callout at this point.
						selectedPoint=mapView.toMapPoint(x, y);
						queryModules(selectedPoint);
						// Pads the tap by 15 pixels on each side, so a tap at screen (200,300)
						// searches the map area between (185,285) and (215,315).
						Point pointMin=mapView.toMapPoint(x-15, y-15);
						Point pointMax = mapView.toMapPoint(x+15, y+15);
						Envelope buffer =new Envelope(pointMin.getX(),pointMin.getY(),pointMax.getX(),pointMax.getY());
						FeatureSet results=MapUtil.executeQueryByGeometry(queryLayerUrl, buffer, null, true, fieldArrayPart, SpatialRelationship.INTERSECTS, mapView.getSpatialReference());
						if(results!=null&&results.getGraphics()!=null&&results.getGraphics().length>0){
							msg.obj=results.getGraphics();
							msg.arg1=HandlerStatus.HANDLE_OK;
						}else{
							msg.arg1=HandlerStatus.HANDLE_FAIL;
						}
					} catch (Exception e) {
						Log.e("获取部件错误", String.valueOf(e.getMessage()));
						msg.arg1=HandlerStatus.HANDLE_ERROR;
					}
					thread.sendMessage(msg);
				}
			}
		};
		this.showProgress("获取部件中。。。", "地图取点");
		thread.start();
	}
	
}
