/*
 * Activity that stores the display width and height in static fields when it is created. It also
 * offers two static helpers that pass a camera id to StationJsonParser and return its vid string
 * or date. Its touch listener returns false, so touches are not consumed and still reach other
 * handlers.
 */
package com.qualelin.truevision;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import java.util.Date;

import unnamed.ImageHandler;
import unnamed.StationRequester;
import unnamed.StationJsonParser;

public class DMIActivity extends Activity implements View.OnTouchListener {

    /**
     * Static, so other classes can read the display size without holding this activity; both
     * fields stay 0 until onCreate has run.
     */
    public static int screenWidth;
    public static int screenHeight;
    private float lastTouchX = 0;
    private float lastTouchY = 0;
    private boolean isTouching = false;
    private float scale = 1.0F;
    private String[] cameraIDs = new String[3];
    StationRequester cloudManager = null;

    private Handler handler = new ImageHandler(this);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
    }

    public static String decodeText(String cameraID) {
        return StationJsonParser.getVidByStationId(cameraID);
    }

    public static Date parseDate(String cameraID) {
        return StationJsonParser.getDateByStationId(cameraID);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

}
