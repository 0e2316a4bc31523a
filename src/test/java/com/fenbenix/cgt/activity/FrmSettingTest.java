/*
 * Robolectric tests of the settings screen, opened either from the home screen or from the login
 * menu. Edited fields are saved through a confirmation dialog. Saved values are read back with a
 * new ConfigLoader to show they were persisted, and one test also checks the live config held by
 * ApplicationMain. openFromHome and the login test each build the screen from the intent their
 * entry point fired. The screen therefore starts as it would in the app, which decides whether the
 * contact row is shown.
 */
package com.fenbenix.cgt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.fenbenix.cgt.BackendRule;
import com.fenbenix.cgt.HomeLogin;
import com.fenbenix.cgt.R;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.config.CgtConfig;
import com.fenbenix.cgt.util.config.ConfigLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FrmSettingTest {

	@Rule
	public BackendRule backend = new BackendRule();

	/**
	 * Replaces the text of the EditText with the given id on the settings screen.
	 */
	private static void set(FrmSetting setting, int id, String text) {
		((EditText) setting.findViewById(id)).setText(text);
	}

	/**
	 * Settings are saved only after the confirmation dialog is accepted.
	 */
	private static void saveAndConfirm(FrmSetting setting) {
		setting.findViewById(R.id.btnSaveConfig).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the save handler posted (toast, finish) so that the assertions can see it.
		ShadowLooper.idleMainLooper();
	}

	private static FrmSetting openFromHome() {
		ActivityController<FrmMain> home = HomeLogin.home();
		home.get().findViewById(R.id.btn_Setting).performClick();
		// Builds the settings screen from the intent the home button fired, so it receives
		// whatever extras the home screen adds.
		Intent intent = shadowOf(home.get()).getNextStartedActivity();
		// The home activity is torn down first, so only the settings screen is active afterwards.
		home.pause().stop().destroy();
		return Robolectric.buildActivity(FrmSetting.class, intent).setup().get();
	}

	@Test
	public void editedSettingsAreSavedForTheNextStart() throws Exception {
		FrmSetting setting = openFromHome();
		// The URL field starts with the BackendRule server's base URL, showing that the screen
		// loads the current config.
		assertEquals(backend.server.getBaseUrl(), ((EditText) setting.findViewById(R.id.txtUrl)).getText().toString());
		ImageView qr = setting.findViewById(R.id.imageView);
		// The image loader sets the rounded bitmap from another thread. The loop polls up to 40
		// times at 50 ms (about two seconds), idling the main looper on each pass so the display
		// callback can run.
		for (int i = 0; i < 40 && !(qr.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(qr.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);

		setting.findViewById(R.id.layoutContactSetting).performClick();
		// When opened from home, the contact row is visible and opens FrmContact.
		assertEquals(FrmContact.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

		set(setting, R.id.txtUrl, "http://127.0.0.1:8080/dcms/");
		set(setting, R.id.txtPictureSubmitUrl, "PwasAdmin/upload.action");
		set(setting, R.id.txtMapServiceUrl, "http://127.0.0.1:8090/iserver/services/map/rest/maps/city");
		set(setting, R.id.txtPartLayerIndex, "点部件@city");
		set(setting, R.id.txtGridLayerIndex, "单元网格@city");
		set(setting, R.id.txtGpsReportTimer, "30");
		set(setting, R.id.txtPagingSize, "15");
		set(setting, R.id.txtUploadEncoding, "gbk");
		set(setting, R.id.txtTypeConfigEncoding, "gbk");
		((ToggleButton) setting.findViewById(R.id.btnIsFullScreen)).setChecked(true);
		((Spinner) setting.findViewById(R.id.spinThemeSpin)).setSelection(2);
		// Every field is edited before a single save, so one reload checks the whole round trip.
		saveAndConfirm(setting);

		assertTrue(ShadowToast.showedToast("保存配置成功！"));
		assertTrue(setting.isFinishing());
		CgtConfig loaded = new ConfigLoader().loadConfig();
		assertEquals("http://127.0.0.1:8080/dcms/", loaded.getRequestUrl());
		assertEquals("PwasAdmin/upload.action", loaded.getPictureSubmitUrl());
		assertEquals("http://127.0.0.1:8090/iserver/services/map/rest/maps/city", loaded.getMapServiceUrl());
		assertEquals("点部件@city", loaded.getPartLayerIndex());
		assertEquals("单元网格@city", loaded.getGridLayerIndex());
		assertEquals(30, loaded.getGpsReportTimer());
		assertEquals(15, loaded.getPageSize());
		assertEquals("gbk", loaded.getUploadEncoding());
		assertEquals("gbk", loaded.getTypeConfigEncoding());
		assertTrue(loaded.isFullScreen());
		// Spinner position 2 is expected to be stored as the theme_anim_fade style resource id.
		assertEquals(R.style.theme_anim_fade, loaded.getNowTheme());
	}

	@Test
	public void gpsIntervalThatIsNotANumberIsNotSaved() {
		// Built without an intent, unlike the tests that open the screen from an entry point.
		FrmSetting setting = Robolectric.buildActivity(FrmSetting.class).setup().get();
		set(setting, R.id.txtGpsReportTimer, "五秒");
		saveAndConfirm(setting);
		// A non-numeric GPS interval is refused with a toast, and the screen stays open.
		assertTrue(ShadowToast.showedToast("GPS位置回报时间间隔应输入正整数，请重试！"));
		assertFalse(setting.isFinishing());
		// The interval stays 5 in both the stored config and the live config, so a refused save
		// changes neither.
		assertEquals(5, new ConfigLoader().loadConfig().getGpsReportTimer());
		assertEquals(5, ApplicationMain.getInstance().getCgtConfig().getGpsReportTimer());
	}

	@Test
	public void openedFromTheLoginMenuWithoutTheContactRow() {
		FrmLogin login = Robolectric.buildActivity(FrmLogin.class).setup().get();
		// Lets the login screen's start-up backend work finish before its menu is used.
		BackendRule.settle();
		// Clicks the menu item whose fired intent the test then uses to build FrmSetting.
		shadowOf(login).clickMenuItem(Menu.FIRST + 1);
		Intent intent = shadowOf(login).getNextStartedActivity();
		FrmSetting setting = Robolectric.buildActivity(FrmSetting.class, intent).setup().get();
		// Opened this way, the contact row is hidden.
		assertEquals(View.GONE, setting.findViewById(R.id.layoutContactSetting).getVisibility());
	}
}
