/*
 * Repeats flows from other test classes with the backend rule built from the backend data
 * directory and a true flag. The first two tests reuse the public helpers of FrmProblemCheckTest,
 * FrmZxpcActivityTest, FrmDepartUpdateActivityTest and UpdatePasswordTest, and check what the
 * server recorded or sent back. The last test switches the config to RequestFormatIsLocal and
 * calls BackendRule.freshRequest before logging in.
 */
package com.fenbenix.cgt.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.fenbenix.cgt.BackendRule;
import com.fenbenix.cgt.CaseWork;
import com.fenbenix.cgt.HomeLogin;
import com.fenbenix.cgt.LoginSupport;
import com.fenbenix.cgt.R;
import com.fenbenix.cgt.activity.FrmDepartUpdateActivity;
import com.fenbenix.cgt.activity.FrmDepartUpdateActivityTest;
import com.fenbenix.cgt.activity.FrmMain;
import com.fenbenix.cgt.activity.FrmProblemCheck;
import com.fenbenix.cgt.activity.FrmProblemCheckDetail;
import com.fenbenix.cgt.activity.FrmProblemCheckTest;
import com.fenbenix.cgt.activity.FrmZxpcActivityTest;
import com.fenbenix.cgt.activity.UpdatePasswordTest;
import com.fenbenix.cgt.model.CaseModel;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.config.ConfigLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;

/** The two other request formats carry a log-in and a list, as the XML one does; the JSON one also the other jobs. */
@RunWith(RobolectricTestRunner.class)
public class RequestFormatTest {

	@Rule
	public BackendRule backend = new BackendRule(new File("stubs/backend/data"), true);

	private static FrmProblemCheck openCheckList(Intent mainIntent) {
		// The main screen is built from the given intent, and the problem check list is opened
		// from its button.
		FrmMain main = Robolectric.buildActivity(FrmMain.class, mainIntent).setup().get();
		return CaseWork.open(main, R.id.btn_ProblemCheck, FrmProblemCheck.class);
	}

	@Test
	public void jsonFormatCarriesLogInQrPathListAndAudio() throws Exception {
		Intent next = LoginSupport.login("admin", "123456");
		assertEquals(FrmMain.class.getName(), next.getComponent().getClassName());
		assertEquals("张三", ApplicationMain.getInstance().getUserModel().getUserName());
		// The barcode path must be the server's base URL plus the barcode action, with no error
		// toast about it.
		assertEquals(backend.server.getBaseUrl() + "PwasAdmin/PwasAdmin-barCodeImage.action", new ConfigLoader().getBarcodePath());
		assertFalse(ShadowToast.showedToast("设置二维码路径出错！"));
		FrmProblemCheckTest.reportCaseWithAudio("暴露垃圾");
		FrmProblemCheck check = openCheckList(next);
		ListView list = check.findViewById(R.id.listProblem);
		// The case reported with audio is the only row in the list.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("暴露垃圾", ((CaseModel) list.getAdapter().getItem(0)).getCaseSituation());
		CaseWork.openRow(list, 0);
		Intent player = FrmProblemCheckTest.playOldAudio(CaseWork.started(check, FrmProblemCheckDetail.class));
		// The audio player is started with a URI on the server's file show action, followed by an
		// id.
		assertTrue(player.getDataString().startsWith(backend.server.getBaseUrl() + "PwasAdmin/PwasAdmin-fileShow.action?id="));
	}

	@Test
	public void jsonFormatCarriesCensusComponentUpdateAndPassword() throws Exception {
		Map<String, String> reply = FrmZxpcActivityTest.replyDealt(FrmZxpcActivityTest.openFirstTask(), "发现三处暴露垃圾", backend);
		assertEquals("3", reply.get("bgcode.id"));
		FrmDepartUpdateActivity depart = FrmDepartUpdateActivityTest.saveWithoutPhoto("井盖缺失");
		// The component update is looked up through its private eventId, and the recorded objcode
		// is checked.
		assertEquals("6106020101000007", HomeLogin.recorded(backend.server, ReflectionHelpers.getField(depart, "eventId")).get("objcode"));
		UpdatePasswordTest.submit(UpdatePasswordTest.openFromUserPicture(), "123456", "abc123", "abc123");
		assertTrue(ShadowToast.showedToast("用户密码修改成功！"));
		assertNotNull(LoginSupport.login("admin", "abc123"));
	}

	@Test
	public void localFormatCarriesLogInAndListFromItsAsset() throws Exception {
		// The format is set in the shared config before freshRequest, so the login below goes
		// through the local format.
		ApplicationMain.getInstance().getCgtConfig().setNowRequestFormat("RequestFormatIsLocal");
		BackendRule.freshRequest();
		Intent next = LoginSupport.login("admin", "anything");
		// The test waits 3.2 s of real time, then settles pending work before reading the user
		// model.
		Thread.sleep(3200);
		BackendRule.settle();
		assertEquals("管理员", ApplicationMain.getInstance().getUserModel().getUserName());
		// The main screen is opened with a plain intent to FrmMain, not the login result. The list
		// has one row with id L0001.
		ListView list = openCheckList(new Intent(ApplicationMain.getInstance(), FrmMain.class)).findViewById(R.id.listProblem);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("L0001", ((CaseModel) list.getAdapter().getItem(0)).getCaseId());
	}
}
