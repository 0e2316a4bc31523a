package com.fenbenix.cgt;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenbenix.cgt.activity.FrmLogin;

import org.robolectric.Robolectric;

/**
 * Signs in through the app's own start screen, FrmLogin, as a user would.
 */
public class LoginSupport {

	/** Types the user and password into FrmLogin, taps Login and returns the intent it started (FrmMain on success). */
	public static Intent login(String user, String password) {
		FrmLogin login = Robolectric.buildActivity(FrmLogin.class).setup().get();
		BackendRule.settle();
		((android.widget.EditText) login.findViewById(R.id.txtUserName)).setText(user);
		((android.widget.EditText) login.findViewById(R.id.txtPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		HomeLogin.settleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		return shadowOf(login).getNextStartedActivity();
	}
}
