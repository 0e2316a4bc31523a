/*
 * Shows one panorama in a full-screen FrameLayout that holds a PictureShow view and a row of arrow
 * buttons. onCreate builds the layout, then calls loadPanorama. loadPanorama converts the id,
 * swaps the old arrow buttons for new ones through loadArrows, recycles the previous bitmaps, and
 * collects thumbnails and then 24 tiles into the shared bitmaps list for PictureShow. loadTiles
 * appends to that list, so bitmaps must be recreated before it runs.
 */
package com.qualelin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;

import com.qualelin.TV.Exception.TrueMapException;
import com.qualelin.TV.Image.PictureShow;

import java.util.ArrayList;

import unnamed.ArrowClickListener;
import unnamed.LogHelper;
import unnamed.Marker2;
import unnamed.SourceType;
import unnamed.Station;
import unnamed.StationRepository;

public class ImageShowActivity extends Activity
{
	PictureShow pictureShow;
	
	FrameLayout container;
	
	ArrayList arrows;
	ArrayList buttons;
	ArrayList<Bitmap> bitmaps;
	
	Station siteInfo;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		container = new FrameLayout(this);
		pictureShow = new PictureShow(this);
		container.addView(pictureShow);
		setContentView(container);
		
		loadPanorama("000264-0-201104010247060518");
	}
	
	public void loadPanorama(String sampleId)
	{
		try
		{
			sampleId = StationRepository.convertParam(sampleId, "V");
			
			// buttons is null on the first call; only buttons still attached to container are
			// removed.
			if (buttons != null)
			{
				int btnCount = buttons.size();
				for (int i = 0; i < btnCount; i++)
				{
					Button button = (Button)buttons.get(i);
					if (button.getParent() == container)
						container.removeView(button);
				}
			}
			
			// arrows
			loadArrows(sampleId);
			
			// mini pic
			if (bitmaps != null)
			{
				// Frees the previous panorama's bitmaps before the list is replaced.
				int size = bitmaps.size();
				for (int i = 0; i < size; i++)
					bitmaps.get(i).recycle();
			}
			bitmaps = new ArrayList<Bitmap>();
			
			LogHelper.logDebug("获取缩略图图片前");
			Bitmap[] minibmps = StationRepository.loadBitmaps(sampleId);
			LogHelper.logDebug("获取缩略图图片后");
			// Thumbnails come first in the list, so tiles are appended after them.
			for (int i = 0, length = minibmps.length; i < length; i++)
			{
				bitmaps.add(minibmps[i]);
			}
			
			// tiles
			loadTiles(sampleId);
			
			// Reached only when every tile loaded without an exception.
			pictureShow.showImages(bitmaps);
		}
		catch (TrueMapException ex)
		{
			ex.printStackTrace();
			// Shows whatever was collected before the failure: if loadBitmaps threw, that is the
			// new empty list; if convertParam threw, it is the old, not yet recycled list; on a
			// first-call conversion failure nothing is shown.
			if (bitmaps != null)
				pictureShow.showImages(bitmaps);
		}
	}
	
	/**
	 * Fetches a 6 by 4 grid of level-3 tiles, row r and column c; the first exception stops the
	 * grid and passes up to loadPanorama.
	 */
	void loadTiles(String sampleId) throws TrueMapException
	{
		LogHelper.logDebug("获取切片图片前");
		for (int r = 0; r < 6; r++)
		{
			for (int c = 0; c < 4; c++)
			{
				Bitmap bitmap = StationRepository.loadBitmapTile(sampleId, 3, r, c, SourceType.DEFAULT);
				bitmaps.add(bitmap);
			}
		}
		LogHelper.logDebug("获取切片图片后\n\n");
		
		LogHelper.saveLog(Environment.getExternalStorageDirectory().getPath() + "/TrueMapCache/log.txt");
	}
	
	void loadArrows(String sampleId)
	{
		try
		{
			// Replaced on every call; loadPanorama has already detached the previous buttons.
			buttons = new ArrayList();
			sampleId = StationRepository.formatDisplayText(sampleId);
			LogHelper.logDebug("获取测站点信息前");
			siteInfo = StationRepository.queryStation(sampleId, SourceType.DEFAULT);
			LogHelper.logDebug("获取测站点信息后");
			LogHelper.logDebug("获取箭头信息前");
			arrows = StationRepository.listStations(siteInfo, SourceType.DEFAULT);
			
			for (int i = 0, count = arrows.size(); i < count; i++)
			{
				Button button = new Button(this);
				
				double angle = ((Marker2)arrows.get(i)).getRelativeAngle();
				String arrowSampleId = ((Marker2)arrows.get(i)).getTitle();
				button.setText(String.valueOf(angle));
				button.setClickable(true);
				
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100, 100);
				params.gravity = Gravity.BOTTOM | Gravity.LEFT;
				// Buttons are 100 by 100 along the bottom edge, left to right: button i sits i*100
				// from the left, so the third one is at 200.
				params.leftMargin = i * 100;
				container.addView(button, params);
				buttons.add(button);
				
				button.setOnClickListener(new ArrowClickListener(this, arrowSampleId));
			}
			LogHelper.logDebug("获取箭头信息后");
		}
		catch (TrueMapException ex)
		{
			// After a failure, buttons keeps only the buttons added so far, while arrows and
			// siteInfo may still hold earlier values.
			ex.printStackTrace();
		}
	}
}
