/*
 * Observable manager that starts street-view station lookups through StationRequester. The
 * constructor restores a saved pair of servers from a private file, falling back to built-in
 * defaults. It then starts a HostAddressThread, configures six MapConfig tile configs with the
 * servers and switches StationRequester to MODE_TWO. The load, preload, previous/next and fetch
 * methods pass handler to asynchronous requests, while findNearestLDPoint and the StationInfoOpen
 * getters return their result directly. Previous/next navigation and the regional fetch read
 * mCurStationInfoEx, so a current station must be set before they are called.
 */
package com.qualelin.truevision;

import android.content.Context;
import android.os.Handler;

import com.qualelin.TV.Exception.TrueMapException;
import com.qualelin.entity.LDPoint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Observable;

import unnamed.AbnormalStationListener;
import unnamed.FirstLoadListener;
import unnamed.HostAddressThread;
import unnamed.HotAddressHandler;
import unnamed.JointListener;
import unnamed.KeyValuePair;
import unnamed.MapConfig;
import unnamed.StationErrorListener;
import unnamed.StationHandler;
import unnamed.Station;
import unnamed.StationRepository;
import unnamed.StationRequester;
import unnamed.TileCacheManager;
import unnamed.TimeRecord;

public class FetchStationManager extends Observable {

    /**
     * Current station; the previous/next methods call it without a null check first, so it must be
     * set before they run.
     */
    public Station mCurStationInfoEx;
    public Station mLastStationInfoEx;
    public TileCacheManager mRemoteResourceManager;
    public KeyValuePair mHostAddressEntity;
    public WalkToAnotherStationListener mWalkToAnotherStationListener;
    public JointListener mOnGetJointListener;
    public StationErrorListener mOnGetStationErrorListener;
    public AbnormalStationListener mOnGetAbnormalStationListener;
    public FirstLoadListener mOnFirstLoadListener;
    public PreloadDataListener mPreloadDataListener;
    public Handler mHotAddressHandler = new HotAddressHandler(this);
    /**
     * handler is the target passed to every asynchronous station request started below.
     */
    public Handler handler = new StationHandler(this);

    private Context mContext;
    private StationRequester cloudManager;
    private String cameraID;
    /**
     * Three camera codes written by getAllCameraID.
     */
    private String[] cameraIDs = new String[3];

    public FetchStationManager(TileCacheManager resourceManager, Context context) {
        // mContext is assigned before readHostAddressEntity, which needs the app's files
        // directory. A restored pair replaces both defaults: its key becomes the first server and
        // its value the second.
        this.mContext = context;
        mRemoteResourceManager = resourceManager;
        String server = "203.0.113.22";
        String server2 = "203.0.113.21";
        mHostAddressEntity = readHostAddressEntity();
        if (mHostAddressEntity != null) {
            server = mHostAddressEntity.getKey();
            server2 = mHostAddressEntity.getValue();
        }
        new HostAddressThread(this).start();

        // All six tile configs get the same two servers and the same remaining arguments; only the
        // config being set up differs.
        MapConfig.initMmsTileConfig(server, server2, 22222, "DataBase", 843);
        MapConfig.initSeqPanoTileConfig(server, server2, 22222, "DataBase", 843);
        MapConfig.initSinglePanoTileConfig(server, server2, 22222, "DataBase", 843);
        MapConfig.initSeqPanoETileConfig(server, server2, 22222, "DataBase", 843);
        MapConfig.initSeqPanoFTileConfig(server, server2, 22222, "DataBase", 843);
        MapConfig.initSeqPanoGTileConfig(server, server2, 22222, "DataBase", 843);

        cloudManager = new StationRequester();
        // currentMode is static, so this switch affects all StationRequester users, not only
        // cloudManager.
        StationRequester.currentMode = StationRequester.MODE_TWO;

    }

    /**
     * Observable only delivers notifications after setChanged, so calling it here means every
     * notifyObservers call on this manager reaches the observers.
     */
    @Override
    public void notifyObservers(Object data) {
        setChanged();
        super.notifyObservers(data);
    }

    public void setonGetJointListener(JointListener onGetJointListener) {
        mOnGetJointListener = onGetJointListener;
    }

    public void setOnGetStationErrorListener(StationErrorListener onGetStationErrorListener) {
        mOnGetStationErrorListener = onGetStationErrorListener;
    }

    public void setOnSameStationListener(AbnormalStationListener onGetSameStationListener) {
        mOnGetAbnormalStationListener = onGetSameStationListener;
    }

    public void setWalkToAnotherStationListener(WalkToAnotherStationListener listener) {
        mWalkToAnotherStationListener = listener;
    }

    public void setOnFirstLoadListener(FirstLoadListener onFirstLoadListener) {
        mOnFirstLoadListener = onFirstLoadListener;
    }

    public void setPreloadDataListener(PreloadDataListener preloadDataListener) {
        mPreloadDataListener = preloadDataListener;
    }

    /**
     * Every nearby search uses a distance of 0.0005 and passes handler; the searches differ only
     * in the mode value (0, 1 or 2) and the extra cache key, map name or geocode. A
     * TrueMapException is printed and not rethrown.
     */
    void loadTrueVisionByCoord(double lon, double lat) {
        try {
            cloudManager.startNearbySearch(lon, lat, 0.0005, handler, true, 0, true);
        } catch (TrueMapException e1) {
            e1.printStackTrace();
        }
    }

    void loadTrueVisionByCoordWithCache(double lon, double lat, String cachekey) {
        try {
            cloudManager.startNearbySearchNamed(
                    lon, lat, 0.0005, handler,
                    true, 1, cachekey);
        } catch (TrueMapException e) {
            e.printStackTrace();
        }
    }

    public void preloadTrueVisionByCoord(double lon, double lat, String mapName, int zoom) {
        try {
            cloudManager.startNearbySearchFull(
                    lon, lat, 0.0005, handler, true,
                    2, mapName, zoom);
        } catch (TrueMapException e2) {
            e2.printStackTrace();
        }
    }

    void loadTrueVisionByCoord(double lon, double lat, String geocode, int mapLevel) {
        try {
            cloudManager.startNearbySearchByName(
                    lon, lat, 0.0005, handler, true, geocode, mapLevel);
        } catch (TrueMapException e) {
            e.printStackTrace();
        }
    }

    /**
     * Station-id loads fetch with level 1; the cached variant also passes mode 1 and the cache
     * key.
     */
    void loadTrueVisionByStationId(String stationCode) {
        cloudManager.startFetchStationFlag(stationCode, handler, 1, true);
    }

    void loadTrueVisionByStationIdWithCache(String stationCode, String cachekey) {
        cloudManager.startFetchStationFull(stationCode, handler, 1, true, 1, cachekey);
    }

    LDPoint findNearestLDPoint(double lon, double lat) {
        // Returns null when the lookup throws TrueMapException; the two-argument form uses a fixed
        // distance of 0.0005, and the three-argument form takes the distance from zoom.
        LDPoint point = null;
        try {
            point = cloudManager.findNearestPoint(lon, lat, 0.0005);
        } catch (TrueMapException e) {
            e.printStackTrace();
        }
        return point;
    }

    LDPoint findNearestLDPoint(double lon, double lat, double zoom) {
        LDPoint point = null;
        try {
            point = cloudManager.findNearestPoint(lon, lat, zoom);
        } catch (TrueMapException e) {
            e.printStackTrace();
        }
        return point;
    }

    void findS(String sRegionalCode) {
        cloudManager.queryStationIds(sRegionalCode);
    }

    void setLastStationNull() {
        mLastStationInfoEx = null;
    }

    void findPreStation() {
        // The previous station's id comes from the current station's getType. When it is null, the
        // joint listener, if set, receives the current routes and handler instead. Otherwise a
        // positive getStatus chooses the region-aware fetch with the current region code, and zero
        // or below uses the plain fetch.
        String preStationid = mCurStationInfoEx.getType();
        if (preStationid == null) {
            if (mOnGetJointListener != null) {
                mOnGetJointListener.onGetJoint(
                        mCurStationInfoEx.getRoutes(), handler);
            }
        } else {
            int mapLevel = 0;
            if (mCurStationInfoEx != null) {
                mapLevel = mCurStationInfoEx.getStatus();
            }
            if (mapLevel > 0) {
                cloudManager.startFetchStationData(preStationid, handler, mapLevel, mCurStationInfoEx.getRegionCode());
            } else {
                cloudManager.startFetchStation(preStationid, handler);
            }

        }
    }

    void findPreStation(int mapLevel) {
        // Same joint-listener fallback, but the fetch uses the caller's mapLevel through
        // startFetchStationFlag with false.
        String preStationid = mCurStationInfoEx.getType();
        if (preStationid == null) {
            if (mOnGetJointListener != null) {
                mOnGetJointListener.onGetJoint(
                        mCurStationInfoEx.getRoutes(), handler);
            }
        } else {
            cloudManager.startFetchStationFlag(preStationid, handler, mapLevel, false);
        }
    }

    void findNextStation() {
        // Mirrors findPreStation, with getRemark as the id of the next station.
        String nextStationid = mCurStationInfoEx.getRemark();
        if (nextStationid == null) {
            if (mOnGetJointListener != null) {
                mOnGetJointListener.onGetJoint(
                        mCurStationInfoEx.getRoutes(), handler);
            }
        } else {
            int mapLevel = 0;
            if (mCurStationInfoEx != null) {
                mapLevel = mCurStationInfoEx.getStatus();
            }
            if (mapLevel > 0) {
                cloudManager.startFetchStationData(nextStationid, handler, mapLevel, mCurStationInfoEx.getRegionCode());
            } else {
                cloudManager.startFetchStation(nextStationid, handler);
            }
        }
    }

    void findNextStation(int mapLevel) {
        // Mirrors findPreStation(int), with getRemark as the id of the next station.
        String nextStationid = mCurStationInfoEx.getRemark();
        if (nextStationid == null) {
            if (mOnGetJointListener != null) {
                mOnGetJointListener.onGetJoint(
                        mCurStationInfoEx.getRoutes(), handler);
            }
        } else {
            cloudManager.startFetchStationFlag(nextStationid, handler, mapLevel, false);
        }
    }

    void isExitTrueVision(List poiList) throws TrueMapException {
        // Both methods hand the list to the requester, which fills in station types or station
        // URLs; TrueMapException reaches the caller.
        cloudManager.fillStationTypes(poiList);
    }

    void isExitTrueVisionPro(List poiList) throws TrueMapException {
        cloudManager.fillStationUrls(poiList);
    }

    void getTrueVisionPreUrl(LDProPoint propoi) throws TrueMapException {
        cloudManager.fillStationUrl(propoi);
    }

    public void fetchStation(String stationId) {
        cloudManager.startFetchStation(stationId, handler);
    }

    public void fetchStation(String stationId, int regionId) {
        // A positive regionId chooses the region-aware fetch, which also reads mCurStationInfoEx's
        // region code; zero or below uses the plain fetch.
        if (regionId > 0) {
            cloudManager.startFetchStationData(stationId, handler, regionId, mCurStationInfoEx.getRegionCode());
        } else {
            cloudManager.startFetchStation(stationId, handler);
        }
    }

    public void getAllCameraID(String camera_id) {

        // Any lookup exception is printed and treated as no record, which returns early. cameraID
        // first takes the second character of the record's station id, which therefore needs at
        // least two characters. cameraIDs is then split from the fixed string 513, so it becomes
        // 5, 1 and 3, and cameraID ends as 1.
        TimeRecord record = null;
        try {
            record = StationRepository.findRecord(camera_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (record == null) {
            return;
        }

        this.cameraID = String.valueOf(record.getStationId().charAt(1));
        MapConfig.imagePixOri = record.getSize();

        String camID = "513";

        String camA0 = camID.substring(0, 1);
        String camA1 = camID.substring(1, 2);
        String camA2 = camID.substring(2, 3);

        cameraIDs[0] = camA0;
        cameraIDs[1] = camA1;
        cameraIDs[2] = camA2;

        cameraID = cameraIDs[1];
    }

    public final void saveHostAddressEntity(KeyValuePair entity) {
        // Writes the pair with Java serialization to the file truemapht in the app's files
        // directory, where a newly built manager reads it back. KeyValuePair has to be
        // Serializable, otherwise the IOException is printed and nothing useful is stored.
        try {
            ObjectOutputStream out = new ObjectOutputStream(
                    new FileOutputStream(mContext.getFilesDir().toString()
                            + File.separator + "truemapht"));
            out.writeObject(entity);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private KeyValuePair readHostAddressEntity() {
        // Returns null when the file is missing, unreadable or holds an unknown class, and the
        // constructor then keeps its default servers. The finally block closes the file stream
        // even when creating or reading the ObjectInputStream fails.
        KeyValuePair entity = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(mContext.getFilesDir().toString()
                            + File.separator + "truemapht");
            ObjectInputStream out = new ObjectInputStream(in);
            entity = (KeyValuePair) out.readObject();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return entity;
    }

    void loadHDStreetView(double lon, double lat) {
    }

    /**
     * These three methods pass straight through to the requester and let TrueMapException reach
     * the caller.
     */
    StationInfoOpen getStationInfoOpenByPostion(double x, double y) throws TrueMapException {
        return cloudManager.getStationInfo(x, y);
    }

    public StationInfoOpen getStationInfoOpenByStationID(String stationid) throws TrueMapException {
        return cloudManager.getStationInfoById(stationid);
    }

    boolean hasStreetViewByScope(double x, double y, int scope) throws TrueMapException {
        return cloudManager.hasStationNear(x, y, scope);
    }

}
