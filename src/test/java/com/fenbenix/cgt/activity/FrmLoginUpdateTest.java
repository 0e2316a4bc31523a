/*
 * Checks the self-update path on the login screen. A data folder is seeded from the backend's
 * stock files and advertises a newer package, which the login screen must offer in a dialog naming
 * version 2.0. Once the user accepts, the download must end in a failure toast with no package
 * left in the app's config folder. The rule is applied by hand around an inline statement because
 * it is built on the prepared folder, which exists only once the TemporaryFolder rule has run.
 */
package com.fenbenix.cgt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.fenbenix.cgt.BackendRule;
import com.fenbenix.cgt.util.ApplicationMain;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class FrmLoginUpdateTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aNewerPackageIsOfferedDownloadedAndRefusedWhenNotSignedLikeThisApp() throws Throwable {
		File data = folder.newFolder("data");
		for (File f : new File("stubs/backend/data").listFiles()) {
			Files.copy(f.toPath(), new File(data, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		Files.write(new File(data, "package.properties").toPath(),
				"versioncode=2\nid=7\nversionname=2.0\npackagename=com.fenbenix.cgt\nfile=cgt.apk\n".getBytes("UTF-8"));
		// Only four bytes long, far too short to be a package signed like the app.
		Files.write(new File(data, "cgt.apk").toPath(), new byte[] { 'P', 'K', 3, 4 });
		BackendRule backend = new BackendRule(data, false);
		backend.apply(new org.junit.runners.model.Statement() {
			@Override
			public void evaluate() throws Throwable {
				Robolectric.buildActivity(FrmLogin.class).setup();
				BackendRule.settle();
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				assertNotNull(dialog);
				assertTrue(org.robolectric.Shadows.shadowOf(dialog).getMessage().toString().contains("2.0"));
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				BackendRule.settle();
				// A real-time wait lets the download on other threads run before the looper is
				// settled once more and the toast is checked.
				Thread.sleep(3500);
				BackendRule.settle();
				assertTrue(ShadowToast.showedToast("更新失败，请确认网络已连接及SD已安装！"));
				assertFalse(new File(ApplicationMain.getInstance().getConfigPath("cgt.apk")).exists());
			}
		}, null).evaluate();
	}
}
