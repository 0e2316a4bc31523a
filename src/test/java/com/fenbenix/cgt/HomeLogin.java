package com.fenbenix.cgt;

import android.widget.TextView;

import com.fenbenix.cgt.activity.FrmMain;
import com.fenbenix.cgt.util.ApplicationMain;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.function.BooleanSupplier;

import cgtstub.backend.BackendServer;

/**
 * Test helper: opens FrmMain after signing in through FrmLogin against the stand-in backend, and waits for
 * what the app's worker threads post.
 */
public final class HomeLogin {

	private HomeLogin() {
	}

	/** Signs in as admin and opens FrmMain, waiting for its first round: the counts and the first log-in's data sync. */
	public static ActivityController<FrmMain> home() {
		ActivityController<FrmMain> home = Robolectric.buildActivity(FrmMain.class, LoginSupport.login("admin", "123456")).setup();
		TextView tasks = home.get().findViewById(R.id.txtTask);
		settleUntil(() -> tasks.getText().toString().endsWith("×") && ApplicationMain.getInstance().getCgtConfig().getDbVersion() == 2);
		return home;
	}

	/** Settles until the condition holds (FrmMain's timer thread keeps the pool busy, so settle alone can't tell). */
	public static void settleUntil(BooleanSupplier condition) {
		for (int i = 0; i < 10 && !condition.getAsBoolean(); i++) {
			BackendRule.settle();
		}
	}

	/** The last position the stand-in backend holds for a user: {mposl, mposb, isInPost, time}, or null. */
	public static String[] reportedPosition(BackendServer server, String userId) {
		Object store = ReflectionHelpers.getField(server, "store");
		Map<String, String[]> positions = ReflectionHelpers.getField(store, "positions");
		synchronized (store) {
			return positions.get(userId);
		}
	}

	/** What the stand-in backend recorded under an id (a case, a component update, a census reply), or null. */
	public static Map<String, String> recorded(BackendServer server, String id) {
		Object store = ReflectionHelpers.getField(server, "store");
		Map<String, Map<String, String>> records = ReflectionHelpers.getField(store, "records");
		synchronized (store) {
			return records.get(id);
		}
	}
}
