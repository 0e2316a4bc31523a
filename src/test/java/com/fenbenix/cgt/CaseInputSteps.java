package com.fenbenix.cgt;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.fenbenix.cgt.activity.FrmMain;
import com.fenbenix.cgt.activity.FrmProblemInput;
import com.fenbenix.cgt.model.DictTypeModel;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.GpsManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Steps shared by the 问题录入 tests: sign in through FrmLogin, open FrmMain, tap 问题录入.
 */
public class CaseInputSteps {

	private static final List<ActivityController<FrmMain>> mains = new ArrayList<ActivityController<FrmMain>>();

	/** FrmLogin → FrmMain; the controller of the running FrmMain (closed by closeMains). */
	public static ActivityController<FrmMain> openMain() {
		ActivityController<FrmMain> main = Robolectric.buildActivity(FrmMain.class, LoginSupport.login("admin", "123456")).setup();
		mains.add(main);
		return main;
	}

	/** Destroys the FrmMain screens opened, which stops their timer thread (call it @After). */
	public static void closeMains() {
		for (ActivityController<FrmMain> main : mains) {
			main.pause().stop().destroy();
		}
		mains.clear();
	}

	/** FrmMain → 问题录入 (btn_ProblemInput). */
	public static FrmProblemInput openProblemInput(FrmMain main) {
		main.findViewById(R.id.btn_ProblemInput).performClick();
		Intent input = shadowOf(main).getNextStartedActivity();
		assertNotNull(input);
		return Robolectric.buildActivity(FrmProblemInput.class, input).setup().get();
	}

	/** Runs the main looper until the condition holds (worker threads and HTTP callbacks post to it). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		assertTrue("timed out", condition.call());
	}

	/** Picks the 问题类型 (事件/部件) by name on 问题录入. */
	public static void choose(FrmProblemInput input, String typeName) {
		Spinner types = input.findViewById(R.id.spinProblemType);
		@SuppressWarnings("unchecked")
		ArrayAdapter<DictTypeModel> adapter = (ArrayAdapter<DictTypeModel>) types.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (typeName.equals(adapter.getItem(i).getName())) {
				types.setSelection(i);
			}
		}
		ShadowLooper.idleMainLooper();
	}

	/** A GPS fix at the point, and the app's GPS started on it. */
	public static void gpsFix(double x, double y) {
		ApplicationMain app = ApplicationMain.getInstance();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(x);
		location.setLatitude(y);
		location.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(location);
		GpsManager.getGpsSingerton().startGps(app);
	}
}
