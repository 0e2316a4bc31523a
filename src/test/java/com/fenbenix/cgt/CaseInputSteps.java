package com.fenbenix.cgt;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.fenbenix.cgt.activity.FrmLogin;
import com.fenbenix.cgt.activity.FrmMain;
import com.fenbenix.cgt.activity.FrmProblemInput;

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

	/** Signs in through FrmLogin and returns the intent it starts FrmMain with. */
	public static Intent login(String user, String password) {
		FrmLogin login = Robolectric.buildActivity(FrmLogin.class).setup().get();
		((EditText) login.findViewById(R.id.txtUserName)).setText(user);
		((EditText) login.findViewById(R.id.txtPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		BackendRule.settle();
		Intent main = shadowOf(login).getNextStartedActivity();
		assertNotNull("login did not open FrmMain", main);
		return main;
	}

	private static final List<ActivityController<FrmMain>> mains = new ArrayList<ActivityController<FrmMain>>();

	/** FrmLogin → FrmMain; the controller of the running FrmMain (closed by closeMains). */
	public static ActivityController<FrmMain> openMain() {
		ActivityController<FrmMain> main = Robolectric.buildActivity(FrmMain.class, login("admin", "123456")).setup();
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
}
