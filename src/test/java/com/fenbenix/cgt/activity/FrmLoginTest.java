/*
 * Tests FrmLogin against the backend from BackendRule. It covers the launcher entry, clearing the
 * fields, sign-in with a right and a wrong password, empty fields, the remembered password,
 * offline sign-in for the last user, the settings menu, and what the screen stores at start.
 * LoginSupport signs in the way a user would and returns the intent that was started, or null when
 * none was.
 */
package com.fenbenix.cgt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenbenix.cgt.BackendRule;
import com.fenbenix.cgt.LoginSupport;
import com.fenbenix.cgt.R;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.config.ConfigLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FrmLoginTest {

	@Rule
	public BackendRule backend = new BackendRule();

	/**
	 * Settling after setup lets the work FrmLogin begins at start finish; the QR-path test depends
	 * on that work having run.
	 */
	private FrmLogin open() {
		FrmLogin login = Robolectric.buildActivity(FrmLogin.class).setup().get();
		BackendRule.settle();
		return login;
	}

	private static void type(FrmLogin login, String user, String password) {
		((EditText) login.findViewById(R.id.txtUserName)).setText(user);
		((EditText) login.findViewById(R.id.txtPassword)).setText(password);
	}

	@Test
	public void launcherOpensLoginAndClearEmptiesBothFields() {
		// The manifest's launch intent for the package must point at FrmLogin.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.fenbenix.cgt");
		assertEquals(FrmLogin.class.getName(), launch.getComponent().getClassName());

		FrmLogin login = Robolectric.buildActivity(FrmLogin.class, launch).setup().get();
		type(login, "admin", "123456");
		login.findViewById(R.id.btnClear).performClick();
		assertEquals("", ((EditText) login.findViewById(R.id.txtUserName)).getText().toString());
		assertEquals("", ((EditText) login.findViewById(R.id.txtPassword)).getText().toString());
		// The settle comes after the checks, so the work FrmLogin started at setup still finishes
		// within this test.
		BackendRule.settle();
	}

	@Test
	public void rightPasswordOpensHomeWithTheUser() {
		Intent next = LoginSupport.login("admin", "123456");
		assertEquals(FrmMain.class.getName(), next.getComponent().getClassName());
		// A successful sign-in asks home for an automatic update, loads the user's name from the
		// server and stores "admin" as the last user name.
		assertTrue(next.getBooleanExtra("NEEDAUTOUPDATEKEY", false));
		assertEquals("张三", ApplicationMain.getInstance().getUserModel().getUserName());
		assertEquals("admin", new ConfigLoader().getLastUserName());
	}

	@Test
	public void wrongPasswordIsRefused() {
		// A wrong password starts no activity, so LoginSupport gives up after its settle rounds
		// and returns null.
		assertNull(LoginSupport.login("admin", "wrong"));
		assertEquals("用户验证失败，用户或密码不正确！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyFieldsAreAskedFor() {
		FrmLogin login = open();
		type(login, "", "123456");
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("请输入用户名~", ShadowToast.getTextOfLatestToast());
		type(login, "admin", "");
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("请输入密码~", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void rememberedPasswordIsFilledNextTime() {
		FrmLogin login = open();
		type(login, "admin", "123456");
		((CheckBox) login.findViewById(R.id.jzmm)).setChecked(true);
		login.findViewById(R.id.btnLogin).performClick();
		BackendRule.settle();

		FrmLogin again = open();
		assertTrue(((CheckBox) again.findViewById(R.id.jzmm)).isChecked());
		assertEquals("admin", ((EditText) again.findViewById(R.id.txtUserName)).getText().toString());
		assertEquals("123456", ((EditText) again.findViewById(R.id.txtPassword)).getText().toString());
	}

	@Test
	public void withoutNetworkTheLastUserSignsInOffline() {
		// The online sign-in stores admin locally first. With no active network, FrmLogin then
		// checks the password against that stored sign-in and starts FrmMain without a settle.
		LoginSupport.login("admin", "123456");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);

		FrmLogin login = open();
		type(login, "admin", "wrong");
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("用户名或密码输入有误~", ShadowToast.getTextOfLatestToast());
		type(login, "admin", "123456");
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("用户验证成功~", ShadowToast.getTextOfLatestToast());
		assertEquals(FrmMain.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingsMenuOpensSettings() {
		FrmLogin login = open();
		// Menu item Menu.FIRST + 1 opens FrmSetting. Because the lookup default is true, the
		// assertion passes only if the extra NEEDSHOWCONTACTSETTING is present and false.
		shadowOf(login).clickMenuItem(Menu.FIRST + 1);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(FrmSetting.class.getName(), next.getComponent().getClassName());
		assertFalse(next.getBooleanExtra("NEEDSHOWCONTACTSETTING", true));
	}

	@Test
	public void atStartTheQrPathIsStoredAndNoUpdateIsOffered() {
		// At start FrmLogin stores the barcode image path as the backend base URL plus the action
		// path, and shows no update dialog.
		open();
		assertEquals(backend.server.getBaseUrl() + "PwasAdmin/PwasAdmin-barCodeImage.action",
				new ConfigLoader().getBarcodePath());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
