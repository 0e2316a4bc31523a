/*
 * Edits the shared CgtConfig: setLayout copies its values into text fields, a full-screen toggle
 * and a theme spinner, and the save button writes them back after confirmation. One click listener
 * handles three targets: the contact screen, the system location settings and saving. Saving
 * parses the numeric fields first and returns at the first one that fails. It then copies the
 * rest, persists with saveCgtConfig and closes the screen only if that succeeds. The layout can
 * also hide the contact row per an intent extra and show an image from ConfigLoader's barcode
 * path.
 */
package com.fenbenix.cgt.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.fenbenix.cgt.R;
import com.fenbenix.cgt.model.DictTypeModel;
import com.fenbenix.cgt.util.ActivityTools;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.Msg;
import com.fenbenix.cgt.util.MsgCallback;
import com.fenbenix.cgt.util.StringUtils;
import com.fenbenix.cgt.util.config.CgtConfig;
import com.fenbenix.cgt.util.config.ConfigLoader;
import com.fenbenix.cgt.view.TitleBar;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class FrmSetting extends BaseActivity
{
	private EditText txtUrl;
	private EditText txtPictureSubmitUrl;
	private EditText txtMapServiceUrl;
	private EditText txtPartLayerIndex;
	private EditText txtGridLayerIndex;
	private EditText txtGpsReportTimer;
	private EditText txtPagingSize;
	private EditText txtUploadEncoding;
	private EditText txtTypeConfigEncoding;
	private ToggleButton btnIsFullScreen;
	private Spinner spinThemeSpin;
	private TextView labelSettingVersion;

	private View btnSaveConfig;
	private View layoutContactSetting;
	private View layoutGPSSetting;

	private ImageView imageView;
	/**
	 * Shared ImageLoader instance; it is initialised in setLayout before displayImage is called.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	@Override
	protected void addEventListener()
	{
		layoutContactSetting.setOnClickListener(onClickListener);
		layoutGPSSetting.setOnClickListener(onClickListener);
		btnSaveConfig.setOnClickListener(onClickListener);
	}

	@Override
	protected void handleMessage(Message msg)
	{
	}

	@Override
	protected void onCancelProgress(DialogInterface dialog)
	{
	}

	@Override
	protected void setLayout()
	{
		// 使用DisplayImageOptions.Builder()创建DisplayImageOptions
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.timeoutcode) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.timeoutcode) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.timeoutcode) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.displayer(new RoundedBitmapDisplayer(20)) // 以圆角显示图片
				.build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		initActivity();
		setContentView(R.layout.setting);

        TitleBar titlebar = (TitleBar) findViewById(R.id.titlebar);
        titlebar.setTitleText(R.string.module_setting);
		titlebar.setToHelpPanelId(R.id.layoutXtszHelp);

		layoutContactSetting = findViewById(R.id.layoutContactSetting);
		layoutGPSSetting = findViewById(R.id.layoutGPSSetting);
		btnSaveConfig = findViewById(R.id.btnSaveConfig);
		txtUrl = (EditText) findViewById(R.id.txtUrl);
		txtPictureSubmitUrl = (EditText) findViewById(R.id.txtPictureSubmitUrl);
		txtMapServiceUrl = (EditText) findViewById(R.id.txtMapServiceUrl);
		txtPartLayerIndex = (EditText) findViewById(R.id.txtPartLayerIndex);
		txtGridLayerIndex = (EditText) findViewById(R.id.txtGridLayerIndex);
		txtGpsReportTimer = (EditText) findViewById(R.id.txtGpsReportTimer);
		txtPagingSize = (EditText) findViewById(R.id.txtPagingSize);
		txtUploadEncoding = (EditText) findViewById(R.id.txtUploadEncoding);
		txtTypeConfigEncoding = (EditText) findViewById(R.id.txtTypeConfigEncoding);
		labelSettingVersion = (TextView) findViewById(R.id.labelSettingVersion);
		btnIsFullScreen = (ToggleButton) findViewById(R.id.btnIsFullScreen);
		spinThemeSpin = (Spinner) findViewById(R.id.spinThemeSpin);

		// 构造下拉列表数据
		List<DictTypeModel> dictTypeList = new ArrayList<DictTypeModel>();
		// Each theme entry's id is its style resource id; the selection loop and the save code
		// parse getId() back to an int to match or store nowTheme.
		dictTypeList.add(new DictTypeModel(R.style.theme_main, getString(R.string.input_setting_theme), null));
		dictTypeList.add(new DictTypeModel(R.style.theme_anim_scale, getString(R.string.input_setting_theme_scale), null));
		dictTypeList.add(new DictTypeModel(R.style.theme_anim_fade, getString(R.string.input_setting_theme_fade), null));
		dictTypeList.add(new DictTypeModel(R.style.theme_anim_zoom, getString(R.string.input_setting_theme_zoom), null));
		
		ArrayAdapter<DictTypeModel> adapter = ActivityTools.getInstance().getSpinAdapter(dictTypeList, this);
		spinThemeSpin.setAdapter(adapter);

        CgtConfig cgtConfig = ApplicationMain.getInstance().getCgtConfig();
        txtUrl.setText(cgtConfig.getRequestUrl());
        txtPictureSubmitUrl.setText(cgtConfig.getPictureSubmitUrl());
		txtMapServiceUrl.setText(cgtConfig.getMapServiceUrl());
		// Appending "" turns the numeric settings into text for the fields.
		txtPartLayerIndex.setText(cgtConfig.getPartLayerIndex() + "");
		txtGridLayerIndex.setText(cgtConfig.getGridLayerIndex() + "");
		txtGpsReportTimer.setText(cgtConfig.getGpsReportTimer() + "");
		txtPagingSize.setText(cgtConfig.getPageSize() + "");
		txtUploadEncoding.setText(cgtConfig.getUploadEncoding());
		txtTypeConfigEncoding.setText(cgtConfig.getTypeConfigEncoding());
		btnIsFullScreen.setChecked(cgtConfig.isFullScreen());
		labelSettingVersion.setText("当前系统版本为：" + getVersionName());
		
		// Selects the first entry whose id equals the saved theme; if none matches, the spinner
		// keeps its default position.
		int count = spinThemeSpin.getCount();
		for (int i = 0; i < count; i++) {
			DictTypeModel themeItem = (DictTypeModel)spinThemeSpin.getItemAtPosition(i);
			if (Integer.parseInt(themeItem.getId()) == cgtConfig.getNowTheme()) {
				spinThemeSpin.setSelection(i, true);
				break;
			}
		}

		// Only an explicit false under NEEDSHOWCONTACTSETTING hides the contact row; a missing key
		// or true leaves it shown.
		if (getIntent() != null && getIntent().getExtras() != null) {
			Bundle bundel = getIntent().getExtras();
			if (bundel.containsKey("NEEDSHOWCONTACTSETTING"))
			{
				boolean needShowContactSetting = bundel.getBoolean("NEEDSHOWCONTACTSETTING");
				if (!needShowContactSetting)
					layoutContactSetting.setVisibility(View.GONE);
			}

		}
		
		// The image is shown only for a non-blank barcode path; otherwise imageView stays null,
		// which returnBitMap checks.
		ConfigLoader configLoader = new ConfigLoader();
		if (StringUtils.isNotBlank(configLoader.getBarcodePath()))		
		{
			imageView = (ImageView) findViewById(R.id.imageView);
			imageLoader.displayImage(configLoader.getBarcodePath(),
					imageView, options);
			
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			// Dispatches by view identity, so the three targets share this one listener.
			if (view == layoutContactSetting)
			{
				Intent intent = new Intent(FrmSetting.this, FrmContact.class);
				startActivity(intent);
			}
			else if (view == layoutGPSSetting)
			{
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent); // 系统定位设置界面
			}
			else if (view == btnSaveConfig)
			{
				Msg.confirm(FrmSetting.this, "确定要保存修改的配置文件？", "保存配置", new MsgCallback() {

					@Override
					public void callBack(Boolean result)
					{
						// Only an explicit true continues; false or null leaves the config
						// untouched.
						if ((result != null) && result)
						{
							CgtConfig cgtConfig = ApplicationMain.getInstance().getCgtConfig();
							try
							{
								// Integer.parseInt throws on empty or non-numeric text such as ""
								// or "5s"; returning keeps the screen open for correction. Setters
								// already called before a failure are not rolled back.
								cgtConfig.setGpsReportTimer(Integer.parseInt(txtGpsReportTimer.getText().toString()));
							}
							catch (Exception e)
							{
								Msg.showInfo(FrmSetting.this, "GPS位置回报时间间隔应输入正整数，请重试！");
								return;
							}
							try
							{
								cgtConfig.setPageSize(Integer.parseInt(txtPagingSize.getText().toString()));
							}
							catch (Exception e)
							{
								Msg.showInfo(FrmSetting.this, "分页记录数应输入正整数，请重试！");
								return;
							}
							try
							{
								// The layer index is passed as raw text, so this catch fires only
								// if the setter itself throws.
								String partLayerIndex = txtPartLayerIndex.getText().toString();
								cgtConfig.setPartLayerIndex(partLayerIndex);
							}
							catch (Exception e)
							{
								Msg.showInfo(FrmSetting.this, "部件图层索引应输入正整数，请重试！");
								return;
							}
							try
							{
								String gridLayerIndex = txtGridLayerIndex.getText().toString();
								cgtConfig.setGridLayerIndex(gridLayerIndex);
							}
							catch (Exception e)
							{
								Msg.showInfo(FrmSetting.this, "网格图层索引应输入正整数，请重试！");
								return;
							}
							// The URL and encoding fields are copied without any checks.
							cgtConfig.setRequestUrl(txtUrl.getText().toString());
							cgtConfig.setPictureSubmitUrl(txtPictureSubmitUrl.getText().toString());
							cgtConfig.setMapServiceUrl(txtMapServiceUrl.getText().toString());
							cgtConfig.setUploadEncoding(txtUploadEncoding.getText().toString());
							cgtConfig.setTypeConfigEncoding(txtTypeConfigEncoding.getText().toString());
							cgtConfig.setFullScreen(btnIsFullScreen.isChecked());
							DictTypeModel themeItem = (DictTypeModel)spinThemeSpin.getSelectedItem();
							// Stores the selected style resource id as the current theme.
							cgtConfig.setNowTheme(Integer.parseInt(themeItem.getId()));

							// The flag keeps the success message and finish outside the try, so
							// the screen closes only after a successful save and stays open for a
							// retry after a failure.
							boolean saveSuccess = false;
							try
							{
                                cgtConfig.saveCgtConfig();
								saveSuccess = true;
							}
							catch (Exception e)
							{
								Msg.showInfo(FrmSetting.this, "保存配置失败！");
							}
							if (saveSuccess)
							{
								Msg.showInfo(FrmSetting.this, "保存配置成功！");
								finish();
							}
						}
					}
				});
			}
		}
	};
	
	
	// 网络连接获取图片
	public Bitmap returnBitMap(String url) {
		// Fetches and decodes the image at the URL synchronously, returning null for a malformed
		// URL or an I/O failure. This is blocking network I/O, which Android expects off the main
		// thread.
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return bitmap;
		}

		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			// Limits only the connect phase, to 5000 ms; no read timeout is set.
			conn.setConnectTimeout(5000);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			// On I/O failure the placeholder is shown, but only if setLayout created imageView.
			if (imageView != null)
				imageView.setImageResource(R.drawable.timeoutcode);
			e.printStackTrace();
		}

		return bitmap;
	}


}
