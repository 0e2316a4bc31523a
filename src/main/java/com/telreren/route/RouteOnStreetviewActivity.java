/*
 * Lets the user plan a driving route and follow it on an AMap map paired with a street-view panel.
 * Start and end come either from a POI text search, picked in a RouteSearchPoiDialog, or from a
 * marker tapped on the map and confirmed through its info window. searchRoute runs
 * startSearchResult, then endSearchResult, then searchRouteResult, and onPoiSearched resumes that
 * sequence after each pick. onDriveRouteSearched draws the first returned path and flattens its
 * steps into an LDRoute with crossing types and crossing indexes. While the navigation toggle is
 * on, GPS fixes pass an accuracy filter in routeLocationListener and go to simulateHandler, which
 * moves the camera, the car marker and the street view along that LDRoute.
 */
package com.telreren.route;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.overlay.DrivingRouteOverlay;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.qualelin.R;
import com.qualelin.entity.LDRoute;
import com.qualelin.entity.LDRoutePoint;
import com.qualelin.truevision.StreetView;
import com.qualelin.truevision.StreetViewFirstLoadListener;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.Distance;
import com.fenbenix.cgt.util.GpsManager;
import com.fenbenix.cgt.util.Msg;
import com.fenbenix.cgt.util.MsgCallback;
import com.fenbenix.cgt.util.NotificationCreater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One activity serves as the listener for clicks, POI search, route search, map clicks, marker and
 * info-window events and map loading, so every callback below shares its fields.
 */
@SuppressLint("HandlerLeak")
public class RouteOnStreetviewActivity extends Activity implements View.OnClickListener,
		PoiSearch.OnPoiSearchListener,RouteSearch.OnRouteSearchListener,AMap.OnMapClickListener,AMap.OnMarkerClickListener,
		AMap.OnInfoWindowClickListener,AMap.InfoWindowAdapter,AMap.OnMapLoadedListener {
	private StreetView mStreetView;
	private MapView mMapView;
	private AMap mMap;
	private ProgressDialog mProgressDialog;
	private EditText mStartEditText, mEndEditText;
	private Button mHalfScreenButton, mMapScreenButton,mStreetviewScreenButton;
	private RelativeLayout mRoutePlanRelativeLayout;

	/**
	 * Route endpoints; null until set by a POI dialog pick or a confirmed map marker, and passed
	 * unchanged to searchRouteResult.
	 */
	private LatLonPoint mStartPoint = null;
	private LatLonPoint mEndPoint = null;
	/**
	 * Kept so onPoiSearched can tell, using equals, whether a result answers the start search or
	 * the end search.
	 */
	private PoiSearch.Query mStartSearchQuery,mEndSearchQuery;
	private String mStrStart, mStrEnd;
	private Button mDriveSearchButton;
	private RouteSearch mRouteSearch;
	private DriveRouteResult mDriveRouteResult;
	private Marker mCarMarker,mStartMk,mTargetMk;
	/**
	 * Map-pick mode flags: startImagePoint and endImagePoint set one and clear the other,
	 * onMapClick reads them, and onInfoWindowClick clears both.
	 */
	private boolean isClickStart = false;
	private boolean isClickTarget = false;
	private Timer mSimulateTimer;
	private SimulateTask mSimulateTask;
	private ToggleButton mSimulateToggleButton;
	/**
	 * Built in onDriveRouteSearched; while it is null, simulateHandler ignores position updates.
	 */
	private LDRoute mLDRoute;
	/**
	 * Maps a DriveStep action text to the crossing type stored on the first point of that step;
	 * actions not listed here leave the type at -1. The keys 出发 and 到达 are also looked up directly
	 * to mark the route's first and last points, so without them the unboxing there would throw.
	 */
	private Map<String,Integer> hashMap = new HashMap<String,Integer>()
			{{ put("向右前方行驶",15);put("向左前方行驶",14);put("左转", 1);  
	           put("右转", 3); put("直行", 0); put("左转调头", 12);put("右转调头", 13);
	           put("靠右", 15);put("靠左", 14);put("进入环岛", 16);put("离开环岛", 17);put("减速行驶", 0);  
	           put("出发",7);put("到达",4);
	         }};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.fenbenix.cgt.R.layout.route_activity_route);
		 mStreetView = (StreetView) findViewById(com.fenbenix.cgt.R.id.truevision);
        mStreetView.init("YOUR_STREETVIEW_KEY");
        // The initial panorama loads only after the street view reports its first load, and
        // loadStreetViewByPosition takes longitude before latitude.
        mStreetView.setStreetViewFirstLoadListener(new StreetViewFirstLoadListener() {
			@Override
			public void firstLoad() {
        	    // 第一个值是经度
        	    // 第二个值是纬度
        	    
        	    double longitude = 116.342552, latitude = 39.907372;
        	    mStreetView.loadStreetViewByPosition(longitude, latitude);
			}
		});
        
		mMapView = (MapView) findViewById(com.fenbenix.cgt.R.id.map);
		mMapView.onCreate(savedInstanceState);// 此方法必须调用
		// init runs after MapView.onCreate because it calls getMap and registers map listeners.
		init();
	}

	/**
	 * 初始化AMap对象及界面控件
	 */
	private void init() {
		if (mMap == null) {
			mMap = mMapView.getMap();
		}
		mRouteSearch = new RouteSearch(this);
		mRouteSearch.setRouteSearchListener(this);// 路径规划结果回调
		mStartEditText = (EditText) findViewById(com.fenbenix.cgt.R.id.et_start);
		mEndEditText = (EditText) findViewById(com.fenbenix.cgt.R.id.et_end);
		mDriveSearchButton = (Button) findViewById(com.fenbenix.cgt.R.id.btn_drive_search);
		mRoutePlanRelativeLayout = (RelativeLayout) findViewById(com.fenbenix.cgt.R.id.rl_route_plan);
		mHalfScreenButton = (Button) findViewById(com.fenbenix.cgt.R.id.btn_half_screen);
		mMapScreenButton = (Button) findViewById(com.fenbenix.cgt.R.id.btn_map_screen);
		mStreetviewScreenButton = (Button) findViewById(com.fenbenix.cgt.R.id.btn_streetview_screen);
		mDriveSearchButton.setOnClickListener(this);
		mHalfScreenButton.setOnClickListener(this);
		mMapScreenButton.setOnClickListener(this);
		mStreetviewScreenButton.setOnClickListener(this);
		mMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
		
		mSimulateToggleButton = (ToggleButton) findViewById(com.fenbenix.cgt.R.id.tb_simulate_navi);
		mSimulateToggleButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checking starts GPS navigation; unchecking, including the programmatic
						// uncheck in routeByGps, turns off street-view navigation, stops the
						// GpsManager and removes this activity's location updates.
						if (isChecked) {							
							routeByGps();
						} else {
							// 停止寻路规划
							mStreetView.setIsNavi(false);
							GpsManager gpsManager = GpsManager.getGpsSingerton();
							gpsManager.stopGps();
							((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(routeLocationListener);
						}
					}
				});
	}


	
	/**
	 * 改变地图状态
	 * 
	 * @param update
	 */
	private void changeCamera(CameraUpdate update) {
		mMap.animateCamera(update, 1000, null); // 地图上的移动动画(执行一次动画的时长为1s，且回调函数为空)
	}

	/**
	 * 监听amap地图加载成功事件回调
	 */
	@Override
	public void onMapLoaded() {
		// Zooms in two levels relative to whatever zoom the map loaded with.
		mMap.animateCamera(CameraUpdateFactory.zoomBy(2f));
	}

	/**
	 * 对marker标注点点击响应事件
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Toggles the info window; returning false leaves the click unconsumed, so the map's
		// default marker handling can still run.
		if (marker.isInfoWindowShown()) {
			marker.hideInfoWindow();
		} else {
			marker.showInfoWindow();
		}
		return false;
	}

	/**
	 * Returning null from both adapter methods leaves the map's default info window in use.
	 */
	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	@Override
	public void onClick(View v) {
		// Screen-mode buttons cycle. Half screen gives the street view a 400 pixel tall layout and
		// offers the full street-view button. Full street view offers the map button. Map mode
		// shrinks the street view to 0 by 0 and offers the half-screen button again.
		switch (v.getId()) {
		case com.fenbenix.cgt.R.id.btn_half_screen:
			RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, 400);
			mStreetView.setLayoutParams(params0);
			mHalfScreenButton.setVisibility(View.GONE);
			mMapScreenButton.setVisibility(View.GONE);
			mStreetviewScreenButton.setVisibility(View.VISIBLE);
			break;
			
		case com.fenbenix.cgt.R.id.btn_map_screen:
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
					0, 0);
			mStreetView.setLayoutParams(params1);
			mHalfScreenButton.setVisibility(View.VISIBLE);
			mMapScreenButton.setVisibility(View.GONE);
			mStreetviewScreenButton.setVisibility(View.GONE);
			break;
			
		case com.fenbenix.cgt.R.id.btn_streetview_screen:
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			mStreetView.setLayoutParams(params2);
			mHalfScreenButton.setVisibility(View.GONE);
			mMapScreenButton.setVisibility(View.VISIBLE);
			mStreetviewScreenButton.setVisibility(View.GONE);
			break;
			
		case com.fenbenix.cgt.R.id.btn_drive_search:
			searchRoute();
			break;			
		}
	}
	
	/**
	 * 选点
	 */
	private void startImagePoint(){
		// Enters start-pick mode; a tap then drops a marker, and clicking its info window confirms
		// the point.
		Msg.showInfo(RouteOnStreetviewActivity.this,"在地图上点击您的起点");
		this.isClickStart = true;
		this.isClickTarget = false;
		registerListener();
	}
	
	/**
	 * 选点
	 */
	private void endImagePoint(){
		Msg.showInfo(RouteOnStreetviewActivity.this,"在地图上点击您的终点");
		this.isClickTarget = true;
		this.isClickStart = false;
		registerListener();
	}
	
	/**
	 * 对地图注册监听器
	 */
	private void registerListener() {
		// The map click, marker, info-window and adapter listeners are attached only here, so map
		// picking works only after a pick mode has been entered.
		mMap.setOnMapClickListener(this);
		mMap.setOnMarkerClickListener(this);
		mMap.setOnInfoWindowClickListener(this);
		mMap.setInfoWindowAdapter(this);
	}
	
	/**
	 * 开始搜索路径规划方案
	 */
	public void searchRoute() {
		// An empty start is reported before the end is checked, so only one message shows per
		// attempt.
		mStrStart = mStartEditText.getText().toString().trim();
		mStrEnd = mEndEditText.getText().toString().trim();
		if (mStrStart == null || mStrStart.length() == 0) {
			Msg.showInfo(RouteOnStreetviewActivity.this, "请选择起点");
			return;
		}
		
		if (mStrEnd == null || mStrEnd.length() == 0) {
			Msg.showInfo(RouteOnStreetviewActivity.this, "请选择终点");
			return;
		}
		
		startSearchResult();
	}
	
	/**
	 * The start text is read again because a POI pick may have replaced it. The text 地图上的点 is what
	 * onInfoWindowClick writes after a map pick, so together with a non-null mStartPoint it skips
	 * the POI search and goes straight to the end point. Otherwise an asynchronous POI search
	 * starts and onPoiSearched continues the sequence.
	 */
	public void startSearchResult() {
		mStrStart = mStartEditText.getText().toString().trim();	
		if(mStartPoint != null && mStrStart.equals("地图上的点")){
			endSearchResult();
		}else{
			showProgressDialog();
			mStartSearchQuery = new PoiSearch.Query(mStrStart, "", "010");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
			mStartSearchQuery.setPageNum(0);// 设置查第一页
			mStartSearchQuery.setPageSize(20);// 设置每页返回多少条数据			
			PoiSearch poiSearch = new PoiSearch(this, mStartSearchQuery);
			poiSearch.setOnPoiSearchListener(this);
			poiSearch.searchPOIAsyn();// 异步搜索
		}
	}
	
	/**
	 * Same check for the end point; when both points came from map picks, the route search starts
	 * with no POI search at all.
	 */
	public void endSearchResult(){
		mStrEnd = mEndEditText.getText().toString().trim();	
		if(mEndPoint != null && mStrEnd.equals("地图上的点")){
			searchRouteResult(mStartPoint, mEndPoint);
		}else{
			showProgressDialog();
			mEndSearchQuery = new PoiSearch.Query(mStrEnd, "", "010");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
			mEndSearchQuery.setPageNum(0);// 设置查第一页
			mEndSearchQuery.setPageSize(20);// 设置每页返回多少条数据			
			PoiSearch poiSearch = new PoiSearch(this, mEndSearchQuery);
			poiSearch.setOnPoiSearchListener(this);
			poiSearch.searchPOIAsyn();// 异步搜索
		}
	}
	
	/**
	 * 开始搜索路径规划方案
	 */
	public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {
		// Results arrive in onDriveRouteSearched, which dismisses this dialog.
		showProgressDialog();
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
				startPoint, endPoint);

		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo,
				RouteSearch.DrivingDefault, null,
				null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
		mRouteSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
	}



	/**
	 * POI信息查询回调方法
	 */
	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		dissmissProgressDialog();// 隐藏对话框
		// rCode 0 is treated as success; any other code is reported as a network failure.
		if (rCode == 0) {
			if (result != null && result.getQuery() != null
					&& result.getPois() != null && result.getPois().size() > 0) {
				// The result is routed by comparing its query with the stored start and end
				// queries; a result matching neither is dropped without a message.
				if (result.getQuery().equals(mStartSearchQuery)) {
					List<PoiItem> poiItems = result.getPois();// 取得第一页的poiitem数据，页数从数字0开始
					RouteSearchPoiDialog dialog = new RouteSearchPoiDialog(
							RouteOnStreetviewActivity.this, poiItems);
					dialog.setTitle("您要找的起点是:");
					dialog.show();
					dialog.setOnListClickListener(new RouteSearchPoiDialog.OnListItemClick() {

						@Override
						public void onListItemClick(
								RouteSearchPoiDialog dialog, PoiItem startpoiItem) {
							// Picking a start replaces the typed text with the POI title, then
							// continues to the end point.
							mStartPoint = startpoiItem.getLatLonPoint();
							mStrStart = startpoiItem.getTitle();
							mStartEditText.setText(mStrStart);
							endSearchResult();
						}
					});

				} else if (result.getQuery().equals(mEndSearchQuery)) {
					List<PoiItem> poiItems = result.getPois();// 取得第一页的poiitem数据，页数从数字0开始；		
					RouteSearchPoiDialog dialog = new RouteSearchPoiDialog(
							RouteOnStreetviewActivity.this, poiItems);
					dialog.setTitle("您要找的终点是:");
					dialog.show();
					dialog.setOnListClickListener(new RouteSearchPoiDialog.OnListItemClick() {
						@Override
						public void onListItemClick(RouteSearchPoiDialog dialog, PoiItem endpoiItem) {
							// Picking an end completes both points, so the drive route search
							// starts right away.
							mEndPoint = endpoiItem.getLatLonPoint();
							mStrEnd = endpoiItem.getTitle();
							mEndEditText.setText(mStrEnd);
							searchRouteResult(mStartPoint, mEndPoint);
						}
					});
				}
			} else {
				Msg.showInfo(RouteOnStreetviewActivity.this, "对不起，没有搜索到相关数据！");
			}
		} else {
			Msg.showInfo(RouteOnStreetviewActivity.this, "搜索失败,请检查网络连接！");
		}
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int rCode) {
	}

	@Override
	public void onBusRouteSearched(BusRouteResult result, int rCode) {
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		dissmissProgressDialog();
		if (rCode == 0) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				// A usable result hides the route planning panel and shows the full street-view
				// button.
				mRoutePlanRelativeLayout.setVisibility(View.INVISIBLE);
				mStreetviewScreenButton.setVisibility(View.VISIBLE);
				mDriveRouteResult = result;
				// Only the first path is used.
				final DrivePath drivePath = mDriveRouteResult.getPaths().get(0);
			    // clear also removes any start, target or car markers already on the map.
			    mMap.clear();// 清理地图上的所有覆盖物
				DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
						this, mMap, drivePath,
						mDriveRouteResult.getStartPos(),
						mDriveRouteResult.getTargetPos());
				drivingRouteOverlay.removeFromMap();
				drivingRouteOverlay.addToMap();
				drivingRouteOverlay.zoomToSpan();
				
					// Flattens each step's polyline into one point list in step order. The first
					// point of each step carries that step's crossing type, and its list index
					// goes into crossIndexList. For example, steps with 3 and 2 polyline points
					// give points 0 to 4 and crossing indexes [0, 3]; after the end is appended
					// this becomes [0, 3, 4].
					mLDRoute = new LDRoute();
					List<LDRoutePoint> routePointList = new ArrayList<LDRoutePoint>();
					// 存放各路口点在路线点列表中的索引
					List<Integer> crossIndexList = new ArrayList<Integer>(); 
					List<DriveStep> steps = drivePath.getSteps();
					for (int i = 0; i < steps.size(); i++) {
						List<LatLonPoint> polyline = steps.get(i).getPolyline();
						String action = steps.get(i).getAction();
						int crossType = -1;
						if (action != null && action.length() > 0) {
							// 未收录的动作保持默认类型
							Integer mappedType = hashMap.get(action);
							if (mappedType != null) {
								crossType = mappedType;
							}
						}
						for (int j = 0; j < polyline.size(); j++) {
							LDRoutePoint routePoint = new LDRoutePoint();
							if (j == 0) {
								routePoint.setCrossingType(crossType);
								crossIndexList.add(routePointList.size());
							}
							routePoint.setLongitude(polyline.get(j)
									.getLongitude());
							routePoint.setLatitude(polyline.get(j).getLatitude());
							routePointList.add(routePoint);
						}
					}
					// 起点的类型添加为“出发”
					LDRoutePoint theFirstLDRoutePoint = routePointList.get(0);
					int crossType = hashMap.get("出发");
					theFirstLDRoutePoint.setCrossingType(crossType);
					// 终点的类型添加为“到达”
					LDRoutePoint theLastLDRoutePoint = routePointList
							.get(routePointList.size() - 1);
					crossType = hashMap.get("到达");
					theLastLDRoutePoint.setCrossingType(crossType);
					// The end point's index is added after all step starts, so crossIndexList
					// stays in ascending order.
					crossIndexList.add(routePointList.size() - 1);

					mLDRoute.setLdRoutePointList(routePointList);
					mLDRoute.setCrossIndexList(crossIndexList);

				
			} else {
				Msg.showInfo(RouteOnStreetviewActivity.this, "对不起，没有搜索到相关数据!");
			}
		} else {
			Msg.showInfo(RouteOnStreetviewActivity.this, "搜索失败,请检查网络连接!");
		}

	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
	}
	
	/**
	 * 监听点击infowindow窗口事件回调
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		// Both pick modes end on any info-window click, so later map taps add no markers until a
		// pick mode is entered again.
		isClickStart = false;
		isClickTarget = false;
		// Confirms whichever pick marker was tapped: its field text becomes the map-point label
		// that startSearchResult and endSearchResult check, its position becomes a LatLonPoint,
		// and the marker is removed.
		if (mStartMk.equals(marker)) {
			mStartEditText.setText("地图上的点");
			mStartPoint = MapUtil.convertToLatLonPoint(mStartMk.getPosition());//坐标转换，将经纬度对象转换为经纬度点的类
			mStartMk.hideInfoWindow();//隐藏信息窗口
			mStartMk.remove();//删除标注，移出地图
		} else if (mTargetMk.equals(marker)) {
			mEndEditText.setText("地图上的点");
			mEndPoint = MapUtil.convertToLatLonPoint(mTargetMk.getPosition());
			mTargetMk.hideInfoWindow();
			mTargetMk.remove();
		}
	}

	/**
	 * Runs on the main thread, where the map and street-view calls are made; routeLocationListener
	 * posts each accepted Location in msg.obj.
	 */
	private Handler simulateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mLDRoute != null) {
				// The fix is compared with the route's last point; Distance.GetDistance takes
				// longitude before latitude for each of the two points.
				int lastIndex = mLDRoute.getLdRoutePointList().size() - 1;
				LDRoutePoint lastPoint = mLDRoute.getLdRoutePointList().get(lastIndex);
				Location curPoint = (Location)msg.obj;
				double distance = Distance.GetDistance(curPoint.getLongitude(),
						curPoint.getLatitude(),
						lastPoint.getLongitude(),
						lastPoint.getLatitude());		
				// 距终点30米以内时不再更新
				if (!(distance <= 30)) {
					
					// LatLng takes latitude first, unlike the Distance and street-view calls here.
					LatLng latLng = new LatLng(curPoint.getLatitude(), curPoint.getLongitude());
				    CameraPosition cameraPosition=CameraPosition.fromLatLngZoom(latLng, 15);
	                changeCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));//改变camera的状态，动画模式默认;
					// The previous car marker is removed so only one marker shows the current
					// position.
					if (mCarMarker != null)
						mCarMarker.remove();
					mCarMarker = mMap
							.addMarker(new MarkerOptions()
									.position(latLng)
									.title("Marker10 ")
									.icon(BitmapDescriptorFactory
											.fromResource(R.drawable.ic_launcher)));
					
					// The street view receives the current position together with the whole
					// LDRoute built from the drive path.
					mStreetView
					.loadCrossStreetViewByPosition(curPoint.getLongitude(), 
							curPoint.getLatitude(), mLDRoute, null);

				}
			}
		}

	};

	/**
	 * Each timer run sends a message whose what is a counter starting at 0 and growing by one.
	 */
	class SimulateTask extends TimerTask {

		private int index = 0;

		@Override
		public void run() {
			simulateHandler.sendEmptyMessage(index);
			index++;
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// MapView needs the activity lifecycle calls forwarded to it; its state goes into the same
		// bundle later given to onCreate.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(routeLocationListener);
		mMapView.onDestroy();
	}

	/**
	 * 显示进度条对话框
	 */
	private void showProgressDialog() {
		// A single dialog is created lazily and reused by every search; because it is cancelable,
		// the user can dismiss it while a search is still running.
		if (mProgressDialog == null)
			mProgressDialog = new ProgressDialog(this);
		mProgressDialog
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setMessage("正在搜索");
		mProgressDialog.show();
	}

	/**
	 * 隐藏进度条对话框
	 */
	private void dissmissProgressDialog() {
		// The null check covers a dismiss that arrives before any search has shown the dialog.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On back, the street view is finished and any simulation task and timer are cancelled and
		// cleared; the key still goes to super, so the default back handling follows.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mStreetView.finish();
		
    		if (mSimulateTask != null) {
    			mSimulateTask.cancel();
    			mSimulateTask = null;
    		}
    		if (mSimulateTimer != null) {
    			mSimulateTimer.cancel();
    			mSimulateTimer = null;
    		}	
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onMapClick(LatLng latng) {
		// Each tap while a pick mode is active adds a new marker and opens its info window; the
		// field keeps only the latest marker, and onInfoWindowClick confirms the pick.
		if(isClickStart){
			mStartMk = mMap.addMarker(
					new MarkerOptions()
					.anchor(0.5f, 1f)
					.icon(BitmapDescriptorFactory.fromResource(com.fenbenix.cgt.R.drawable.route_point))
					.position(latng).title("点击选择为起点"));
			mStartMk.showInfoWindow();
		}else if(isClickTarget){
			mTargetMk = mMap.addMarker(new MarkerOptions().anchor(0.5f, 1f).icon(BitmapDescriptorFactory.fromResource(com.fenbenix.cgt.R.drawable.route_point)).position(latng).title("点击选择为目的地"));
			mTargetMk.showInfoWindow();
		}
	}
	
	/**
	 * 根据GPS导航
	 */
	private void routeByGps(){
		// 先判断gps是否已经开启
		GpsManager gpsManager = GpsManager.getGpsSingerton();
		gpsManager.stopGps();//先停止，可避免重复定位
		String locationServiceName = LOCATION_SERVICE;
		LocationManager locationManager = (LocationManager) getSystemService(locationServiceName);
		boolean isGpsOpened = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);// GPS定位是否开启
		// Without GPS, navigation mode is turned off and the toggle is unchecked, which runs the
		// toggle's stop branch; the user is then asked whether to open the system location
		// settings.
		if (!isGpsOpened) {
			// 情况1：系统定位未开启时，提醒是否打开配置，确认后，跳转到系统设置进行设置；
			mStreetView.setIsNavi(false);
			mSimulateToggleButton.setChecked(false);
			Msg.confirm(RouteOnStreetviewActivity.this, "GPS或无线网络定位尚未打开，是否进入设置页面进行设置？", "设置定位", new MsgCallback() {
				@Override
				public void callBack(Boolean result) {
					if(result)
						startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));									
					}
			},"设置","取消");
		}else{
			// 情况2：系统定位开启时，请求GPS位置更新
			mStreetView.setIsNavi(true);
			int reportTime = 5000;// 最短更新间隔（毫秒）
			int reportLength = 10;// 最小更新距离（米）
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, reportTime, reportLength, routeLocationListener);
		}
	};
	
	/**
	 * Held in a field so the same instance can be removed in onDestroy and when the toggle turns
	 * off; lastLocation holds only fixes that passed the accuracy filter.
	 */
	private final LocationListener routeLocationListener = new LocationListener() {
		private Location lastLocation = null;
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			switch (status) { 
			case LocationProvider.AVAILABLE:  
				//高精度GPS定位可用 
				break; 
			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				break; 
			case LocationProvider.OUT_OF_SERVICE:
				// A notification is created only when NotificationCreater reports none available
				// for this drawable.
				if(!NotificationCreater.isNotificationAvailable(com.fenbenix.cgt.R.drawable.map_case_marker)) 
					NotificationCreater.createNotification(ApplicationMain.getInstance(), com.fenbenix.cgt.R.drawable.map_case_marker, "GPS不可用", "系统通知", "当前GPS不可用！");	
				break;
			}
		}
		
		@Override
		public void onLocationChanged(Location location) {
			if(location != null){	
				// getAccuracy 方法是用来获取精确度，例如 30.0 米，代表着获取到的位置坐标在 实际 半径为30米的范围内；（该值越小越好）
				if(location.getAccuracy() < 50 || (lastLocation != null  && (location.getAccuracy()-lastLocation.getAccuracy())<30)){ 
					lastLocation = location;
					Message msg = simulateHandler.obtainMessage();
					msg.arg1 = 0;
					msg.obj = location;
					simulateHandler.sendMessage(msg);
				}
			}	
		}
		
		@Override
		public void onProviderDisabled(String provider) {
			// Uses the same guard as OUT_OF_SERVICE, so a provider shutdown adds a notification
			// only when none is reported for this drawable.
			if(!NotificationCreater.isNotificationAvailable(com.fenbenix.cgt.R.drawable.map_case_marker)) 
				NotificationCreater.createNotification(ApplicationMain.getInstance(), com.fenbenix.cgt.R.drawable.map_case_marker, "GPS已关闭", "系统通知", "当前GPS已关闭，请重新配置！");
		}

		@Override
		public void onProviderEnabled(String provider) { }
	};
}
