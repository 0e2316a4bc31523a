/*
 * Shows a map page in a WebView, optionally split with a street-view panel, and returns a picked
 * event point or part to the calling activity. Native code drives the page by posting javascript:
 * URLs through loadUrlNew, and page scripts call back into NativeCallBack when the page is ready,
 * the map has loaded, a point is clicked, grid, part or address data arrive, or the map state is
 * reported. The intent extra needGetLocation selects the picking mode: 11000 picks an event point
 * and its grid, and 11001 picks a part. Results are written as MapReturn_* extras onto the
 * activity's own launch intent, which is then passed to setResult before finish. X, Y, scale,
 * centerX and centerY are shared between the JavaScript callbacks and the UI, so the picked point
 * and map view can be restored after the page reload done when the split view is toggled.
 */
package com.fenbenix.cgt.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.qualelin.truevision.StreetView;
import com.qualelin.truevision.StreetViewFirstLoadListener;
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
 * 超图地图页面
 */
public class FrmMapSupMap extends BaseActivity {
    /**
     * 实景三维所需的Key
     */
    public static final String strKey = "YOUR_STREETVIEW_KEY";
    // 选择部件需配置的字段
    public static final String[] fieldPartArray = new String[]{
            "OBJID", "OBJID",
            "BGID", "OBJNAME",
            "DEPTCODE1", "DEPTCODE2",
            "DEPTCODE3", "ADDRESS"};
    // 选择网格需配置的字段
    public static final String[] fieldGridArray = new String[]{
            "BGID", "COMMUNAME"};
    // 选择POI需配置的字段
    public static final String[] fieldPoiArray = new String[]{
            "NAME"};
    /**
     * 地图是否已初始化完毕，布尔型全局变量，静态
     */
    private static boolean isOpenMap = false;
    // 标题栏
    private TitleBar titlebar;
    // 事件、部件选择框（地图上方）
    private LinearLayout selectPanel;
    // 事件、部件选择后（可能有多个事件/部件时出现）的确认按钮
    private Button btnEventConfirm;
    // 选择部件的下拉框
    private Spinner spinPartSelect;
    // 下拉框的适配器
    private ArrayAdapter<DataSelectItemModel> adapter;
    // 选择后的部件/事件数据缓存
    private Map<String, String> cachedPartData;
    /**
     * Attributes of the first grid record for a clicked event point, filled in getGridComplete;
     * toSelectEvent reads BGID from it and parses X and Y from it.
     */
    private Map<String, String> cachedPointData;
    // 选择部件前台线程
    private BaseThread thread;
    // 超图地图控件
    private WebView mapView = null;
    /**
     * 实景三维球控件
     */
    private StreetView mStreetView;
    // 放大按钮
    private ImageButton btnZoomIn;
    // 缩小按钮
    private ImageButton btnZoomOut;
    // 我的位置按钮
    private ImageButton btnMyLocation;
    // 全部显示按钮
    private ImageButton btnViewFull;
    /**
     * 初始化上下两个FrameLayout
     */
    private FrameLayout map_top_fram = null;
    /**
     * Street-view container: hidden until the split view is turned on, then sized to half or full
     * screen height by the two toggle buttons.
     */
    private FrameLayout sj_top_fram = null;
    /**
     * 切换实景显示的按钮
     */
    private ImageButton top_bottom = null;
    /**
     * 全屏显示实景三维
     */
    private ImageButton btnViewFullShiJing = null;
    /**
     * 屏幕宽，屏幕高
     */
    private int windowWidth = 0;
    /**
     * Filled from the display metrics in setLayout; halves of windowHeight size the split view,
     * e.g. a height of 1920 gives 960 pixels to each panel.
     */
    private int windowHeight = 0;
    /**
     * 地图主容器
     */
    private LinearLayout viewMapPanel = null;
    /**
     * 地址
     */
    public String address = "";
    /**
     * WebView和JavaScript的沟通界面
     */
    private NativeCallBack nativeCallBack = new NativeCallBack();
    /**
     * 当前正在取点（用于选择部件等用处）相关变量
     */
    // 当前是否正在取点，-1表示未在取点，>=11000表示当前是在取点相应的状态
    private int getLocationId = -1;
    // 当前地图是否处于取点状态
    private boolean isGettingPointEnable = false;
    // 当前选择的点坐标（X）
    private double X = 0;
    // 当前选择的坐标点（Y）
    private double Y = 0;
    // 当前地图的比例尺
    private int scale = 0;
    // 当前地图的中心点X
    private double centerX = 0;
    // 当前地图的中心点Y
    private double centerY = 0;
    /**
     * 标识是否正在查看部件列表，防止列表框出现两个
     */
    private boolean goSelectPart = false;
    /**
     * Read by pageReady when building the page's init call: true while the map has the whole
     * height, false while it shares the screen with street view.
     */
    private Boolean isTwo = true;
    /**
     * One listener serves every button, and the branch is chosen by comparing the clicked view
     * with the stored fields.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == top_bottom) {
                // The button's content description holds the view state: "down" means map only and
                // "up" means split view.
                if (top_bottom.getContentDescription().toString().equals("down")) {
                    // Street view needs a clicked map point first, because loadShiJing loads it at
                    // X, Y, and both stay 0 until clickPointOnMap stores a point.
                    if (X > 0 && Y > 0) {
                        top_bottom.setContentDescription("up");
                        top_bottom.setImageResource(R.drawable.top);
                        FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) sj_top_fram.getLayoutParams();
                        linearParams.height = windowHeight / 2;
                        sj_top_fram.setLayoutParams(linearParams);
                        sj_top_fram.setVisibility(View.VISIBLE);
                        // 加载实景三维
                        loadShiJing();
                        RelativeLayout.LayoutParams viewMapPanelLinearParams = (RelativeLayout.LayoutParams) viewMapPanel.getLayoutParams();
                        viewMapPanelLinearParams.height = windowHeight / 2;
                        viewMapPanel.setLayoutParams(viewMapPanelLinearParams);
                        // getMapState is expected to report back through setMapState;
                        // mapLoadComplete replays scale, center and point after the reload
                        // whenever scale is non-zero.
                        loadUrlNew("javascript:getMapState();");
                        // isTwo is set before the reload because pageReady reads it when it builds
                        // the init call for the reloaded page.
                        isTwo = false;
                        mapView.reload();
                    } else
                        Msg.showInfo(FrmMapSupMap.this, "请在地图点击选择位置后，查看实景~");
                } else {
                    // Reverses the split: street view is hidden and the map panel gets the full
                    // screen height again.
                    top_bottom.setContentDescription("down");
                    top_bottom.setImageResource(R.drawable.bottom);
                    sj_top_fram.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams viewMapPanelLinearParams = (RelativeLayout.LayoutParams) viewMapPanel.getLayoutParams();
                    viewMapPanelLinearParams.height = windowHeight;
                    viewMapPanel.setLayoutParams(viewMapPanelLinearParams);
                    mapView.requestLayout();
                    loadUrlNew("javascript:getMapState();");
                    isTwo = true;
                    mapView.reload();
                }
            } else if (v == btnViewFullShiJing) {
                // 是否是中，是否是大
                String descr = btnViewFullShiJing.getContentDescription().toString();
                // Toggles street view between half height ("mid") and full screen height ("full");
                // any description other than "mid" sets it back to half height.
                FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) sj_top_fram.getLayoutParams();
                if (descr.equals("mid")) {
                    btnViewFullShiJing.setContentDescription("full");
                    linearParams.height = windowHeight;
                } else {
                    btnViewFullShiJing.setContentDescription("mid");
                    linearParams.height = windowHeight / 2;
                }
                sj_top_fram.setLayoutParams(linearParams);
            } else if (v == btnZoomIn) {
                // Zoom buttons only forward to the page's mapNavigation object; the zoom itself
                // happens in the page script.
                loadUrlNew("javascript:mapNavigation.zoomIn();");
            } else if (v == btnZoomOut) {
                loadUrlNew("javascript:mapNavigation.zoomOut();");
            } else if (v == btnMyLocation) {
                setMyLocation();
            } else if (v == btnEventConfirm) {
                // In event mode (11000) the confirm button returns the grid data; in every other
                // mode it returns the cached part data.
                if (getLocationId == 11000)
                    toSelectEvent(cachedPointData);
                else toSelectGraphic(cachedPartData);
            } else if (v == btnViewFull) // 全部显示
            {
                // viewInitExtent does nothing until mapLoadComplete has set isOpenMap.
                viewInitExtent();
            }
        }
    };
    /**
     * 选择部件下拉框的事件处理
     */
    private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            // Position 0 is skipped, so the first adapter entry never triggers a selection,
            // including the selection a spinner reports when it is first filled.
            if (parent == spinPartSelect && position > 0) {
                // 获取下拉框选中项的实体
                DataSelectItemModel selectedItem = (DataSelectItemModel)
                        spinPartSelect.getSelectedItem();
                // 设置数据缓存为下拉框选中项
                cachedPartData = selectedItem.getData();
                // Choosing a part in the spinner confirms it immediately, without the confirm
                // button.
                toSelectGraphic(cachedPartData);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }
    };
    /**
     * Created on the thread that builds the activity, so loadShiJing can hop to the main looper
     * even when called from a JavaScript callback thread.
     */
    private Handler mHandler = new Handler() {// 实景加载
        @Override
        public void handleMessage(Message msg) {
            mStreetView.loadStreetViewByPosition(X, Y);
        }
    };
    /**
     * Created by the first tap on the location button (directly or through mapLoadComplete) and
     * stopped in onDestroy.
     */
    private LocationThread locationThread = null;

    /**
     * 在地图控件的线程中加载指定地址
     */
    public void loadUrlNew(final String url) {
        // Posting to the WebView queues the call on the UI thread, which WebView calls need.
        // JavaScript callbacks and LocationThread call this from other threads. Posted calls run
        // in the order they were queued.
        mapView.post(new Runnable() {
            @Override
            public void run() {
                mapView.loadUrl(url);
            }
        });
    }


    /**
     * Builds the view tree: split-view controls, screen metrics, the street-view control, and the
     * map WebView, which is set up once and then added to viewMapPanel. The confirm button and
     * part spinner are created here in code rather than taken from the layout.
     */
    @Override
    protected void setLayout() {
        initActivity();
        // 换成相应的布局
        setContentView(R.layout.mapsupermap_two);
        map_top_fram = (FrameLayout) findViewById(R.id.map_top_fram);
        sj_top_fram = (FrameLayout) findViewById(R.id.sj_top_fram);
        top_bottom = (ImageButton) findViewById(R.id.top_bottom);
        top_bottom.setOnClickListener(onClickListener);
        top_bottom.setVisibility(View.GONE);
        btnViewFullShiJing = (ImageButton) findViewById(R.id.btnViewFullShiJing);
        btnViewFullShiJing.setOnClickListener(onClickListener);
        viewMapPanel = (LinearLayout) findViewById(R.id.viewMapPanel);
        // 获取Display对象
        DisplayMetrics dm = new DisplayMetrics();
        // The metrics give pixel sizes of the default display; only the height is used for the
        // panel sizes.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        windowWidth = dm.widthPixels; //屏幕宽
        windowHeight = dm.heightPixels; //屏幕高
        // 附带回调方法
        mStreetView = (StreetView) findViewById(R.id.truevision);
        // The street-view control is given the key constant before any position is loaded into it.
        mStreetView.init(strKey);
        mStreetView.setStreetViewFirstLoadListener(new StreetViewFirstLoadListener() {
            @Override
            public void firstLoad() {

            }
        });

        btnZoomIn = (ImageButton) findViewById(R.id.btnZoomIn);
        btnZoomOut = (ImageButton) findViewById(R.id.btnZoomOut);
        btnMyLocation = (ImageButton) findViewById(R.id.btnMyLocation);
        btnViewFull = (ImageButton) findViewById(R.id.btnViewFull);
        selectPanel = (LinearLayout) findViewById(R.id.selectPanel);
        // mapView is null only on the first layout of this instance, so the settings, the asset
        // page and the JavaScript bridge are set up once.
        if (mapView == null) {
            mapView = new WebViewCustom(this);
            // 配置WebView
            WebSettings webSetting = mapView.getSettings();
            // Cached page resources are used when present, otherwise they are fetched from the
            // network.
            webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webSetting.setJavaScriptCanOpenWindowsAutomatically(false);
            webSetting.setJavaScriptEnabled(true);
            webSetting.setSupportZoom(true); // 设置可以支持缩放
            webSetting.setBuiltInZoomControls(false); // 不显示内置缩放工具
            mapView.setWebChromeClient(new WebChromeClientCustom());
            mapView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            mapView.setInitialScale(100);
            mapView.setVerticalScrollBarEnabled(false);
            mapView.setHorizontalScrollBarEnabled(false);
            mapView.requestFocusFromTouch();
            // Posted, so the asset page starts loading after setLayout returns and the view is
            // attached.
            loadUrlNew("file:///android_asset/map_sanwei.html");
            mapView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false leaves every touch to WebViewCustom.onTouchEvent, where
                    // pinch zoom is handled.
                    return false;
                }
            });
            // Exposes nativeCallBack to page scripts under the name NativeCallBack; from API 17
            // on, only its @JavascriptInterface methods can be called.
            mapView.addJavascriptInterface(nativeCallBack, "NativeCallBack");
        }
        viewMapPanel.addView(mapView);

        // 初始化选择事件/部件确认按钮
        btnEventConfirm = new Button(this);
        btnEventConfirm.setText("点击选择");
        // 初始化选择部件下拉框
        spinPartSelect = new Spinner(this);
        // The adapter starts empty; entries are DataSelectItemModel objects whose getData map
        // becomes cachedPartData.
        adapter = new ArrayAdapter<DataSelectItemModel>(this, android.R.layout.simple_spinner_item);
        spinPartSelect.setAdapter(adapter);
    }

    /**
     * Stops the location polling loop and releases the street-view control when the activity ends.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // destroy here is LocationThread's own method, which only clears isStart; the loop ends
        // after its current two-second sleep.
        if (locationThread != null) locationThread.destroy();
        mStreetView.finish();
    }

    @Override
    protected void doInit() {
        super.doInit();
        // 启用或关闭地图取点
        getLocationId = getIntent().getIntExtra("needGetLocation", -1);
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
    protected void handleMessage(Message msg) {

    }

    /**
     * Cancelling the progress dialog interrupts the part-selection thread when one is set.
     */
    @Override
    protected void onCancelProgress(DialogInterface arg0) {
        if (thread != null) {
            thread.interrupt();
        }
    }

    private void setWidthHeight() {
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) map_top_fram.getLayoutParams();
        linearParams.height = windowHeight;
        map_top_fram.setLayoutParams(linearParams);
    }

    /**
     * 处理案卷的定位位置
     */
    private void caseDoLocate() {
        // Centers on the case passed under SOURCECASEKEY, if any; mapLoadComplete calls this once
        // the page's navigation functions exist.
        Intent intent = this.getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.containsKey("SOURCECASEKEY")) {
                CaseModel caseModel = (CaseModel) bundle.get("SOURCECASEKEY");
                changeMapCenter(caseModel);
            }
        }
    }

    /**
     * 显示全部
     */
    private void viewInitExtent() {
        if (isOpenMap) {
            loadUrlNew("javascript:mapNavigation.viewEntire();");
        }
    }

    /**
     * Each tap toggles live tracking: the first tap creates the thread stopped and immediately
     * flips it to running; later taps alternate between stop and run.
     */
    private void setMyLocation() {
        if (isOpenMap) {
            try {
                if (locationThread == null) {
                    locationThread = new LocationThread();
                    // The new thread starts with isStop true so the toggle below switches it on
                    // within the same tap.
                    locationThread.isStop = true;
                    locationThread.start();
                }
                if (!locationThread.isStop) {
                    // 停止定位
                    btnMyLocation.setImageDrawable(getResources().getDrawable(R.drawable.btnmylocation));
                    locationThread.isStop = true;
                } else {
                    // 开始定位
                    btnMyLocation.setImageDrawable(getResources().getDrawable(R.drawable.btnmylocation_seach));
                    locationThread.isStop = false;
                }
            } catch (Exception e) {
            }
            // Runs on every toggle, stop included, and centers the map once on the last known GPS
            // fix.
            Location location = GpsManager.getGpsSingerton().getLocation();
            if (location != null) {
                double gpsx = location.getLongitude();
                double gpsy = location.getLatitude();
                // 设置中心点
                loadUrlNew("javascript:mapNavigation.setLocationCenter(" + gpsx + "," + gpsy + ");");
            } else {
                // Shown when GpsManager has no fix yet; tracking state is still toggled above.
                Msg.showInfo(this, "暂时无法获取到您的位置！");
            }
        }
    }

    /**
     * 选择事件
     */
    private void toSelectEvent(Map<String, String> cachePoint) {
        // Any non-empty map is accepted; X and Y must be present and numeric, since parseDouble
        // throws on null or unparsable text.
        if (cachePoint != null && cachePoint.size() > 0) {
            StringBuilder messageBuilder = new StringBuilder("已选择事件，\n");
            // 获取事件点数据
            String bgcode = cachePoint.get(fieldGridArray[0]);
            double x = Double.parseDouble(cachePoint.get("X"));
            double y = Double.parseDouble(cachePoint.get("Y"));
            messageBuilder.append("该事件点所在网格为\n");
            messageBuilder.append(StringUtils.isNullOrEmpty(bgcode) ? "空" : bgcode);
            messageBuilder.append("，\n确认选择？");
            // 返回给上一个界面
            getIntent().putExtra("MapReturn_X", x);
            getIntent().putExtra("MapReturn_Y", y);
            getIntent().putExtra("MapReturn_GridId", bgcode);
            // The launch intent itself carries the results back, so the address and street name
            // added after this call also ride on it.
            FrmMapSupMap.this.setResult(RESULT_OK, getIntent());
            getIntent().putExtra("MapReturn_Address", address);
            // The street name is the text before the first space: for "Alpha Road 5" it is
            // "Alpha"; an empty address yields an empty string.
            String[] streetName = address.split(" ");
            getIntent().putExtra("STREETNAME", streetName[0]);
            this.finish();
        } else {
            Msg.showInfo(this, "对不起，未找到事件点所在网格！");
        }
    }

    /**
     * 确认部件
     *
     * @param buttonData
     */
    protected void toSelectGraphic(Map<String, String> buttonData) {
        // Unlike toSelectEvent this does not finish: it asks the page for address text through
        // getAddressInfo, and getAddressInfoComplete then sets the result and finishes.
        if (buttonData != null && buttonData.size() > 0) {
            StringBuilder messageBuilder = new StringBuilder("已选择部件，\n");
            // fieldPartArray[1] is OBJID, used as the part number; fieldPartArray[2] is BGID, the
            // grid.
            String partNum = buttonData.get(fieldPartArray[1]);
            String partGrid = buttonData.get(fieldPartArray[2]);
            DictTypeModel lClass = new DictTypeModel();
            DictTypeModel sClass = new DictTypeModel();
            // Part numbers of ten or more characters carry class codes at fixed offsets:
            // characters 6–7 are the large class and 8–9 the small class, so "ABCDEF0712" gives
            // "07" and "12". Shorter numbers keep empty DictTypeModel objects.
            if (partNum.length() >= 10) {
                String lClassCode = partNum.substring(6, 8);
                String sClassCode = partNum.substring(8, 10);
                // Lookups may return null, so empty models replace them and the getName and getId
                // calls below still work.
                lClass = CaseTypeConfigDB.getInstance().getLClassByCode(lClassCode);
                sClass = CaseTypeConfigDB.getInstance().getSClassByCode(lClassCode, sClassCode);
                if (lClass == null) lClass = new DictTypeModel();
                if (sClass == null) sClass = new DictTypeModel();
            }
            String lClassName = lClass.getName();
            String lClassId = lClass.getId();
            String sClassName = sClass.getName();
            String sClassId = sClass.getId();
            messageBuilder.append("<div>大类:");
            messageBuilder.append(lClassName);
            messageBuilder.append("<br/>小类:");
            messageBuilder.append(sClassName);
            messageBuilder.append("<br/>编号:");
            messageBuilder.append(partNum);
            messageBuilder.append("<br/>所在网格为");
            messageBuilder.append(partGrid);
            messageBuilder.append("<br/>确认上报吗？</div>");
            // 记录选择的部件信息
            double x = Double.parseDouble(buttonData.get("X"));
            double y = Double.parseDouble(buttonData.get("Y"));
            // 返回给上一个界面
            getIntent().putExtra("MapReturn_X", x);
            getIntent().putExtra("MapReturn_Y", y);
            getIntent().putExtra("MapReturn_PartId", partNum);
            getIntent().putExtra("MapReturn_LClass", lClassId);
            getIntent().putExtra("MapReturn_SClass", sClassId);
            getIntent().putExtra("MapReturn_GridId", partGrid);
            // Department codes come from DEPTCODE1 to DEPTCODE3 in fieldPartArray order and are
            // returned unchanged.
            getIntent().putExtra("MapReturn_Dept1", buttonData.get(fieldPartArray[4]));
            getIntent().putExtra("MapReturn_Dept2", buttonData.get(fieldPartArray[5]));
            getIntent().putExtra("MapReturn_Dept3", buttonData.get(fieldPartArray[6]));
            // The part's ADDRESS attribute is kept so getAddressInfoComplete can append it after
            // the address text from the page.
            address = buttonData.get(fieldPartArray[7]);
            // The label is colon-joined as large:small:part:grid and passed as a single-quoted
            // JavaScript string, followed by the part coordinates.
            loadUrlNew("javascript:getAddressInfo('" + lClassName + ":" + sClassName
                    + ":" + partNum + ":" + partGrid + "'," + x + "," + y + ");");
        } else {
            Msg.showInfo(this, "对不起，未找到选择的部件！");
        }
    }

    /**
     * 修改地图中心点，如果传入的Model有坐标
     *
     * @param caseModel
     */
    private void changeMapCenter(CaseModel caseModel) {
        // The one-argument form always shows the case on the map.
        changeMapCenter(caseModel, true);
    }

    /**
     * Does nothing unless both coordinates are set; with needShowInMap it pans, places a marker
     * and, when a GPS fix exists, asks the page for a path from the device to the case.
     */
    private void changeMapCenter(CaseModel caseModel, boolean needShowInMap) {
        if (caseModel.getMposl() != null && caseModel.getMposb() != null) {
            double xDouble = caseModel.getMposl();
            double yDouble = caseModel.getMposb();
            if (needShowInMap) {
                // 修改中心点
                loadUrlNew("javascript:mapNavigation.panTo(new SuperMap.LonLat(" + xDouble + "," + yDouble + "));");
                // 添加或修改标记点
                PointD point = new PointD(xDouble, yDouble);
                // PointD only carries the coordinates into addMarker's script call.
                addMarker(point);
                // 显示从当前位置到案卷位置的路径
                Location location = GpsManager.getGpsSingerton().getLocation();
                if (location != null) {
                    loadUrlNew("javascript:showPath(" + location.getLongitude() + "," + location.getLatitude() + "," + xDouble + "," + yDouble + ");");
                }
            }
        }
    }

    private void addMarker(PointD point) {
        loadUrlNew("javascript:mapNavigation.addMarker(" + point.x + "," + point.y + ");");
    }

    private void removeMarker() {
        loadUrlNew("javascript:mapNavigation.removeMarker();");
    }


    /**
     * 加载实景三维
     */
    public void loadShiJing() {
        // The handler hop moves the load to the UI thread; the check repeats the one in
        // onClickListener because clickPointOnMap also calls this.
        if (X > 0 && Y > 0) {
            mHandler.sendEmptyMessage(0); // 发送实景加载消息
        } else
            Msg.showInfo(this, "请在地图点击选择位置后，查看实景~");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the part list opened by getPartComplete; any return, cancel
        // included, clears goSelectPart so a later part result can open the list again.
        if (requestCode == 100)
            // 回收列表框标记位
            goSelectPart = false;
        // Only result code 100 carries a chosen part, as a HashMap under cachedPartData.
        if (requestCode == 100 && resultCode == 100) {
            cachedPartData = (HashMap) data.getSerializableExtra("cachedPartData");
            toSelectGraphic(cachedPartData);
        }
    }

    /**
     * Turns two-finger gestures into zoom calls on the page instead of WebView zooming. oldDis
     * holds the finger spacing when the gesture began (-1 means not measured yet), and
     * isInMultiMode is set while a second finger is down.
     */
    class WebViewCustom extends WebView {
        public WebViewCustom(Context context) {
            super(context);
        }

        private float oldDis = -1;
        private boolean isInMultiMode = false;

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            return super.dispatchTouchEvent(ev);
        }

        /**
         * Distance between the first two pointers: fingers at (0,0) and (30,40) give 50.
         */
        private float spacing(MotionEvent event) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return FloatMath.sqrt(x * x + y * y);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean flag;
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (isInMultiMode) {
                        if (event.getPointerCount() == 2) {
                            float newDis;
                            // rate compares with the spacing at gesture start, not the last move:
                            // spacing growing from 100 to 150 pixels sends 1.5.
                            if (oldDis != -1) {
                                newDis = spacing(event);
                                float rate = newDis / oldDis;
                                loadUrl("javascript:mapNavigation.setMapZoom(" + rate + ");");
                            } else {
                                oldDis = spacing(event);
                            }
                        }
                        // Moves in multi mode are consumed even with a pointer count other than
                        // two, so the WebView never pans during a pinch.
                        return true;
                    }
                    break;
                // 第二个手指按下，进入双指缩放模式
                case MotionEvent.ACTION_POINTER_2_DOWN:
                    // Spacing is measured at once so the first move can compute a rate.
                    isInMultiMode = true;
                    oldDis = spacing(event);
                    return true;
                default:
                    // Other actions in multi mode: with two pointers present the zoom is ended and
                    // the spacing reset; when one pointer remains the mode ends and the event is
                    // swallowed.
                    if (isInMultiMode) {
                        if (event.getPointerCount() == 2) {
                            oldDis = -1;
                            loadUrl("javascript:mapNavigation.endMapZoom();");
                        } else if (event.getPointerCount() == 1) {
                            isInMultiMode = false;
                            return true;
                        }
                    }
                    break;
            }
            // Single-finger events reach the WebView normally, so panning and taps work as usual.
            flag = super.onTouchEvent(event);
            return flag;
        }
    }

    /**
     * Bridge methods called from page scripts. They run on a WebView thread, not the UI thread, so
     * UI work goes through runOnUiThread or loadUrlNew.
     */
    class NativeCallBack {
        // 显示提示信息
        @JavascriptInterface
        public void showAlertMessage(String message) {
            Msg.showInfo(FrmMapSupMap.this, message);
        }

        // 页面就绪后初始化地图
        @JavascriptInterface
        public void pageReady() {
            // Starts the page's map with the service URL from the app config and the current split
            // flag.
            loadUrlNew("javascript:init('" + getCgtConfig().getMapServiceUrl()
                    + "'," + String.valueOf(isTwo) + ");");
        }

        // 地图点击
        @JavascriptInterface
        public void clickPointOnMap(final double x, final double y) {
            // Stores the clicked coordinates for later return or street view; in split view the
            // street view follows each click.
            X = x;
            Y = y;
            if ("up".equals(top_bottom.getContentDescription())) {
                loadShiJing();
            }

        }

        @JavascriptInterface
        public void getAddressInfoComplete(String address1) {
            // The page's address text comes first, followed by the part ADDRESS saved in
            // toSelectGraphic.
            getIntent().putExtra("MapReturn_Address", address1 + address);
            String[] streetName = address1.split(" ");
            // Street name is the first space-separated word of the page address, trimmed.
            getIntent().putExtra("STREETNAME", streetName[0].trim());
            FrmMapSupMap.this.setResult(RESULT_OK, getIntent());
            FrmMapSupMap.this.finish();
        }

        // 获取部件数据
        @JavascriptInterface
        public void getPartComplete(final String listJson) {
            // Lists of ten characters or fewer count as empty; goSelectPart blocks a second list
            // while one is open, and onActivityResult clears it.
            if (listJson != null && listJson.length() > 10 && goSelectPart == false) {
                goSelectPart = true;
                FrmMapSupMap.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(FrmMapSupMap.this, PartListActivity.class);
                        intent.putExtra("listJson", listJson);
                        startActivityForResult(intent, 100);
                    }
                });
            }
        }

        // 获取网格数据
        @JavascriptInterface
        public void getGridComplete(final String listJson, String address1) {
            // Stored before the UI hop so toSelectEvent returns this address.
            address = address1;
            FrmMapSupMap.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 解析网格JSON数据
                    cachedPointData = new HashMap<String, String>();
                    // Only the first record of the array is kept; a parse error leaves the map
                    // empty or partly filled and is only logged.
                    try {
                        JSONArray jsonArray = new JSONArray(listJson);
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        Iterator<String> it = jsonObject.keys();
                        for (; it.hasNext(); ) {
                            String key = (String) it.next();
                            cachedPointData.put(key, jsonObject.getString(key));
                        }
                    } catch (JSONException e) {
                        Log.w("GetGridFromMap", "取点时转换网格JSON字符串出错");
                    }
                    // 确认按钮不在选择框中时直接选择事件
                    if (btnEventConfirm.getParent() != selectPanel) {
                        // btnEventConfirm is created in setLayout without a parent, so unless it
                        // has been placed in selectPanel the event is returned at once.
                        toSelectEvent(cachedPointData);
                    }
                    // More than one attribute shows the confirm button; otherwise it is hidden.
                    if (cachedPointData.size() > 1) {
                        btnEventConfirm.setVisibility(View.VISIBLE);
                    } else {
                        btnEventConfirm.setVisibility(View.GONE);
                    }
                }
            });
        }

        // 地图完成后调用
        @JavascriptInterface
        public void mapLoadComplete() {
            // isOpenMap is static, so it stays true for later instances of this activity. The page
            // is then configured in order: field lists and layer names, picking mode, case
            // location, then saved view state.
            isOpenMap = true;
            // 设置选择的部件字段
            StringBuilder setPartFieldsJs = new StringBuilder("javascript:partFields=[");
            int i;
            // Builds a JavaScript array literal; fieldGridArray, for example, gives
            // javascript:gridFields=['BGID','COMMUNAME'].
            for (i = 0; i < fieldPartArray.length; i++) {
                String field = fieldPartArray[i];
                if (i > 0)
                    setPartFieldsJs.append(",");
                setPartFieldsJs.append("'");
                setPartFieldsJs.append(field);
                setPartFieldsJs.append("'");
            }
            setPartFieldsJs.append("]");
            // Posted scripts run in order, so partFields is set before partLayerName.
            loadUrlNew(setPartFieldsJs.toString());
            // 设置部件图层
            loadUrlNew("javascript:partLayerName='"
                    + getCgtConfig().getPartLayerIndex() + "';");
            // 设置选择的网格字段
            StringBuilder setGridFieldsJs = new StringBuilder("javascript:gridFields=[");
            for (i = 0; i < fieldGridArray.length; i++) {
                String field = fieldGridArray[i];
                if (i > 0)
                    setGridFieldsJs.append(",");
                setGridFieldsJs.append("'");
                setGridFieldsJs.append(field);
                setGridFieldsJs.append("'");
            }
            setGridFieldsJs.append("]");
            loadUrlNew(setGridFieldsJs.toString());
            // 设置网格图层
            loadUrlNew("javascript:gridLayerName='"
                    + getCgtConfig().getGridLayerIndex() + "';");
            // 如果有需要取点，设置取点
            if (isGettingPointEnable) {
                // Picking modes start live location tracking; any failure is printed and picking
                // still goes on.
                try {
                    setMyLocation();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 11000 puts the page in point picking, 11001 in part picking; other non-negative
                // IDs only start tracking.
                if (getLocationId == 11000) {
                    loadUrlNew("javascript:mapNavigation.setState(state.point);");
                } else if (getLocationId == 11001) {
                    loadUrlNew("javascript:mapNavigation.setState(state.part);");
                }
            }
            // 处理案卷定位
            caseDoLocate();
            // 设置此前保存的比例尺视图转换状态
            if (scale != 0) {
                // scale is non-zero only after setMapState has been called, so a first load skips
                // this and a reload after a split toggle restores scale, center and the picked
                // point.
                loadUrlNew("javascript:mapNavigation.setMapState("
                        + scale + "," + centerX + "," + centerY + "," + X + "," + Y + ");");
            }
        }

        // 设置地图状态
        @JavascriptInterface
        public void setMapState(int curScale, double x, double y) {
            // Called from the page, typically after getMapState; the values are replayed by
            // mapLoadComplete.
            scale = curScale;
            centerX = x;
            centerY = y;
        }
    }

    /**
     * Shows page alert() calls as native dialogs; each way of closing the dialog confirms the
     * JsResult so the page script continues.
     */
    class WebChromeClientCustom extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(FrmMapSupMap.this);
            dlg.setMessage(message);
            dlg.setTitle("提示");
            dlg.setCancelable(true);
            dlg.setPositiveButton(android.R.string.ok,
                    new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    });
            dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    result.confirm();
                }
            });
            dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    // Back confirms and returns false so the dialog's own back handling dismisses
                    // it; every other key is consumed.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        result.confirm();
                        return false;
                    } else {
                        return true;
                    }
                }
            });
            dlg.create();
            dlg.show();
            // Returning true tells the WebView the alert has been handled here.
            return true;
        }
    }

    /**
     * Polls GPS every two seconds while isStart holds; isStop pauses updates without ending the
     * thread. Both flags are volatile because UI code writes them from another thread.
     */
    class LocationThread extends Thread {
        public volatile boolean isStop = false;
        public volatile boolean isStart = true;

        @Override
        public void run() {
            while (isStart) {
                while (isStart) {
                    try {
                        // Nothing is sent until the map has loaded and tracking is switched on.
                        if (isOpenMap && !isStop) {
                            Location location = GpsManager.getGpsSingerton().getLocation();
                            if (location != null) {
                                double gpsx = location.getLongitude();
                                double gpsy = location.getLatitude();
                                // 设置我的位置
                                loadUrlNew("javascript:mapNavigation.setMyLocation(" + gpsx + "," + gpsy + ");");
                                //mStreetView 定位
                                try {
                                    // Street view is moved to the device position as well; its
                                    // failures are printed and polling continues.
                                    mStreetView.loadStreetViewByPosition(gpsx, gpsy);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Shown on every poll that finds no fix while tracking is on.
                                Msg.showInfo(FrmMapSupMap.this, "暂时无法获取到您的位置！");
                            }
                        }
                    } catch (Exception e) {
                    }
                    try {
                        // The two-second sleep sets the polling rate and also delays how soon
                        // destroy takes effect.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        /**
         * Overrides Thread.destroy to only clear isStart, so run returns after its current sleep.
         */
        public void destroy() {
            isStart = false;
        }
    }
}
