/*
 * Loads panoramas for a test run and reports each load step to a LoadHandler through Messages.
 * onCreate builds a PictureShow, a counter label, back and forward buttons, and two lists of
 * sample ids, then sets up TrueVision with a cache folder on external storage. Each button click
 * shifts mode within 0..2 and calls runTest, which disables both buttons and starts a
 * LoadTestThread. loadPanorama recycles the old bitmaps, loads a thumbnail chosen by
 * MapConfig.modeTwo, then calls loadTiles, which sends one message per tile.
 */
package com.qualelin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qualelin.TV.Exception.TrueMapException;
import com.qualelin.TV.Image.PictureShow;
import com.qualelin.TV.TrueVision.TrueVision;

import java.util.ArrayList;

import unnamed.LoadHandler;
import unnamed.LoadTestThread;
import unnamed.LogHelper;
import unnamed.MapConfig;
import unnamed.NetworkTypeHelper;
import unnamed.SourceType;
import unnamed.StationRepository;

public class ImageShowActivityTest extends Activity implements View.OnClickListener
{
	FrameLayout container;
	public PictureShow pictureShow;
	public Button backButton, forwardButton;
	public TextView counterView;
	ArrayList buttons;
	public ArrayList bitmaps;
	
	TrueVision trueVision;
	
	/**
	 * Kept within 0..2 by onClick.
	 */
	public int mode = 1;
	public ArrayList sampleIds = new ArrayList();
	public ArrayList altSampleIds = new ArrayList();
	
	boolean loading = false;
	
	/**
	 * Receives the progress messages; what=1 marks the end of a load, whether the last tile was
	 * reached or the id conversion failed.
	 */
	Handler handler = new LoadHandler(this);
	
	int counter = 0;
	int limit = 5;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		container = new FrameLayout(this);
		pictureShow = new PictureShow(this);
		container.addView(pictureShow);
		setContentView(container);
		
		counterView = new TextView(this);
		counterView.setText("0");
		// The counter label sits 100 by 100 at top centre; back is placed bottom-left and forward
		// bottom-centre.
		FrameLayout.LayoutParams counterParams = new FrameLayout.LayoutParams(100, 100);
		counterParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		container.addView(counterView, counterParams);
		
		backButton = new Button(this);
		backButton.setClickable(true);
		backButton.setText("后退");
		FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(100, 100);
		backParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
		forwardButton = new Button(this);
		forwardButton.setClickable(true);
		forwardButton.setText("前进");
		FrameLayout.LayoutParams fowardParams = new FrameLayout.LayoutParams(100, 100);
		fowardParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		container.addView(backButton, backParams);
		container.addView(forwardButton, fowardParams);
		backButton.setOnClickListener(this);
		forwardButton.setOnClickListener(this);
		
		sampleIds.add("000073-V-201201260312420232");
		sampleIds.add("000073-V-201201260312440342");
		sampleIds.add("000073-V-201201260312430338");
		altSampleIds.add("000274-0-200705280717270050");
		altSampleIds.add("000274-0-200705280717280050");
		altSampleIds.add("000263-0-200807310754510033");
		
		// A load failure is only printed; the activity stays open either way.
		initTrueVision();
	}
	
	private void initTrueVision()
	{
		trueVision = new TrueVision(this);
		String cachePath = Environment.getExternalStorageDirectory().getPath() + "/TrueMapCache";
		
		try
		{
			trueVision.loadMap(SourceType.DEFAULT, cachePath);
		}
		catch (TrueMapException e)
		{
			e.printStackTrace();
		}
	}
	
	void runTest()
	{
		// While disabled, clicks cannot start another LoadTestThread.
		backButton.setEnabled(false);
		forwardButton.setEnabled(false);
		LogHelper.logDebug(NetworkTypeHelper.getNetworkTypeName(this));
		LogHelper.logDebug("版本" + MapConfig.modeTwo);
		new LoadTestThread(this).start();
	}
	
	public void loadPanorama(String sampleId)
	{
		try
		{
			sampleId = StationRepository.convertParam(sampleId, "1");
		}
		catch (TrueMapException ex)
		{
			ex.printStackTrace();
			// No tiles are loaded in this case, but bitmaps is made non-null and what=1 is sent,
			// so the handler still sees a finished load.
			if (bitmaps == null)
				bitmaps = new ArrayList();
			handler.sendEmptyMessage(1);
			return;
		}
		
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
		
		// mini pic
		if (bitmaps != null)
		{
			// Frees the previous panorama's bitmaps before the list is replaced.
			int size = bitmaps.size();
			for (int i = 0; i < size; i++)
				((Bitmap)bitmaps.get(i)).recycle();
		}
		bitmaps = new ArrayList();
		
		LogHelper.logDebug("获取缩略图图片前");
		Bitmap[] minibmps = null;
		// modeTwo 1 uses the level-0 tile at (0,0) as the thumbnail; 2 uses loadBitmaps and skips
		// null entries; any other value adds no thumbnail. A failure here is printed and tile
		// loading still runs.
		if (MapConfig.modeTwo == 1)
		{
			Bitmap bitmap = null;
			try
			{
				bitmap = StationRepository.loadBitmapTile(sampleId, 0, 0, 0, SourceType.DEFAULT);
			}
			catch (TrueMapException e)
			{
				e.printStackTrace();
			}
			LogHelper.logDebug("获取缩略图图片后");
			if (bitmap != null)
				bitmaps.add(bitmap);
		}
		else if (MapConfig.modeTwo == 2)
		{
			try
			{
				minibmps = StationRepository.loadBitmaps(sampleId);
			}
			catch (TrueMapException e)
			{
				e.printStackTrace();
			}
			LogHelper.logDebug("获取缩略图图片后");
			if (minibmps != null)
			{
				for (int i = 0, length = minibmps.length; i < length; i++)
				{
					if (minibmps[i] != null)
						bitmaps.add(minibmps[i]);
				}
			}
		}
		
		loadTiles(sampleId);
	}
	
	void loadTiles(String sampleId)
	{
		// A what=0 message is sent before the first tile is requested.
		Message message = new Message();
		handler.sendMessage(message);
		LogHelper.logDebug("获取切片图片前");
		
		// 4 by 6 = 24 level-3 tiles. Mode 1 passes (r,c), so the first index runs 0..3; mode 2
		// passes (c,r), so it runs 0..5.
		for (int r = 0; r < 4; r++)
		{
			for (int c = 0; c < 6; c++)
			{
				if (MapConfig.modeTwo == 1)
				{
					Bitmap bitmap = null;
					try
					{
						bitmap = StationRepository.loadBitmapTile(sampleId, 3, r, c, SourceType.DEFAULT);
					}
					catch (TrueMapException e)
					{
						e.printStackTrace();
					}
					// A failed tile is skipped, so the list can hold fewer than 24 tiles.
					if (bitmap != null)
						bitmaps.add(bitmap);
				}
				else if (MapConfig.modeTwo == 2)
				{
					Bitmap bitmap = null;
					try
					{
						bitmap = StationRepository.loadBitmapTile(sampleId, 3, c, r, SourceType.DEFAULT);
					}
					catch (TrueMapException e)
					{
						e.printStackTrace();
					}
					if (bitmap != null)
						bitmaps.add(bitmap);
				}

				// what = 1 marks the last tile
				Message message1 = new Message();
				// Only the 24th iteration (r=3, c=5) sets what=1; the other 23 send what=0, and
				// this message goes out even when that tile failed.
				if (r == 3 && c == 5)
				{
					message1.what = 1;
				}
				handler.sendMessage(message1);
			}
		}
		LogHelper.logDebug("获取切片图片后\n\n");
		
		LogHelper.saveLog(Environment.getExternalStorageDirectory().getPath() + "/TrueMapCache/log.txt");
	}
	
	@Override
	public void onClick(View view)
	{
		// Back wraps 0 to 2, for example mode 0 becomes -1 and then 2; forward wraps 2 to 0. A
		// click from any other view still runs the test without changing mode.
		if (view == backButton)
		{
			mode--;
			if (mode < 0)
				mode = 2;
		}
		else if (view == forwardButton)
		{
			mode++;
			if (mode > 2)
				mode = 0;
		}
		
		runTest();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The three items use ids 0, 1 and 2, each in its own group and order.
		menu.add(0, 0, 0, "老版本方式");
		menu.add(1, 1, 1, "新版本方式");
		menu.add(2, 2, 2, "自动测试");
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return true;
	}
}
