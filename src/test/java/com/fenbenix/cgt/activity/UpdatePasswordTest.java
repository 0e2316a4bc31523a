/*
 * Tests the password change screen, reached by logging in as admin and tapping the user picture on
 * the main screen. submit fills the old, new and confirm fields, clicks submit and settles the
 * backend calls. A change is proved by logging in with the new password. A refusal is proved by
 * the old password still logging in. openFromUserPicture and submit are static and are reused by
 * RequestFormatTest.
 */
package com.fenbenix.cgt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.fenbenix.cgt.BackendRule;
import com.fenbenix.cgt.LoginSupport;
import com.fenbenix.cgt.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdatePasswordTest {

	@Rule
	public BackendRule backend = new BackendRule();

	public static UpdatePassword openFromUserPicture() {
		// LoginSupport.login returns the intent that opens the main screen, which is built from it
		// here.
		FrmMain main = Robolectric.buildActivity(FrmMain.class, LoginSupport.login("admin", "123456")).setup().get();
		main.findViewById(R.id.imageUserPic).performClick();
		// The tap is only recorded by Robolectric, so the captured intent is checked and replayed
		// into the password screen.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(UpdatePassword.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(UpdatePassword.class, next).setup().get();
	}

	public static void submit(UpdatePassword screen, String old, String now, String confirm) {
		((EditText) screen.findViewById(R.id.txtoldpassword)).setText(old);
		((EditText) screen.findViewById(R.id.txtnewpassword)).setText(now);
		((EditText) screen.findViewById(R.id.txtconfirmpassword)).setText(confirm);
		screen.findViewById(R.id.btnSubmit).performClick();
		BackendRule.settle();
	}

	@Test
	public void passwordChangeTakesEffect() {
		UpdatePassword screen = openFromUserPicture();
		submit(screen, "123456", "abc123", "abc123");
		assertTrue(ShadowToast.showedToast("用户密码修改成功！"));
		assertTrue(screen.isFinishing());
		// A non-null intent from login with abc123 shows the backend stored the new password.
		assertNotNull(LoginSupport.login("admin", "abc123"));
	}

	@Test
	public void wrongOldPasswordAndMismatchAreRefused() {
		UpdatePassword screen = openFromUserPicture();
		submit(screen, "000000", "abc123", "abc123");
		assertTrue(ShadowToast.showedToast("用户旧密码不正确！"));
		// The same screen is reused. A mismatch is refused with a message ending in a newline.
		submit(screen, "123456", "abc123", "abc124");
		assertTrue(ShadowToast.showedToast("新密码与确认密码不一致！\n"));
		assertNotNull(LoginSupport.login("admin", "123456"));
	}
}
