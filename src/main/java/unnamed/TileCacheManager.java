/*
 * Builds tile URLs for a station and hands them to an HttpImageLoader backed by a FileCache named
 * "ldcache"; results come back through CacheObserver and are re-broadcast to this Observable's own
 * observers. Each request method rewrites the middle part of a '-'-separated station id, picks a
 * URL builder by level (or buildUrlSourceA for base tiles), cuts the file name off the URL and
 * submits the URL, its encoded form and that file name. The WithSize variants differ only in
 * calling submitRequestWithFlag with the extra argument u. After destroy the loader is null, and
 * requests no longer reach it.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.util.Observable;

/**
 * Tile缓存引擎类
 * 
 */
public class TileCacheManager extends Observable {

    /**
     * Null after destroy; every request method checks it before submitting, as do startLoading and
     * destroy.
     */
    private HttpImageLoader loader;
    private Context context;
    /**
     * isCached, remove and getCacheSize go straight to this cache, which also backs the loader.
     */
    private FileCache cache;
    /**
     * Created during field initialization with this as owner, then registered on the loader by the
     * constructor; it carries loader results into this object.
     */
    private CacheObserver observer = new CacheObserver(this);

    public TileCacheManager(Context context) {
        // Order matters: the loader is built on the cache, and the observer is attached before any
        // request can be submitted.
        cache = new FileCache(context, "ldcache");
        loader = new HttpImageLoader(cache);
        loader.addObserver(observer);
        this.context = context;
    }

    // 供同包的CacheObserver调用
    @Override
    protected synchronized void setChanged() {
        // Observable.setChanged is protected in java.util, so this override is what lets
        // CacheObserver in this package call it; notifyObservers sends nothing unless the flag is
        // set first.
        super.setChanged();
    }

    public boolean isCached(String urlKey) {
        // A null key answers false without touching the cache; otherwise exists2 decides.
        boolean ret = false;
        if (null == urlKey) {
            return ret;
        } else {
            ret = cache.exists2(urlKey);
            return ret;
        }
    }

    public void remove(String url) {
        cache.remove(url);
    }

    public long getCacheSize() {

        return cache.size();
    }

    /**
     * 请求瓦片
     * 
     * @param stationId
     *            站点ID
     * @param cameraIndex
     *            相机参数
     * @param row
     *            图片在当前相机参数上的行号
     * @param column
     *            图片在当前相机参数上的列号
     * @param stationName
     *            站点名称
     * @param level
     *            瓦片级别，小于3时不请求
     * @param EV
     *            ev值
     */
    public void requestTile(String stationId, int cameraIndex, int row,
            int column, String stationName, int level, int EV) {
        // Returns quietly after destroy, when loader is null.
        if (null == loader) {
            return;
        }

        if (level < 3) {
            return;
        }

        String url = "";
        // 解析站点ID
        String[] segs = stationId.split("-");
        String tempStationID;

        // stationId needs at least three '-'-separated parts, or indexing throws
        // ArrayIndexOutOfBoundsException; the middle part becomes "V" and any parts after the
        // third are dropped, e.g. "12-0-34" gives "12-V-34".
        tempStationID = segs[0] + "-" + "V" + "-" + segs[2];

        // Levels 3 to 7 map to prefixes C to G and to five builders with different tile configs; a
        // level above 7 matches no branch and url stays empty.
        if (level == 3) {

            // isStation is true, so the builder zeroes ev and the row value and ignores column:
            // every level-3 request for a station gives the same URL, ending
            // "12-V-34-C-2-0-0-0.jpg" for the example id.
            url = buildUrlSourceB("C", tempStationID, row, column, 3, true,
                    stationName);

        } else if (level == 4) {
            url = buildUrlSourceC("D", tempStationID, row, column, 3, true,
                    stationName);
        } else if (level == 5) {
            url = buildUrlSourceD("E", tempStationID, row, column, 3, true,
                    stationName);
        } else if (level == 6) {
            url = buildUrlSourceE("F", tempStationID, row, column, 3, true,
                    stationName);

        } else if (level == 7) {
            url = buildUrlSourceF("G", tempStationID, row, column, 3, true,
                    stationName);
        }
        String fName = "";
        String[] segUrls = url.split("/");
        // The file name is the text after the last '/', e.g. "12-V-34-C-2-0-0-0.jpg", parsed as a
        // relative Uri.
        fName = segUrls[segUrls.length - 1];
        Uri uri = Uri.parse(fName);

        Uri urlKey = Uri.parse(url);

        // Submits the parsed URL, its Uri.encode form, the original stationId rather than the
        // rewritten one, and the caller's row and column, which the URL itself does not carry at
        // these levels.
        loader.submitRequest(urlKey, Uri.encode(urlKey.toString()), stationId,
                cameraIndex, row, column, stationName, EV, uri);

    }

    public void requestTileWithSize(String stationId, int cameraIndex, int row,
            int column, String stationName, int level, int EV, int u) {
        // Same steps as requestTile; only the final call differs, passing u to
        // submitRequestWithFlag.
        if (null == loader)
            return;

        if (level < 3)
            return;

        String url = "";
        // 解析站点ID
        String[] segs = stationId.split("-");
        String tempStationID;

        tempStationID = segs[0] + "-" + "V" + "-" + segs[2];

        if (level == 3) {

            url = buildUrlSourceB("C", tempStationID, row, column, 3, true,
                    stationName);

        } else if (level == 4) {
            url = buildUrlSourceC("D", tempStationID, row, column, 3, true,
                    stationName);
        } else if (level == 5) {
            url = buildUrlSourceD("E", tempStationID, row, column, 3, true,
                    stationName);
        } else if (level == 6) {
            url = buildUrlSourceE("F", tempStationID, row, column, 3, true,
                    stationName);

        } else if (level == 7) {
            url = buildUrlSourceF("G", tempStationID, row, column, 3, true,
                    stationName);
        }
        String fName = "";
        String[] segUrls = url.split("/");
        fName = segUrls[segUrls.length - 1];
        Uri uri = Uri.parse(fName);

        Uri urlKey = Uri.parse(url);

        loader.submitRequestWithFlag(urlKey, Uri.encode(urlKey.toString()),
                stationId, cameraIndex, row, column, stationName, EV, uri, u);

    }

    public void requestTileForIndex(String stationId, int cameraIndex, int row,
            int column, String stationName, int level, int EV) {
        if (null == loader) {
            return;
        }

        if (level < 3) {
            return;
        }

        String url = "";
        String fName = "";
        Uri uri;

        // 解析站点ID
        String[] segs = stationId.split("-");
        String tempStationID;

        // Here the middle part becomes cameraIndex instead of "V", e.g. "12-0-34" with cameraIndex
        // 5 gives "12-5-34".
        tempStationID = segs[0] + "-" + cameraIndex + "-" + segs[2];

        int rowCur = 0, columnCur = 0;
        // column 0 to 3 is unpacked as a 2x2 grid, rowCur = column / 2 and columnCur = column % 2,
        // so 2 gives (1,0) and 3 gives (1,1); any other value keeps (0,0). The row argument plays
        // no part in the URL.
        if (column == 0) {
            rowCur = 0;
            columnCur = 0;
        } else if (column == 1) {
            rowCur = 0;
            columnCur = 1;
        } else if (column == 2) {
            rowCur = 1;
            columnCur = 0;
        } else if (column == 3) {
            rowCur = 1;
            columnCur = 1;
        }
        // The Fixed builders ignore ev and isStation and always write 3 in the level slot, so
        // column 3 at level 3 ends "12-5-34-C-2-3-1-1.jpg".
        if (level == 3) {
            url = buildUrlSourceBFixed("C", tempStationID, rowCur, columnCur,
                    3, false, stationName);

        } else if (level == 4) {
            url = buildUrlSourceCFixed("D", tempStationID, rowCur, columnCur,
                    3, false, stationName);

        } else if (level == 5) {
            url = buildUrlSourceDFixed("E", tempStationID, rowCur, columnCur,
                    3, false, stationName);
        } else if (level == 6) {
            url = buildUrlSourceEFixed("F", tempStationID, rowCur, columnCur,
                    3, false, stationName);

        } else if (level == 7) {
            url = buildUrlSourceFFixed("G", tempStationID, rowCur, columnCur,
                    3, false, stationName);
        }
        Uri urlKey = Uri.parse(url);

        if (null != loader) {
            String[] segUrls = url.split("/");
            fName = segUrls[segUrls.length - 1];
            uri = Uri.parse(fName);
            // row and column go to the loader as given, not as rowCur and columnCur.
            loader.submitRequest(urlKey, Uri.encode(urlKey.toString()),
                    stationId, cameraIndex, row, column, stationName, EV, uri);
        }
    }

    public void requestTileForIndexWithSize(String stationId, int cameraIndex,
            int row, int column, String stationName, int level, int EV, int u) {
        // Mirrors requestTileForIndex but submits through submitRequestWithFlag with u.
        if (null == loader) {
            return;
        }

        if (level < 3) {
            return;
        }

        String url = "";
        String fName = "";
        Uri uri;

        // 解析站点ID
        String[] segs = stationId.split("-");
        String tempStationID;

        tempStationID = segs[0] + "-" + cameraIndex + "-" + segs[2];

        int rowCur = 0, columnCur = 0;
        if (column == 0) {
            rowCur = 0;
            columnCur = 0;
        } else if (column == 1) {
            rowCur = 0;
            columnCur = 1;
        } else if (column == 2) {
            rowCur = 1;
            columnCur = 0;
        } else if (column == 3) {
            rowCur = 1;
            columnCur = 1;
        }
        if (level == 3) {
            url = buildUrlSourceBFixed("C", tempStationID, rowCur, columnCur,
                    3, false, stationName);

        } else if (level == 4) {
            url = buildUrlSourceCFixed("D", tempStationID, rowCur, columnCur,
                    3, false, stationName);

        } else if (level == 5) {
            url = buildUrlSourceDFixed("E", tempStationID, rowCur, columnCur,
                    3, false, stationName);
        } else if (level == 6) {
            url = buildUrlSourceEFixed("F", tempStationID, rowCur, columnCur,
                    3, false, stationName);

        } else if (level == 7) {
            url = buildUrlSourceFFixed("G", tempStationID, rowCur, columnCur,
                    3, false, stationName);
        }
        Uri urlKey = Uri.parse(url);

        if (null != loader) {
            String[] segUrls = url.split("/");
            fName = segUrls[segUrls.length - 1];
            uri = Uri.parse(fName);
            loader.submitRequestWithFlag(urlKey,
                    Uri.encode(urlKey.toString()), stationId, cameraIndex, row,
                    column, stationName, EV, uri, u);
        }
    }

    public void requestBaseTile(String stationId, int cameraIndex, int row,
            int column, int EV, String stationName, String type, int level) {

        String tempStationID;
        // Unlike the level-based methods there is no level check and no loader check before
        // parsing; stationId still needs three parts, and the middle one is replaced by type.
        String[] segs = stationId.split("-");
        // 解析站点ID
        tempStationID = segs[0] + "-" + type + "-" + segs[2];

        // buildUrlSourceA receives row as cameraId and column as res: row -1 zeroes EV and row and
        // drops column, giving "...-B-2-0-0-0.jpg", while row 2, column 5, EV 1 gives
        // "...-B-2-1-2-5.jpg".
        String url = "";

        // 请求路网影像
        url = buildUrlSourceA("B", tempStationID, row, column, EV,
                stationName);

        Uri urlKey = Uri.parse(url);
        if (null != loader) {

            String fName = "";
            String[] segUrls = url.split("/");
            fName = segUrls[segUrls.length - 1];
            Uri uri = Uri.parse(fName);
            // The argument slot the other request methods fill with EV receives level here, while
            // EV went into the URL.
            loader.submitRequest(urlKey, Uri.encode(urlKey.toString()),
                    stationId, cameraIndex, row, column, stationName, level,
                    uri);
        }
    }

    public void requestBaseTileWithSize(String stationId, int cameraIndex,
            int row, int column, int EV, String stationName, String type,
            int level, int u) {

        String tempStationID;
        // Same steps as requestBaseTile, submitting through submitRequestWithFlag with u.
        String[] segs = stationId.split("-");
        // 解析站点ID
        tempStationID = segs[0] + "-" + type + "-" + segs[2];

        String url = "";

        // 请求路网影像
        url = buildUrlSourceA("B", tempStationID, row, column, EV,
                stationName);

        Uri urlKey = Uri.parse(url);
        if (null != loader) {

            String fName = "";
            String[] segUrls = url.split("/");
            fName = segUrls[segUrls.length - 1];
            Uri uri = Uri.parse(fName);
            loader.submitRequestWithFlag(urlKey,
                    Uri.encode(urlKey.toString()), stationId, cameraIndex, row,
                    column, stationName, level, uri, u);
        }
    }

    /**
     * Starts nothing itself: it only calls the loader's cancelAll, and does nothing once destroy
     * has cleared the loader.
     */
    public void startLoading() {
        if (null != loader) {
            loader.cancelAll();
        }
    }

    /**
     * 销毁方法
     */
    public void destroy() {
        // 删除掉接收返回图片的管道observer
        deleteObservers();
        // Observers are removed before the loader shuts down, so results still flowing through
        // CacheObserver reach no one; clearing loader then stops later requests from being
        // submitted.
        if (null != loader) {
            loader.shutdown();
            loader = null;
        }
    }

    /*
     * 瓦片加载引擎辅助接口部分
     */
    /**
     * 瓦片服务URL构造辅助函数
     * 
     * @param prefix
     *            瓦片类型前缀
     * @param stationId
     *            站点编号
     * @param cameraId
     *            相机参数索引
     * @param res
     *            列号
     * @param ev
     *            瓦片级别
     * @param isStation
     *            为true时级别和索引均置0
     * @param projName
     *            站点名称
     * @return 瓦片URL
     */

    String buildUrlSourceB(String prefix, String stationId, int cameraId,
            int res, int ev, boolean isStation, String projName) {
        // 获取瓦片服务配置
        TileConfig config;
        // Stays 0 when isStation is true, otherwise takes res.
        int column = 0;
        config = MapConfig.seqPanoTileConfig;

        StringBuilder sb = new StringBuilder();
        sb.append("http://");

        // With isStation, ev and cameraId are forced to 0, so only stationId, prefix and projName
        // vary the URL.
        if (isStation) {
            ev = 0;
            cameraId = 0;
        } else {
            column = res;
        }
        sb.append(config.getServer()).append(":").append(config.getMinLevel())
                .append("/").append(config.getNamePrefix()).append(projName)
                .append("/").append(stationId).append("-").append(prefix)
                .append("-2-").append(ev).append("-").append(cameraId)
                .append("-").append(column).append(".jpg");
        return sb.toString();
    }

    /**
     * Fixed form of buildUrlSourceB: same config and "-2-" layout, but the level slot is always 3
     * and ev and isStation are not used.
     */
    String buildUrlSourceBFixed(String prefix, String stationId, int row,
            int col, int ev, boolean isStation, String projName) {
        // 获取瓦片服务配置
        TileConfig config;
        config = MapConfig.seqPanoTileConfig;

        StringBuilder sb = new StringBuilder();
        sb.append("http://");

        sb.append(config.getServer()).append(":").append(config.getMinLevel())
                .append("/").append(config.getNamePrefix()).append(projName)
                .append("/").append(stationId).append("-").append(prefix)
                .append("-2-").append(3).append("-").append(row).append("-")
                .append(col).append(".jpg");
        return sb.toString();
    }

    /**
     * Same logic as buildUrlSourceB, but it reads singlePanoTileConfig and writes "-1-" instead of
     * "-2-".
     */
    String buildUrlSourceC(String prefix, String stationId, int cameraId,
            int res, int ev, boolean isStation, String projName) {
        // 获取瓦片服务配置
        TileConfig config;
        int column = 0;
        config = MapConfig.singlePanoTileConfig;

        StringBuilder sb = new StringBuilder();
        sb.append("http://");

        if (isStation) {
            ev = 0;
            cameraId = 0;
        } else {
            column = res;
        }
        sb.append(config.getServer()).append(":").append(config.getMinLevel())
                .append("/").append(config.getNamePrefix()).append(projName)
                .append("/").append(stationId).append("-").append(prefix)
                .append("-1-").append(ev).append("-").append(cameraId)
                .append("-").append(column).append(".jpg");
        return sb.toString();
    }

    /**
     * Fixed form of buildUrlSourceC: singlePanoTileConfig, "-1-", level slot always 3.
     */
    String buildUrlSourceCFixed(String prefix, String stationId, int row,
            int col, int ev, boolean isStation, String projName) {
        // 获取瓦片服务配置
        TileConfig config;
        config = MapConfig.singlePanoTileConfig;

        StringBuilder sb = new StringBuilder();
        sb.append("http://");

        sb.append(config.getServer()).append(":").append(config.getMinLevel())
                .append("/").append(config.getNamePrefix()).append(projName)
                .append("/").append(stationId).append("-").append(prefix)
                .append("-1-").append(3).append("-").append(row).append("-")
                .append(col).append(".jpg");
        return sb.toString();
    }

    /**
     * buildUrlSourceB's logic over seqPanoETileConfig.
     */
    String buildUrlSourceD(String prefix, String stationId, int cameraId,
            int res, int ev, boolean isStation, String projName) {
        // 获取瓦片服务配置
        TileConfig config;
        int column = 0;
        config = MapConfig.seqPanoETileConfig;

        StringBuilder sb = new StringBuilder();
        sb.append("http://");

        if (isStation) {
            ev = 0;
            cameraId = 0;
        } else {
            column = res;
        }
        sb.append(config.getServer()).append(":").append(config.getMinLevel())
                .append("/").append(config.getNamePrefix()).append(projName)
                .append("/").append(stationId).append("-").append(prefix)
                .append("-2-").append(ev).append("-").append(cameraId)
                .append("-").append(column).append(".jpg");
        return sb.toString();
    }

    /**
     * Fixed form over seqPanoETileConfig; level slot always 3.
     */
    String buildUrlSourceDFixed(String prefix, String stationId, int row,
            int col, int ev, boolean isStation, String projName) {
        // 获取瓦片服务配置
        TileConfig config;
        config = MapConfig.seqPanoETileConfig;

        StringBuilder sb = new StringBuilder();
        sb.append("http://");

        sb.append(config.getServer()).append(":").append(config.getMinLevel())
                .append("/").append(config.getNamePrefix()).append(projName)
                .append("/").append(stationId).append("-").append(prefix)
                .append("-2-").append(3).append("-").append(row).append("-")
                .append(col).append(".jpg");
        return sb.toString();
    }

    /**
     * buildUrlSourceB's logic over seqPanoFTileConfig.
     */
    String buildUrlSourceE(String prefix, String stationId, int cameraId,
            int res, int ev, boolean isStation, String projName) {
        // 获取瓦片服务配置
        TileConfig config;
        int column = 0;
        config = MapConfig.seqPanoFTileConfig;

        StringBuilder sb = new StringBuilder();
        sb.append("http://");

        if (isStation) {
            ev = 0;
            cameraId = 0;
        } else {
            column = res;
        }
        sb.append(config.getServer()).append(":").append(config.getMinLevel())
                .append("/").append(config.getNamePrefix()).append(projName)
                .append("/").append(stationId).append("-").append(prefix)
                .append("-2-").append(ev).append("-").append(cameraId)
                .append("-").append(column).append(".jpg");
        return sb.toString();
    }

    /**
     * Fixed form over seqPanoFTileConfig; level slot always 3.
     */
    String buildUrlSourceEFixed(String prefix, String stationId, int row,
            int col, int ev, boolean isStation, String projName) {
        // 获取瓦片服务配置
        TileConfig config;
        config = MapConfig.seqPanoFTileConfig;

        StringBuilder sb = new StringBuilder();
        sb.append("http://");

        sb.append(config.getServer()).append(":").append(config.getMinLevel())
                .append("/").append(config.getNamePrefix()).append(projName)
                .append("/").append(stationId).append("-").append(prefix)
                .append("-2-").append(3).append("-").append(row).append("-")
                .append(col).append(".jpg");
        return sb.toString();
    }

    /**
     * buildUrlSourceB's logic over seqPanoGTileConfig.
     */
    String buildUrlSourceF(String prefix, String stationId, int cameraId,
            int res, int ev, boolean isStation, String projName) {
        // 获取瓦片服务配置
        TileConfig config;
        int column = 0;
        config = MapConfig.seqPanoGTileConfig;

        StringBuilder sb = new StringBuilder();
        sb.append("http://");

        if (isStation) {
            ev = 0;
            cameraId = 0;
        } else {
            column = res;
        }
        sb.append(config.getServer()).append(":").append(config.getMinLevel())
                .append("/").append(config.getNamePrefix()).append(projName)
                .append("/").append(stationId).append("-").append(prefix)
                .append("-2-").append(ev).append("-").append(cameraId)
                .append("-").append(column).append(".jpg");
        return sb.toString();
    }

    /**
     * Fixed form over seqPanoGTileConfig; level slot always 3.
     */
    String buildUrlSourceFFixed(String prefix, String stationId, int row,
            int col, int ev, boolean isStation, String projName) {
        // 获取瓦片服务配置
        TileConfig config;
        config = MapConfig.seqPanoGTileConfig;

        StringBuilder sb = new StringBuilder();
        sb.append("http://");

        sb.append(config.getServer()).append(":").append(config.getMinLevel())
                .append("/").append(config.getNamePrefix()).append(projName)
                .append("/").append(stationId).append("-").append(prefix)
                .append("-2-").append(3).append("-").append(row).append("-")
                .append(col).append(".jpg");
        return sb.toString();
    }

    /**
     * Base-tile builder over mmsTileConfig; it has no isStation flag, and a cameraId of -1
     * triggers the same zeroing instead.
     */
    String buildUrlSourceA(String prefix, String stationId, int cameraId,
            int res, int ev, String projName) {
        // 获取瓦片服务配置
        TileConfig config;
        int r = 0;
        config = MapConfig.mmsTileConfig;

        StringBuilder sb = new StringBuilder();
        sb.append("http://");
        // For example cameraId -1, res 5, ev 2 ends "-2-0-0-0.jpg", while cameraId 1 with the same
        // values ends "-2-2-1-5.jpg".
        if (cameraId == -1) {
            ev = 0;
            cameraId = 0;
        } else {
            r = res;
        }
        sb.append(config.getServer()).append(":").append(config.getMinLevel())
                .append("/").append(config.getNamePrefix()).append(projName)
                .append("/").append(stationId).append("-").append(prefix)
                .append("-2-").append(ev).append("-").append(cameraId)
                .append("-").append(r).append(".jpg");
        return sb.toString();
    }

}
