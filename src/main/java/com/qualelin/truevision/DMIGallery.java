/*
 * Gallery of the three image levels of one station that lets a drag pan and a pinch zoom the
 * selected MyImageView, with the normal swipe between items still working. loadData builds a
 * three-item StationDataSet, binds it through ImageAdapter2 with the tile cache, and selects item
 * 1. update, as an Observer, then receives Station results and either copies in the station id and
 * scale or clears the views. Each touch goes to a GestureDetector and then to a per-action switch
 * for pinch zoom and vertical snap-back. onScroll decides whether a drag pans the enlarged image
 * or scrolls the gallery. release evicts the three cached tiles and drops the data set, so
 * loadData has to run again before reset or the zoom methods are used.
 */
package com.qualelin.truevision;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import com.qualelin.TV.Exception.TrueMapException;

import java.util.Observable;
import java.util.Observer;

import unnamed.DmiLoadListener;
import unnamed.GalleryAdapterCallback;
import unnamed.GalleryAdapterHandler;
import unnamed.GalleryAdapterListener;
import unnamed.GalleryAdapterObserver;
import unnamed.ImageAdapter2;
import unnamed.LifecycleCallback;
import unnamed.LoadListener;
import unnamed.MapConfig;
import unnamed.Md5Util;
import unnamed.PositionListener;
import unnamed.DmiGalleryItemSelectedListener;
import unnamed.DmiGalleryGestureListener;
import unnamed.StationDataSet;
import unnamed.Station;
import unnamed.StationRepository;
import unnamed.TileBitmapHolder;
import unnamed.TileCacheManager;
import unnamed.TileConfig;
import unnamed.TimeRecord;

public class DMIGallery extends Gallery implements Observer {
    /**
     * Tile cache shared with the adapter; release uses it to evict this station's three level
     * tiles.
     */
    private TileCacheManager resourceManager;
    /**
     * Holds three TileBitmapHolder items with levels 0, 1 and 2 once loadData has run; null before
     * loadData and after release.
     */
    private StationDataSet dataSet;
    private Station currentStationInfo;
    private GestureDetector gestureDetector;
    private ImageAdapter2 imageAdapter;
    private Context context;
    /**
     * Reference to the view under the gesture, refreshed on every touch event and on an onScroll
     * at the last visible item.
     */
    private MyImageView selectedImageView;
    /**
     * Item position captured at ACTION_DOWN.
     */
    private int selectedPosition;
    /**
     * Finger spacing at the first two-pointer move of a pinch; 0 means the current pinch has no
     * baseline yet.
     */
    float initialDistance = 0;
    /**
     * Image scale captured at ACTION_DOWN; a pinch multiplies it by the ratio of the finger
     * spacings.
     */
    float initialScale = 0;
    private PositionListener scaleListener;
    private LifecycleCallback stateListener;
    private PreloadDataListener preloadDataListener;
    private ClickStreetViewListener clickStreetViewListener;

    /**
     * Three one-character camera codes written by loadStationInfo from the first three characters
     * of a station id.
     */
    private String[] cameraIDs = new String[3];
    private LoadListener loadListener;
    private DmiLoadListener firstPictureLoadListener;


    /**
     * These static accessors let other classes reach the private fields; each returns the field's
     * value at the time of the call.
     */
    public static MyImageView getSelectedImageView(DMIGallery gallery) {
        return gallery.selectedImageView;
    }

    public static void setSelectedImageView(DMIGallery gallery, MyImageView imageView) {
        gallery.selectedImageView = imageView;
    }

    public static ImageAdapter2 getImageAdapter(DMIGallery gallery) {
        return gallery.imageAdapter;
    }

    public static TileCacheManager getResourceManager(DMIGallery gallery) {
        return gallery.resourceManager;
    }

    public static StationDataSet getDataSet(DMIGallery gallery) {
        return gallery.dataSet;
    }

    public static Station getCurrentStationInfo(DMIGallery gallery) {
        return gallery.currentStationInfo;
    }

    /**
     * Unlike the two-argument constructor, this one sets neither the unselected alpha nor the
     * item-selected listener.
     */
    public DMIGallery(Context context) {
        super(context);
        this.context = context;
        gestureDetector = new GestureDetector(new DmiGalleryGestureListener(this, null));
    }

    /**
     * Constructor that Android calls when the view is inflated from a layout, and the only one
     * that installs DmiGalleryItemSelectedListener.
     */
    public DMIGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        //设置未选中项的透明度
        setUnselectedAlpha(100f);
        gestureDetector = new GestureDetector(new DmiGalleryGestureListener(this, null));
        setOnItemSelectedListener(new DmiGalleryItemSelectedListener(this));
    }

    public DMIGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        gestureDetector = new GestureDetector(new DmiGalleryGestureListener(this, null));
    }

    public static LifecycleCallback getStateListener(DMIGallery gallery) {
        return gallery.stateListener;
    }

    public static ClickStreetViewListener getClickStreetViewListener(DMIGallery gallery) {
        return gallery.clickStreetViewListener;
    }

    public static LoadListener getLoadListener(DMIGallery gallery) {
        return gallery.loadListener;
    }

    public static PreloadDataListener getPreloadDataListener(DMIGallery gallery) {
        return gallery.preloadDataListener;
    }

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public static DmiLoadListener getFirstPictureLoadListener(DMIGallery gallery) {
        return gallery.firstPictureLoadListener;
    }

    public void setFirstPictureLoadListener(DmiLoadListener firstPictureLoadListener) {
        this.firstPictureLoadListener = firstPictureLoadListener;
    }

    void setScaleListener(PositionListener scaleListener) {
        this.scaleListener = scaleListener;
    }

    void setStateListener(LifecycleCallback stateListener) {
        this.stateListener = stateListener;
    }

    void setClickStreetViewListener(ClickStreetViewListener clickStreetViewListener) {
        this.clickStreetViewListener = clickStreetViewListener;
    }

    /**
     * 刷新自己
     */
    public void refresh() {
        // Does nothing before loadData, because the adapter is created there. resetViews runs
        // first, and then notifyDataSetChanged asks the gallery to rebuild its item views from the
        // adapter.
        if (this.imageAdapter != null) {
            this.imageAdapter.resetViews();
            this.imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化三层数据并绑定适配器
     */
    public void loadData(TileCacheManager resourceManager) {
        // Every call replaces the data set and the adapter, so listeners added to an earlier
        // adapter stay on that adapter and are not moved to the new one.
        this.dataSet = new StationDataSet();
        this.dataSet.getItems().clear();
        // Items are added in level order, so each item's level equals its adapter position (0, 1,
        // 2).
        for (int i = 0; i < 3; i++) {
            TileBitmapHolder resourceInfo = new TileBitmapHolder();
            resourceInfo.setLevel(i);
            this.dataSet.getItems().add(resourceInfo);
        }
        this.resourceManager = resourceManager;
        this.imageAdapter = new ImageAdapter2(this.context);
        this.imageAdapter.setResourceManager(this.resourceManager);
        this.imageAdapter.setDataSet(this.dataSet);
        // The cache and the data set are handed to the adapter before setAdapter, so the adapter
        // has both before the gallery first asks it for views.
        this.setAdapter(this.imageAdapter);

        //第一个可见图片，从1开始
        setSelection(1);

        //注册事件
        this.imageAdapter.addListener(new GalleryAdapterListener(this));
        this.imageAdapter.addListener(new GalleryAdapterObserver(this));
        this.imageAdapter.addListener(new GalleryAdapterCallback(this));
        this.imageAdapter.addListener(new GalleryAdapterHandler(this));
    }

    /**
     * Pans the selected image while it is larger than the gallery, and passes the drag to
     * Gallery's own scrolling once an image edge is reached. distanceX and distanceY are previous
     * minus current finger positions, so a positive value means the finger moved left or up; the
     * image is moved by their negatives. The method returns false on every path, including the
     * paths where the image was panned.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        View v = getSelectedView();
        //当前选择的item
        int selectedItemPosition = getSelectedItemPosition();
        //首个getvew的position
        int firstVisiblePosition = getFirstVisiblePosition();
        //末个getvew的position
        int lastVisiblePosition = getLastVisiblePosition();

        // Panning is only considered when the selected item is also the last visible item, so no
        // item to its right is showing.
        if (selectedItemPosition == lastVisiblePosition) {
            selectedImageView = (MyImageView) v;


            TileBitmapHolder currentResourceInfo = (TileBitmapHolder) dataSet.getItems().get(selectedItemPosition);

            // The translate entries of the image matrix are the image's left (MTRANS_X) and top
            // (MTRANS_Y) edges in view coordinates.
            float[] matrixvalues = new float[9];
            selectedImageView.getImageMatrix().getValues(matrixvalues);

            // Displayed size is the bitmap size times the current scale; a 1000 px wide bitmap at
            // scale 0.5 is 500 px wide.
            float imgWidth = (selectedImageView.getCurrentScale() * selectedImageView.getImageWidth());
            float imgHeight = (selectedImageView.getCurrentScale() * selectedImageView.getImageHeight());

            // The int casts truncate, so an image that is larger than the gallery by less than one
            // pixel counts as fitting, and the gallery scrolls instead of panning.
            if ((int) imgWidth > this.getWidth() || (int) imgHeight > this.getHeight()) {
                float imageRight = matrixvalues[Matrix.MTRANS_X] + imgWidth;
                Rect currBound = new Rect();
                selectedImageView.getGlobalVisibleRect(currBound);

                // A downward drag that would leave the top edge at 1 px or more below the gallery
                // top has its vertical part dropped. An upward drag that would bring the bottom
                // edge to or above the gallery bottom gets distanceY set to the gallery height
                // minus the current bottom edge.
                if (matrixvalues[Matrix.MTRANS_Y] - distanceY >= 1 && distanceY <= 0) {
                    distanceY = 0;
                } else if (matrixvalues[Matrix.MTRANS_Y] + imgHeight - distanceY <= this.getHeight() && distanceY > 0) {
                    distanceY = this.getHeight() - (matrixvalues[Matrix.MTRANS_Y] + imgHeight);
                }

                // Finger moving left: if the right edge would land within 2 px of the gallery's
                // right side during a drag with more than 2 px of vertical motion, distanceX snaps
                // to the exact overhang. With width 720, right edge 900 and distanceX 179, the gap
                // is 1, so distanceX becomes 180 and translateBy gets -180. The image pans while
                // at least 2 px would still hang over and the selected item is also the first
                // visible one; otherwise the gallery scrolls.
                if (distanceX >= 0) {
                    //像素会大于屏幕
                    if (Math.abs(imageRight - this.getWidth() - distanceX) < 2 && Math.abs(distanceY) > 2) {
                        distanceX = imageRight - this.getWidth();
                        selectedImageView.translateBy(-distanceX, -distanceY);
                    } else if (imageRight - this.getWidth() - distanceX >= 2 && firstVisiblePosition == selectedItemPosition) {
                        selectedImageView.translateBy(-distanceX, -distanceY);
                    } else {
                        super.onScroll(e1, e2, distanceX, distanceY);
                    }
                } else if (distanceX <= 0) {
                    //拉右边图片
                    if (Math.abs(matrixvalues[Matrix.MTRANS_X] - distanceX) < 2 && Math.abs(distanceY) > 2) {
                        distanceX = -matrixvalues[Matrix.MTRANS_X];
                        selectedImageView.translateBy(-distanceX, -distanceY);
                    } else if (matrixvalues[Matrix.MTRANS_X] - distanceX <= -2) {
                        selectedImageView.translateBy(-distanceX, -distanceY);
                    } else {
                        super.onScroll(e1, e2, distanceX, distanceY);
                    }
                }
            } else {
                super.onScroll(e1, e2, distanceX, distanceY);
            }
        } else {
            super.onScroll(e1, e2, distanceX, distanceY);
        }
        return false;
    }

    /**
     * Returning false without calling super means Gallery never starts its fling animation, so a
     * fast swipe moves the gallery only as far as onScroll moved it.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    /**
     * The event goes to the extra GestureDetector first, then to the pinch-zoom and snap-back
     * handling of the selected image, and finally to Gallery so it can still scroll and select. A
     * move with more than two pointers is the only case that returns early without reaching
     * Gallery.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View v = this.getSelectedView();
        selectedImageView = (MyImageView) v;


        this.gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            // A new touch clears the pinch baseline and records the current scale and position, so
            // each pinch scales relative to the state at the start of the gesture.
            case MotionEvent.ACTION_DOWN:
                // Set the start scale
                initialDistance = 0;
                initialScale = selectedImageView.getCurrentScale();
                // Get the current index
                selectedPosition = this.getSelectedItemPosition();
                break;
            // When a single finger lifts and the image is larger than the gallery, the image is
            // flung back by the size of any gap at the top or bottom over 200 ms. A top edge at 40
            // gives fling(-40, 200).
            case MotionEvent.ACTION_UP:
                if (event.getPointerCount() < 2 && v instanceof MyImageView) {
                    selectedImageView = (MyImageView) v;

                    float imgWidth = (selectedImageView.getCurrentScale() * selectedImageView.getImageWidth());
                    float imgHeight = (selectedImageView.getCurrentScale() * selectedImageView.getImageHeight());

                    if ((int) imgWidth > this.getWidth() || (int) imgHeight > this.getHeight()) {
                        float[] matrixvalues = new float[9];
                        selectedImageView.getImageMatrix().getValues(matrixvalues);
                        float imageTop = matrixvalues[Matrix.MTRANS_Y];
                        float imageBottom = matrixvalues[Matrix.MTRANS_Y] + imgHeight;

                        if (imageTop > 0) {

                            selectedImageView.fling(-matrixvalues[Matrix.MTRANS_Y], 200);
                        }
                        if (imageBottom < this.getHeight()) {

                            selectedImageView.fling(this.getHeight() - imageBottom, 200);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The first two-pointer move only records the finger spacing; later moves compute
                // a scale from it. scaleListener is called without a null check, so it must be set
                // before any pinch.
                if (event.getPointerCount() == 2) {

                    float x = event.getX(0) - event.getX(1);
                    float y = event.getY(0) - event.getY(1);
                    // 计算两个点的距离
                    float newDistance = (float) Math.sqrt(x * x + y * y);
                    // second finger
                    if (initialDistance == 0) {
                        // Set the distance
                        initialDistance = newDistance;

                    } else {
                        // Spacing that grows from 200 px to 300 px at an initial scale of 1.0
                        // gives 300/200 × 1.0 = 1.5.
                        float newScale = (newDistance / initialDistance) * initialScale;
                        // 通知监听器，缩放完毕
                        scaleListener.onPosition(newScale, selectedImageView.getLowerBound(),
                                selectedImageView.getUpperBound());
                        // The focus x + getX(1) equals getX(0), and likewise for y, so zooming
                        // centres on the first pointer, not on the midpoint of the two fingers.
                        selectedImageView.zoomToBounded(newScale, x + event.getX(1), y + event.getY(1));
                    }
                } else if (event.getPointerCount() > 2) {
                    return true;
                }
                break;
        }
        // Gallery still receives the event after the custom handling, so item scrolling and
        // selection keep working.
        return super.onTouchEvent(event);
    }

    float getImageLeft() {
        // Returns the selected image's left edge cast to int, which truncates toward zero, so
        // -12.7 comes back as -12.0. The selected view must be a non-null MyImageView.
        MyImageView imageView = (MyImageView) this.getSelectedView();
        float imgWidth = (imageView.getCurrentScale() * imageView
                .getImageWidth());
        float imgHeight = (imageView.getCurrentScale() * imageView.getImageHeight());

        float[] matrixvalues = new float[9];
        imageView.getImageMatrix().getValues(matrixvalues);

        int imageLeft = (int) matrixvalues[Matrix.MTRANS_X];

        return imageLeft;
    }

    float getImageRight() {
        // The right edge is translate X plus the scaled width, not rounded; translate -100 with a
        // 2000 px bitmap at scale 0.5 gives 900.
        MyImageView imageView = (MyImageView) this.getSelectedView();
        float imgWidth = (imageView.getCurrentScale() * imageView.getImageWidth());
        float imgHeight = (imageView.getCurrentScale() * imageView.getImageHeight());

        float[] matrixvalues = new float[9];
        imageView.getImageMatrix().getValues(matrixvalues);

        float imageRight = matrixvalues[Matrix.MTRANS_X] + imgWidth;

        return imageRight;
    }

    /**
     * 放大
     */
    void zoomIn() {
        // Multiplies the scale by 1.25, reports it to scaleListener (which must be set) and
        // animates about the gallery centre over 200 ms. A result within 0.001 of the upper bound
        // is replaced by the exact bound, so 0.64 with an upper bound of 0.8 animates to 0.8.
        MyImageView imageView = (MyImageView) this.getSelectedView();
        float newScale = imageView.getCurrentScale() * 1.25F;
        // 通知监听器，缩放完毕
        scaleListener.onPosition(newScale, imageView.getLowerBound(), imageView.getUpperBound());
        if (Math.abs(newScale - imageView.getUpperBound()) < 0.001) {
            imageView.animateZoom(imageView.getUpperBound(), this.getWidth() / 2, this.getHeight() / 2, 200);
        } else {
            imageView.animateZoom(newScale, this.getWidth() / 2, this.getHeight() / 2, 200);
        }
    }

    /**
     * 缩小
     */
    void zoomOut() {
        // Same steps as zoomIn with factor 0.8, the inverse of 1.25, snapping to the lower bound
        // within 0.001; 0.5 with a lower bound of 0.4 animates to 0.4.
        MyImageView imageView = (MyImageView) this.getSelectedView();
        float newScale = imageView.getCurrentScale() * 0.8F;

        // 通知监听器，缩放完毕
        scaleListener.onPosition(newScale, imageView.getLowerBound(), imageView.getUpperBound());
        if (Math.abs(newScale - imageView.getLowerBound()) < 0.001) {
            imageView.animateZoom(imageView.getLowerBound(), this.getWidth() / 2, this.getHeight() / 2, 200);
        } else {
            imageView.animateZoom(newScale, this.getWidth() / 2, this.getHeight() / 2, 200);
        }
    }

    /**
     * data is cast to Station, so anything else throws ClassCastException. A count of 2 copies the
     * station id and scale into the data set and calls onStart. A count of 0 clears the data set
     * and views and calls onError. Any other count, or an update that arrives before loadData or
     * after release, changes nothing.
     */
    @Override
    public void update(Observable o, Object data) {
        if (dataSet != null) {

            if (((Station) data).getCount() == 2) {
                //请求成功
                this.currentStationInfo = ((Station) data);

                dataSet.setStationId(this.currentStationInfo.getStationId());

                this.dataSet.setScale(this.currentStationInfo.getScale());
                if (this.stateListener != null)
                    this.stateListener.onStart();
            } else if (((Station) data).getCount() == 0) {
                //请求失败
                dataSet.clear();
                imageAdapter.resetViews();
                if (this.stateListener != null)
                    this.stateListener.onError();
            }
        }
    }

    /**
     * dataSet and imageAdapter are used without null checks, so loadData must have run; the state
     * listener gets onError, as it does after a failed request.
     */
    public void reset() {
        dataSet.reset();
        imageAdapter.resetViews();
        if (stateListener != null)
            this.stateListener.onError();
    }

    /**
     * Evicts the station's three level tiles from the cache, keyed by the MD5 hex of the station
     * id followed by the level digit: id ABC gives keys from ABC0, ABC1 and ABC2. It then clears
     * the views and drops the data set; a second call does nothing because dataSet is null by
     * then.
     */
    public void release() {
        if (this.dataSet != null) {

            if (this.dataSet.getItems() != null) {
                for (int i = 0; i < 3; i++) {
                    String key = Md5Util.md5Hex((this.dataSet.getStationId() + "" + i).getBytes());
                    if (resourceManager.isCached(key))
                        resourceManager.remove(key);
                }
            }
            this.dataSet.clear();
            imageAdapter.resetViews();
            imageAdapter.releaseViews();

            this.dataSet.getItems().clear();
            this.dataSet = null;
        }
    }

    /**
     * Returns the array itself, so callers see later writes made by loadStationInfo.
     */
    public static String[] getCameraIDs(DMIGallery gallery) {
        return gallery.cameraIDs;
    }

    /**
     * 根据ID解析出三个相机编号
     *
     * @param id
     */
    public void loadStationInfo(String id) {

        // A RuntimeException from the lookup is printed and leaves cameraIDs unchanged. Otherwise
        // the record's size goes into the shared MapConfig.imagePixOri, and the first three
        // characters of the record's station id become the three camera codes: an id starting ABC
        // gives A, B and C. The id needs at least three characters, or substring throws.
        TimeRecord record = null;
        try {
            record = StationRepository.findRecord(id);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return;
        }

        String id0 = record.getStationId();
        MapConfig.imagePixOri = record.getSize();

        String camA0 = id0.substring(0, 1);
        String camA1 = id0.substring(1, 2);
        String camA2 = id0.substring(2, 3);


        cameraIDs[0] = camA0;
        cameraIDs[1] = camA1;
        cameraIDs[2] = camA2;

    }


    /**
     * Builds a jpg URL from MapConfig.mmsTileConfig as server, a colon, the config's min level, a
     * slash, the name prefix plus panoramicID, a slash, then camA-dateBegin-2-level-type-block. A
     * stationLevel of -1 sets level, type and block to 0; otherwise type is stationLevel, level is
     * imageLevel and block is dateBlock. stationLevel 3, imageLevel 1 and dateBlock 5 end in
     * -2-1-3-5.jpg.
     */
    public String buildImageUrl(String dateBegin, String camA, int stationLevel, int dateBlock, int imageLevel, String panoramicID) {
        int imgtype = stationLevel;
        int numBlock = 0;
        int numLevel = imageLevel;

        if (stationLevel == -1) {
            numLevel = 0;
            imgtype = 0;

        } else {
            numBlock = dateBlock;
        }

        TileConfig imageConfig = MapConfig.mmsTileConfig;
        StringBuilder imageBuilder = new StringBuilder();
        imageBuilder.append("http://").append(imageConfig.getServer()).append(":")
                .append(imageConfig.getMinLevel()).append("/").append(imageConfig.getNamePrefix())
                .append(panoramicID).append("/").append(camA).append("-").append(dateBegin)
                .append("-2-").append(numLevel).append("-").append(imgtype).append("-")
                .append(numBlock).append(".jpg");
        return imageBuilder.toString();
    }

    /**
     * 按缩放等级缩放当前图片
     *
     * @param level 缩放等级，1到4
     */
    void zoomTo(int level) {
        // Level 1 targets the lower bound, 2 the lower bound × 1.25, 3 the lower bound × 1.5625
        // and 4 the upper bound, each animated about the centre over 200 ms. A lower bound of 0.4
        // gives 0.4, 0.5 and 0.625 for levels 1 to 3. Any other level, or no selected view, does
        // nothing.
        MyImageView imageView = (MyImageView) this.getSelectedView();
        if (imageView != null) {
            float lowerBound = imageView.getLowerBound();
            float upperBound = imageView.getUpperBound();

            if (level == 1) {
                imageView.animateZoom(lowerBound, this.getWidth() / 2, this.getHeight() / 2, 200);
            } else if (level == 2) {
                lowerBound = lowerBound * (float) Math.pow(1.25, 1);
                imageView.animateZoom(lowerBound, this.getWidth() / 2, this.getHeight() / 2, 200);
            } else if (level == 3) {
                lowerBound = lowerBound * (float) Math.pow(1.25, 2);
                imageView.animateZoom(lowerBound, this.getWidth() / 2, this.getHeight() / 2, 200);
            } else if (level == 4) {
                imageView.animateZoom(upperBound, this.getWidth() / 2, this.getHeight() / 2, 200);
            }
        }
    }

    /**
     * 获取当前的缩放等级
     */
    int getZoomLevel() {
        // Maps the scale back to a level by ranges. Below lower × 1.25 is 1; below lower × 1.5625
        // is 2; from upper × 0.8 up to upper - 0.1 is 3; within 0.1 of upper is 4. A scale in none
        // of these ranges, or no selected view, gives 0. With lower 0.4 and upper 2.0: 0.45 gives
        // 1, 0.55 gives 2, 1.7 gives 3, 1.95 gives 4 and 1.0 gives 0.
        MyImageView imageView = (MyImageView) this.getSelectedView();
        if (imageView != null) {
            float current_scale = imageView.getCurrentScale();
            if (current_scale < imageView.getLowerBound() * 1.25f) {
                return 1;
            } else if (current_scale >= imageView.getLowerBound() * 1.25 && current_scale < imageView.getLowerBound() * 1.25f * 1.25f) {
                return 2;
            } else if (current_scale >= imageView.getUpperBound() * 0.8 && current_scale < imageView.getUpperBound() - 0.1f) {
                return 3;
            } else if (Math.abs((current_scale - imageView.getUpperBound())) <= 0.1f) {
                return 4;
            }
        }
        return 0;
    }



    public void setPreloadDataListener(PreloadDataListener preloadDataListener) {
        this.preloadDataListener = preloadDataListener;
    }


}
