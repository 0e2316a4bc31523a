/*
 * Checks FrmDataSync's slider. Sliding the button to the end of its panel downloads the three
 * dictionary files from the backend and rebuilds the configuration database, which raises its
 * version by one. A failed download leaves the version and the tables unchanged. Each test starts
 * its own BackendServer, serving dictionary files from a temporary folder, and points the request
 * URL at it.
 */
package com.fenbenix.cgt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenbenix.cgt.BackendRule;
import com.fenbenix.cgt.HomeLogin;
import com.fenbenix.cgt.R;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.config.CaseModuleConfigDB;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import cgtstub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FrmDataSyncTest {

	@Rule
	public BackendRule backend = new BackendRule();

	/**
	 * A new folder is made for each test: the first test fills it, and the second leaves it empty.
	 */
	@Rule
	public TemporaryFolder dictDir = new TemporaryFolder();

	/** Drags the slider button to the right end of its panel. */
	private static void slide(FrmDataSync sync) {
		View button = sync.findViewById(R.id.btnDataSync);
		int width = sync.findViewById(R.id.panelDataSync).getWidth();
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, width, 0, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, width, 0, 0));
	}

	@Test
	public void sliderDownloadsTheDictionariesAndRebuildsThem() throws Exception {
		// Type and status files are copied unchanged. The module file gains a node with id 5
		// before its closing tag, so a module 5 lookup can only succeed if the tables were rebuilt
		// from the downloaded files.
		for (String name : new String[] { "case_type_config.xml", "case_status_config.xml" }) {
			Files.copy(new File("src/main/assets", name).toPath(), new File(dictDir.getRoot(), name).toPath());
		}
		String modules = new String(Files.readAllBytes(new File("src/main/assets/case_module_config.xml").toPath()), StandardCharsets.UTF_8);
		Files.write(new File(dictDir.getRoot(), "case_module_config.xml").toPath(),
				modules.replace("</module>", "<bgnode><id>5</id><name>西关社区</name></bgnode></module>").getBytes(StandardCharsets.UTF_8));

		// Signing in through home waits until the first-login sync has finished (database version
		// 2). Only the data sync intent from home is kept, and home is destroyed.
		ActivityController<FrmMain> home = HomeLogin.home();
		home.get().findViewById(R.id.btn_DataSync).performClick();
		Intent intent = shadowOf(home.get()).getNextStartedActivity();
		home.pause().stop().destroy();

		BackendServer server = BackendServer.start(0, new File("stubs/backend/data"), dictDir.getRoot(), false);
		try {
			ApplicationMain.getInstance().getCgtConfig().setRequestUrl(server.getBaseUrl());
			// The version is read after home's sync has finished, so the expected value after this
			// sync is exactly one more.
			int version = ApplicationMain.getInstance().getCgtConfig().getDbVersion();
			FrmDataSync sync = Robolectric.buildActivity(FrmDataSync.class, intent).setup().get();
			final List<String> progress = new ArrayList<String>();
			((TextView) sync.findViewById(R.id.txtSyncProgress)).addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void afterTextChanged(Editable s) {
					progress.add(s.toString());
				}
			});
			slide(sync);
			BackendRule.settle();

			assertTrue(progress.contains("事件类型更新进度:  100%"));
			assertTrue(progress.contains("事件状态更新进度:  100%"));
			assertTrue(progress.contains("事件模块更新进度:  100%"));
			assertTrue(ShadowToast.showedToast("数据同步成功!"));
			assertEquals(version + 1, ApplicationMain.getInstance().getCgtConfig().getDbVersion());
			assertEquals("西关社区", CaseModuleConfigDB.getInstance().getModuleNameById("5"));
			// The slider panel is still visible after the sync, whether it succeeded or failed.
			assertEquals(View.VISIBLE, sync.findViewById(R.id.panelDataSync).getVisibility());
		} finally {
			server.stop();
		}
	}

	@Test
	public void serverErrorIsReportedAndNothingChanges() throws Exception {
		// Here dictDir is left empty, so the download fails. The error toast must show, the
		// version must stay the same, and module 3 must still come from the asset tables.
		BackendServer server = BackendServer.start(0, new File("stubs/backend/data"), dictDir.getRoot(), false);
		try {
			ApplicationMain.getInstance().getCgtConfig().setRequestUrl(server.getBaseUrl());
			int version = ApplicationMain.getInstance().getCgtConfig().getDbVersion();
			FrmDataSync sync = Robolectric.buildActivity(FrmDataSync.class).setup().get();
			slide(sync);
			BackendRule.settle();

			assertTrue(ShadowToast.showedToast("数据同步过程中出现错误!"));
			assertEquals(version, ApplicationMain.getInstance().getCgtConfig().getDbVersion());
			assertEquals("南关社区", CaseModuleConfigDB.getInstance().getModuleNameById("3"));
			assertEquals(View.VISIBLE, sync.findViewById(R.id.panelDataSync).getVisibility());
		} finally {
			server.stop();
		}
	}
}
