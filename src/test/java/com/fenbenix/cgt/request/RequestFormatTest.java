package com.fenbenix.cgt.request;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.fenbenix.cgt.BackendRule;
import com.fenbenix.cgt.LoginSupport;
import com.fenbenix.cgt.R;
import com.fenbenix.cgt.activity.FrmMain;
import com.fenbenix.cgt.activity.FrmProblemCheck;
import com.fenbenix.cgt.model.CaseModel;
import com.fenbenix.cgt.util.ApplicationMain;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The two other request formats carry a log-in and a list, as the XML one does. */
@RunWith(RobolectricTestRunner.class)
public class RequestFormatTest {

	@Rule
	public BackendRule backend = new BackendRule(new File("stubs/backend/data"), true);

	private static ListView openCheckList(Intent mainIntent) {
		FrmMain main = Robolectric.buildActivity(FrmMain.class, mainIntent).setup().get();
		main.findViewById(R.id.btn_ProblemCheck).performClick();
		FrmProblemCheck check = Robolectric.buildActivity(FrmProblemCheck.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		BackendRule.settle();
		return (ListView) check.findViewById(R.id.listProblem);
	}

	@Test
	public void jsonFormatCarriesLogInAndList() throws Exception {
		Intent next = LoginSupport.login("admin", "123456");
		assertEquals(FrmMain.class.getName(), next.getComponent().getClassName());
		assertEquals("张三", ApplicationMain.getInstance().getUserModel().getUserName());
		Request.getRequest().inputNewCase("1", "1", "101", "10101", "1", "人民路12号", "暴露垃圾",
				"103.88", "33.16", "", "61060200100101", "", "1");
		ListView list = openCheckList(next);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("暴露垃圾", ((CaseModel) list.getAdapter().getItem(0)).getCaseSituation());
	}

	@Test
	public void localFormatCarriesLogInAndListFromItsAsset() throws Exception {
		ApplicationMain.getInstance().getCgtConfig().setNowRequestFormat("RequestFormatIsLocal");
		BackendRule.freshRequest();
		Intent next = LoginSupport.login("admin", "anything");
		Thread.sleep(3200);
		BackendRule.settle();
		assertEquals("管理员", ApplicationMain.getInstance().getUserModel().getUserName());
		ListView list = openCheckList(new Intent(ApplicationMain.getInstance(), FrmMain.class));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("L0001", ((CaseModel) list.getAdapter().getItem(0)).getCaseId());
	}
}
