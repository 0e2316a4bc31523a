/*
 * Drives FrmContact through its add dialog, the call and text buttons on each row, delete after
 * selecting a row, the ten-contact limit and the extra confirmation for a number that is not a
 * phone number. Every test starts with the BackendRule, and each add is followed by a settle so
 * the list and the toasts are updated before they are checked.
 */
package com.fenbenix.cgt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbenix.cgt.BackendRule;
import com.fenbenix.cgt.HomeLogin;
import com.fenbenix.cgt.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FrmContactTest {

	@Rule
	public BackendRule backend = new BackendRule();

	/**
	 * Idling the main looper after the click lets work posted by the dialog's click handler run
	 * before the caller checks the result.
	 */
	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Fills in the add-contact dialog and confirms it. */
	private static void add(FrmContact contact, String name, String number) {
		// The dialog that opens on this click is taken as the latest alert dialog, so no other
		// dialog may be opened between the click and this read.
		contact.findViewById(R.id.btnAddContact).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.txtName)).setText(name);
		((EditText) dialog.findViewById(R.id.txtNumber)).setText(number);
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		BackendRule.settle();
	}

	@Test
	public void addCallTextAndDeleteAContact() {
		// FrmContact is reached the way a user reaches it, through the home dial button. The
		// started intent is reused, and home is torn down first so only the contact screen is
		// live.
		ActivityController<FrmMain> home = HomeLogin.home();
		home.get().findViewById(R.id.btnDial).performClick();
		Intent intent = shadowOf(home.get()).getNextStartedActivity();
		home.pause().stop().destroy();

		FrmContact contact = Robolectric.buildActivity(FrmContact.class, intent).setup().get();
		BackendRule.settle();
		ListView list = contact.findViewById(R.id.listContact);
		// The list starts empty, and delete stays disabled until a row is selected.
		assertEquals(0, list.getCount());
		assertFalse(contact.findViewById(R.id.btnDeleteContact).isEnabled());

		add(contact, "王队长", "13800138000");
		assertTrue(ShadowToast.showedToast("添加成功！"));
		assertEquals(1, list.getCount());
		// Idling lets the ListView create its row views; getChildAt(0) would otherwise have no row
		// to return.
		ShadowLooper.idleMainLooper();
		assertEquals("王队长", ((TextView) list.getChildAt(0).findViewById(R.id.txtName)).getText().toString());

		list.getChildAt(0).findViewById(R.id.btnDial).performClick();
		Intent call = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel://13800138000", call.getDataString());
		list.getChildAt(0).findViewById(R.id.btnMsg).performClick();
		Intent sms = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800138000", sms.getDataString());

		// Selecting the row is what enables delete, and delete then asks for confirmation before
		// the row is removed.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(contact.findViewById(R.id.btnDeleteContact).isEnabled());
		contact.findViewById(R.id.btnDeleteContact).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		BackendRule.settle();
		assertTrue(ShadowToast.showedToast("删除成功！"));
		assertEquals(0, list.getCount());
	}

	@Test
	public void atMostTenContacts() {
		// Built without the home intent, so no sign-in is needed. "1380013800" + i gives ten
		// distinct 11-digit numbers for i from 0 to 9.
		FrmContact contact = Robolectric.buildActivity(FrmContact.class).setup().get();
		BackendRule.settle();
		for (int i = 0; i < 10; i++) {
			add(contact, "联系人" + i, "1380013800" + i);
		}
		assertEquals(10, ((ListView) contact.findViewById(R.id.listContact)).getCount());
		// The eleventh add shows both the limit toast and the failure toast, and the count stays
		// at 10.
		add(contact, "联系人10", "13800138010");
		assertTrue(ShadowToast.showedToast("现有联系人数已达上限！"));
		assertTrue(ShadowToast.showedToast("添加失败！"));
		assertEquals(10, ((ListView) contact.findViewById(R.id.listContact)).getCount());
	}

	@Test
	public void wrongNumberIsAddedOnlyAfterConfirming() {
		FrmContact contact = Robolectric.buildActivity(FrmContact.class).setup().get();
		BackendRule.settle();
		// "号码" is not digits, so confirming the add dialog opens a second dialog, which then
		// becomes the latest. Cancelling it adds nothing; confirming it on the second try adds the
		// contact.
		add(contact, "王队长", "号码");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("输入的号码非正确的电话号码，确定添加吗？", shadowOf(confirm).getMessage());
		press(confirm, AlertDialog.BUTTON_NEGATIVE);
		BackendRule.settle();
		assertEquals(0, ((ListView) contact.findViewById(R.id.listContact)).getCount());

		add(contact, "王队长", "号码");
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		BackendRule.settle();
		assertEquals(1, ((ListView) contact.findViewById(R.id.listContact)).getCount());
	}
}
