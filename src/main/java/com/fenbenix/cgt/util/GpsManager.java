/*
 * Tracks the device position for reporting: startGps registers listeners on the GPS and network
 * providers, and each accepted GPS fix is checked against the user's grid polygon and sent to the
 * server with an in-grid flag. Repeated fixes outside the grid raise a warning notification, as do
 * a GPS outage or a disabled provider. One shared instance holds the LocationManager and the
 * outside-grid counter, so startGps must run before getLocation or stopGps do anything.
 */
package com.fenbenix.cgt.util;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.fenbenix.cgt.R;
import com.fenbenix.cgt.request.Request;

/**
 * GPS管理器
 *
 */
public class GpsManager {

    private static final Object gpsStartLock = new Object();
    private static GpsManager gpsSingerton;

    private LocationManager locationManager;
    
    private int notInPostCount = 0; //GPS不在网格内的数量

    private GpsManager() {
    };

    // 单例模式
    public static GpsManager getGpsSingerton() {
        // Checking and creating under the lock keeps two threads from each building an instance.
        synchronized (gpsStartLock) {
            if(gpsSingerton==null)
                gpsSingerton = new GpsManager();

            return gpsSingerton;
        }
    }

    /**
     * 获取当前位置
     *
     * @return 当前位置
     */
    public Location getLocation() {
        // Prefers the cached GPS fix and falls back to the cached network one; returns null before
        // startGps or when neither has a fix. No new fix is requested here.
        Location location = null;
        if (locationManager != null) {
            boolean gps = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (gps){
                location = locationManager
                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if(location == null){
                boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                if(network){
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }
        }
        return location;
    }

    /**
     * Each call fetches the LocationManager again and registers both listeners; the prompt only
     * offers to open location settings and does not stop registration.
     */
    public void startGps(final Context context) {
        locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        if(!gps) {
            Msg.confirm(context, "GPS或无线网络定位尚未打开，是否进入设置页面进行设置？", "设置定位", new MsgCallback() {
                @Override
                public void callBack(Boolean result) {
                    // 打开定位设置页面
                    if(result){
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivity(intent);
                    }
                }
            }, "设置", "取消");
        }
        // The config timer is in seconds, so 30 gives a 30000 ms minimum interval; the network
        // provider gets twice the minimum distance.
        int reportTime = ApplicationMain.getInstance().getCgtConfig().getGpsReportTimer() * 1000;
        int reportLength = ApplicationMain.getInstance().getCgtConfig().getGpsReportLength();
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                reportTime, reportLength,
                locationListenerGps);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                reportTime, reportLength * 2,
                locationListenerNetwork);
    }

    public void stopGps() {
        // Before startGps there is no manager, so this returns without removing anything.
        if (locationManager == null) {
            return;
        }
        locationManager.removeUpdates(locationListenerGps);
        locationManager.removeUpdates(locationListenerNetwork);
    }


    private final LocationListener locationListenerGps = new LocationListener() {
        private Location lastLocation = null;
        // Read once when the singleton is built, so the config must be loaded by then; later timer
        // changes reach startGps but not this copy.
        int reportTime = ApplicationMain.getInstance().getCgtConfig().getGpsReportTimer() * 1000;

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Skipped when NotificationCreater reports one for this icon already available, so the
            // same alert is not stacked.
            if (status == LocationProvider.OUT_OF_SERVICE){
                if(!NotificationCreater.isNotificationAvailable(R.drawable.map_case_marker))
                    NotificationCreater.createNotification(ApplicationMain.getInstance(), R.drawable.map_case_marker,
                        "GPS不可用", "城管通", "当前GPS不可用！");
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
            if(!NotificationCreater.isNotificationAvailable(R.drawable.map_case_marker))
                NotificationCreater.createNotification(ApplicationMain.getInstance(), R.drawable.map_case_marker,
                    "GPS已关闭", "城管通", "当前GPS已关闭，请重新配置！");
        }


        @Override
        public void onLocationChanged(Location location) {
            // A fix passes if its accuracy is under 40 m, or no more than 20 m worse than the last
            // reported fix; it is then reported if there is no earlier report, more than half the
            // interval has passed, or accuracy has not worsened. E.g. with 30000 ms, 50 m after a
            // 35 m report 20 s earlier passes (15 < 20) and is reported (20000 > 15000).
            if(location.getAccuracy() < 40 || (lastLocation!= null && location.getAccuracy() - lastLocation.getAccuracy() < 20)){   //误差在40米之内
                if(lastLocation == null || location.getTime() - lastLocation.getTime() > reportTime /2||location.getAccuracy() <= lastLocation.getAccuracy()){
                    String num = null;
                    double xPoint = location.getLongitude();
                    double yPoint = location.getLatitude();
                    String longitude = Double.toString(xPoint);
                    String latitude = Double.toString(yPoint);
                    String adminId = ApplicationMain.getInstance().getUserModel().getBgAdminId();
                    int isInGrid = -1;
                    PointD[] gridPoint = ApplicationMain.getInstance().getUserModel().getBgPoints();
                    // The grid ring repeats its first point last, so more than three points means
                    // at least a triangle; without a grid isInGrid stays -1.
                    if(gridPoint != null && gridPoint.length > 3){
                        PointD point = new PointD(xPoint, yPoint);
                        boolean result = GisUtil.isPointInPolygon(point, gridPoint);
                        isInGrid = result ? 1 : 0;
                    }

                    // Only 0 counts as outside; -1 (no grid) resets the counter like 1 does. The
                    // warning appears from the sixth consecutive outside report onward.
                    if(isInGrid == 0){  //不在网格内
                        notInPostCount++;
                        //提醒
                        if(notInPostCount > 5){ //当超过5次都不在网格内，提醒一次
                            if(!NotificationCreater.isNotificationAvailable(R.drawable.btnmylocation))
                                NotificationCreater.createNotification(ApplicationMain.getInstance(), R.drawable.btnmylocation,
                                    "未在岗警告", "城管通", "您已离开责任网格！", false);
                        }
                    }
                    else{
                        notInPostCount = 0;
                        NotificationCreater.closeNotification(ApplicationMain.getInstance(), R.drawable.btnmylocation);
                    }

                    // A failed or throwing upload is only logged; the fix still becomes
                    // lastLocation, so it is not sent again.
                    try {
                        //上传位置
                        boolean report = Request.getRequest().reportGpsPosition(num, longitude, latitude, adminId, isInGrid);
                        if(!report)
                            Log.d("ReportGPSLocation", "上报失败");
                    } catch (Exception e) {
                        Log.d("ReportGPSLocation", "上报出错");
                    }

                    lastLocation = location;
                }
            }else{
                Log.d("ReportGPSLocation", "当前误差为"+ location.getAccuracy() + ",上次误差为" + (lastLocation!=null?lastLocation.getAccuracy():"空"));
            }
        }

    };

    /**
     * Registered and removed alongside the GPS listener, but all its callbacks are empty, so
     * network fixes are neither reported nor grid-checked.
     */
    private final LocationListener locationListenerNetwork = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onProviderDisabled(String provider) {}

        @Override
        public void onLocationChanged(Location location) {}

    };
}
