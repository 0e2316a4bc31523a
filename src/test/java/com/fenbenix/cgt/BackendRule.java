package com.fenbenix.cgt;

import com.fenbenix.cgt.request.Request;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.BaseThread;
import com.fenbenix.cgt.util.NotificationCreater;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import cgtstub.backend.BackendServer;
import cgtstub.supermap.SuperMapServer;

/**
 * Starts the stand-in backend and map service on free local ports and points the app's request URL, map-service URL
 * and duty-grid layer at them.
 */
public class BackendRule extends ExternalResource {

	public BackendServer server;
	public SuperMapServer map;
	private final File dataDir;
	private final boolean json;

	public BackendRule() {
		this(new File("stubs/backend/data"), false);
	}

	/** A backend on the given data folder, answering in JSON (RequestFormatIsJson) or XML. */
	public BackendRule(File dataDir, boolean json) {
		this.dataDir = dataDir;
		this.json = json;
	}

	@Override
	protected void before() throws Throwable {
		server = BackendServer.start(0, dataDir, new File("src/main/assets"), json);
		ApplicationMain.getInstance().getCgtConfig().setRequestUrl(server.getBaseUrl());
		map = SuperMapServer.start(0, new File("stubs/supermap/data"));
		ApplicationMain.getInstance().getCgtConfig().setMapServiceUrl(map.getMapUrl());
		ApplicationMain.getInstance().getCgtConfig().setDutyGridLayerIndex("责任网格@yanan");
		if (json) {
			ApplicationMain.getInstance().getCgtConfig().setNowRequestFormat("RequestFormatIsJson");
		}
		freshRequest();
	}

	/** The request singleton outlives a test in Robolectric's sandbox; a fresh app start makes it anew. */
	public static void freshRequest() throws Exception {
		Field field = Request.class.getDeclaredField("request");
		field.setAccessible(true);
		field.set(null, null);
	}

	@Override
	protected void after() {
		server.stop();
		map.stop();
		// Robolectric keeps the app's statics between tests: end the worker threads this test's screens left
		// running (FrmMain's message loop) and forget the notices shown, as the end of the app's process would
		if (BaseThread.threadService != null) {
			BaseThread.threadService.shutdownNow();
			BaseThread.threadService = null;
		}
		List<Integer> notices = ReflectionHelpers.getStaticField(NotificationCreater.class, "nowNotificationList");
		notices.clear();
	}

	/** Lets the app's worker threads finish and runs what they posted to the main looper. */
	public static void settle() {
		for (int i = 0; i < 10; i++) {
			try {
				Thread.sleep(60);
			} catch (InterruptedException e) {
				return;
			}
			ShadowLooper.idleMainLooper();
		}
	}
}
