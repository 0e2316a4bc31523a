/*
 * Contact list screen. doInit starts a BaseThread built on baseHandler that fetches contacts
 * through Request and sends a REQUEST_GETCONTACTLIST message, which handleMessage turns into a
 * list adapter with dial and message buttons per row. Adding and deleting go through confirmation
 * dialogs, call Request directly from the dialog callback, and reload the list on success. A
 * progress dialog covers the fetch, and cancelling it interrupts the thread and closes the screen.
 */
package com.fenbenix.cgt.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.fenbenix.cgt.R;
import com.fenbenix.cgt.model.ContactModel;
import com.fenbenix.cgt.request.Request;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.BaseThread;
import com.fenbenix.cgt.util.HandlerStatus;
import com.fenbenix.cgt.util.Msg;
import com.fenbenix.cgt.util.MsgCallback;
import com.fenbenix.cgt.view.ListModelAdapterWithButton;
import com.fenbenix.cgt.view.TitleBar;

import java.util.List;

/**
 * 联系人
 */
public class FrmContact extends BaseActivity {

	// 组件
	private ListView listContact;
	private Button btnDeleteContact;
	private Button btnAddContact;

	// 异步线程
	private BaseThread thread;

	/**
	 * Runs after setLayout in BaseActivity.onCreate, so the views looked up there are already
	 * assigned.
	 */
	@Override
	protected void addEventListener() {
		btnAddContact.setOnClickListener(onClickListener);
		btnDeleteContact.setOnClickListener(onClickListener);
		listContact.setOnItemClickListener(onItemClickListener);
	}

	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		case HandlerStatus.REQUEST_GETCONTACTLIST:
			// The list is replaced only on HANDLE_OK with a non-null result; the progress dialog
			// is closed in every case, and the error notice appears only for HANDLE_ERROR.
			if (msg.arg1 == HandlerStatus.HANDLE_OK && msg.obj != null) {
				@SuppressWarnings("unchecked")
				List<ContactModel> listItem = (List<ContactModel>) msg.obj;
				// The name and number fields fill txtName and txtNumber, and each row's btnDial
				// and btnMsg buttons are routed to itemClick and msgClick.
				ListModelAdapterWithButton<ContactModel> listItemAdapter = new ListModelAdapterWithButton<ContactModel>(
						FrmContact.this, listItem, R.layout.contactitemview,
						new String[] { "name", "number" }, new int[] {
								R.id.txtName, R.id.txtNumber }, R.id.btnDial,
						R.id.btnMsg, itemClick, msgClick);
				listContact.setAdapter(listItemAdapter);
				// Delete is enabled only when the adapter reports a selected index other than -1.
				btnDeleteContact.setEnabled(listItemAdapter.getItemIndex() != -1);
			}
			closeProgress();
			if (msg.arg1 == HandlerStatus.HANDLE_ERROR) {
				Msg.showInfo(FrmContact.this, "联系人查询失败！");
			}
			break;
		}
	}

	@Override
	protected void onCancelProgress(DialogInterface dialog) {
		// Cancelling interrupts the fetch and leaves the screen; if no thread was ever created,
		// the dialog simply closes.
		if (thread != null) {
			thread.interrupt();
			finish();
		}
	}

	@Override
	protected void setLayout() {
		// 初始化Activity
		initActivity();
		// Set after initActivity has requested the untitled window.
		setContentView(R.layout.contact);

		// 组件初始化
		listContact = (ListView) findViewById(R.id.listContact);
		btnDeleteContact = (Button) findViewById(R.id.btnDeleteContact);
		btnAddContact = (Button) findViewById(R.id.btnAddContact);
		// 初始化帮助面板
		TitleBar titlebar = (TitleBar) findViewById(R.id.titlebar);
		titlebar.setTitleText(R.string.module_contact);
		titlebar.setToHelpPanelId(R.id.layoutDjbhHelp);
	}

	@Override
	protected void doInit() {
		getContactList();
	}

	// 点击事件
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == btnDeleteContact) {
				showDeleteContactDialog();
			} else if (v == btnAddContact) {
				showAddContactDialog();
			}
		}
	};

	// 列表点击事件
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Row taps on the contact list update the selection that governs the delete button.
			if (parent == listContact) {
				contactItemSelected(position);
			}
		}
	};

	// 列表内按钮点击事件
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ContactModel item = (ContactModel) listContact
					.getItemAtPosition(position);
			// ACTION_CALL with a tel URI places the call directly instead of opening the dialer.
			Intent myIntentDial = new Intent("android.intent.action.CALL",
					Uri.parse("tel://" + item.getNumber()));
			FrmContact.this.startActivity(myIntentDial);
		}
	};

	// 列表内短信按钮点击事件
	private AdapterView.OnItemClickListener msgClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ContactModel item = (ContactModel) listContact
					.getItemAtPosition(position);
			// An smsto URI with an empty sms_body opens a blank message addressed to the contact's
			// number.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"
					+ item.getNumber()));
			intent.putExtra("sms_body", "");
			FrmContact.this.startActivity(intent);
		}
	};

	/**
	 * 获取联系人列表
	 */
	private void getContactList() {
		// The message is obtained from and sent through the thread field, built on baseHandler;
		// its what code is the case handleMessage matches.
		thread = new BaseThread(baseHandler) {
			@Override
			public void runThread() {

				Message msg = FrmContact.this.thread.obtainMessage();
				// If no message is obtained, nothing is sent, and the progress dialog stays open
				// until the user cancels it.
				if (msg != null) {
					msg.what = HandlerStatus.REQUEST_GETCONTACTLIST;
					try {
						List<ContactModel> listItem = Request.getRequest()
								.getContactList();
						msg.arg1 = HandlerStatus.HANDLE_OK;
						msg.obj = listItem;
					} catch (Exception e) {
						// On failure obj stays null, so handleMessage skips the list update and
						// shows the error notice.
						msg.arg1 = HandlerStatus.HANDLE_ERROR;
						e.printStackTrace();
					}
					FrmContact.this.thread.sendMessage(msg);
				}
			}
		};

		// The dialog is shown before the thread starts, so it already exists when handleMessage
		// calls closeProgress.
		showProgress("联系人查询中。。。", "单键拨号");
		thread.start();
	}

	/**
	 * 添加联系人
	 */
	private void addContact(String name, String number) {
		// Remains false when the request throws, so an exception is reported the same way as a
		// refused add.
		boolean addResult = false;
		try {
			addResult = Request.getRequest().addContact(name, number);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (addResult) {
			Msg.showInfo(FrmContact.this, "添加成功！");
			getContactList();
		} else {
			Msg.showInfo(FrmContact.this, "添加失败！");
		}
	}

	/**
	 * 显示添加联系人对话框
	 */
	private void showAddContactDialog() {
		// Inflated for each dialog; the callback reads the name and number fields from this same
		// view.
		final View view = ApplicationMain.getInstance().inflateView(
				R.layout.addcontact);

		Msg.showViewDialog(this, "添加联系人", view, new MsgCallback() {
			@Override
			public void callBack(Boolean result) {
				// A null or false result, as from the cancel button, does nothing.
				if (result != null && result) {
					EditText txtName = (EditText) view
							.findViewById(R.id.txtName);
					EditText txtNumber = (EditText) view
							.findViewById(R.id.txtNumber);
					getApplicationMain().hideSoftInputFromWindow(txtNumber
							.getApplicationWindowToken());
					final String name = txtName.getText().toString();
					final String number = txtNumber.getText().toString();
					// A number that fails the global phone number check needs a second
					// confirmation before it is added; the return keeps the contact from being
					// added twice.
					if (!PhoneNumberUtils.isGlobalPhoneNumber(number)) {
						Msg.confirm(FrmContact.this, "输入的号码非正确的电话号码，确定添加吗？",
								"号码输入有误", new MsgCallback() {
									@Override
									public void callBack(Boolean result) {
										if (result != null && result) {
											addContact(name, number);
										}
									}
								});
						return;
					}

					addContact(name, number);
				}
			}
		}, "确定", "取消");
	}

	/**
	 * 显示删除联系人对话框
	 */
	private void showDeleteContactDialog() {
		Msg.confirm(this, "确认删除该联系人吗？", "删除联系人", new MsgCallback() {
			@Override
			public void callBack(Boolean result) {
				if (result != null && result) {
					// The contact to delete is taken from the ListView's checked position.
					int index = listContact.getCheckedItemPosition();
					ContactModel item = (ContactModel) listContact
							.getItemAtPosition(index);
					boolean deleteResult = false;
					try {
						deleteResult = Request.getRequest().deleteContact(
								item.getId());
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (deleteResult) {
						Msg.showInfo(FrmContact.this, "删除成功！");
						getContactList();
					} else {
						Msg.showInfo(FrmContact.this, "删除失败！");
					}
				}
			}
		});
	}

	/**
	 * 联系人列表选中项改变
	 * 
	 * @param index
	 *            选定项索引
	 */
	@SuppressWarnings("unchecked")
	private void contactItemSelected(int index) {
		ListModelAdapterWithButton<ContactModel> adapter = (ListModelAdapterWithButton<ContactModel>) listContact
				.getAdapter();
		// The adapter keeps the selected row index, and the delete button is enabled from it.
		adapter.setItemIndex(index);
		btnDeleteContact.setEnabled(adapter.getItemIndex() != -1);
	}
}
