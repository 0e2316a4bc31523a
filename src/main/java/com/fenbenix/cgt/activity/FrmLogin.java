/*
 * Handles sign-in. On start it fills in the last saved user name, plus the password when
 * remembering was chosen, and launches two background requests: one checks for a newer package and
 * one fetches the barcode path. Login validates the fields, then either runs checkUser on a worker
 * when the network is available or compares against the saved credentials offline. Workers post
 * their outcomes to baseHandler, and handleMessage branches on what. A good login stores the user
 * model and credentials and opens FrmMain, and the barcode path is saved. A newer version offers a
 * download that is signature-checked before the installer opens.
 */
package com.fenbenix.cgt.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenbenix.cgt.R;
import com.fenbenix.cgt.model.ResponseResult;
import com.fenbenix.cgt.model.UserModel;
import com.fenbenix.cgt.request.DownLoadingProgress;
import com.fenbenix.cgt.request.Request;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.BaseThread;
import com.fenbenix.cgt.util.HandlerStatus;
import com.fenbenix.cgt.util.HttpRequestTools;
import com.fenbenix.cgt.util.Msg;
import com.fenbenix.cgt.util.MsgCallback;
import com.fenbenix.cgt.util.NetWorkManager;
import com.fenbenix.cgt.util.StringUtils;
import com.fenbenix.cgt.util.config.ConfigLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

public class FrmLogin extends BaseActivity {
	private EditText txtUserName = null;
	private EditText txtPassword = null;
	private Button btnClear = null;
	private Button btnLogin = null;
	private CheckBox cb = null;
	/**
	 * Login worker, kept so that onCancelProgress can interrupt it.
	 */
	private BaseThread thread = null;
	private NetWorkManager netWorkManager = null;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// onOptionsItemSelected matches the item id Menu.FIRST + 1 to open settings.
		menu.add(Menu.NONE, Menu.FIRST + 1, 1, R.string.menu_setting);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == Menu.FIRST + 1) {
			// 系统设置按钮
			Intent intent = new Intent(this, FrmSetting.class);
			intent.putExtra("NEEDSHOWCONTACTSETTING", false);
			startActivity(intent);
		}
		return super.onOptionsItemSelected(item);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == btnClear) {
				// 清除注册窗口的用户名和密码
				txtUserName.setText("");
				txtPassword.setText("");
			} else if (v == btnLogin) {
				btnLoginClick();
			}
		}
	};

	@Override
	protected void addEventListener() {
		btnClear.setOnClickListener(onClickListener);
		btnLogin.setOnClickListener(onClickListener);
	}

	@Override
	protected void handleMessage(Message msg) {
		if (msg.what == HandlerStatus.REQUEST_LOGIN) {
			// Closes the dialog opened in checkUser, whatever the login outcome.
			this.closeProgress();
			if (msg.arg1 == HandlerStatus.HANDLE_OK) {
				getApplicationMain().hideSoftInputFromWindow(
						txtPassword.getApplicationWindowToken());
				Msg.showInfo(this, "用户验证成功！");
				@SuppressWarnings("unchecked")
				ResponseResult<UserModel> rr = (ResponseResult<UserModel>) msg.obj;
				UserModel userModel = rr.getResultObj();
				ApplicationMain.getInstance().setUserModel(userModel);
				String userName = txtUserName.getText().toString().trim();
				String passWord = txtPassword.getText().toString();
				ConfigLoader configLoader = new ConfigLoader();
				Intent intent = new Intent(this, FrmMain.class);
				// The last user name is read before saveLastUserName overwrites it below. As a
				// result, NEEDAUTOUPDATEKEY is set only when no user name had been saved before.
				if (StringUtils
						.isNullOrEmpty(configLoader.getLastUserName())) {
					intent.putExtra("NEEDAUTOUPDATEKEY", true);
				}
				startActivity(intent);
				// The password is saved whatever the checkbox says. The checkbox only sets the
				// remembered flag, which doInit uses to prefill the password. Offline login in
				// goLogin compares against this saved pair.
				configLoader.saveLastUserName(userName);
				configLoader.saveLastPassWord(passWord);
				if (cb.isChecked() == true) {
					configLoader.saveIsMindPassword("true");
				} else {
					configLoader.saveIsMindPassword("false");
				}
				finish();
			} else if (msg.arg1 == HandlerStatus.HANDLE_FAIL) {
				Msg.showInfo(this, "用户验证失败，用户或密码不正确！");
			} else {
				// obj holds a string only when checkUser caught an exception. A result flagged as
				// an error leaves it null, and only the fixed text is shown. For example, an
				// exception message "timeout" is shown followed by the fixed failure line.
				String errorMessage = (String) msg.obj;
				if (errorMessage == null) {
					errorMessage = "";
				}
				errorMessage += "\n出现错误，连接失败！";
				Msg.showInfo(this, errorMessage);
			}
		} else if (msg.what == HandlerStatus.GET_BARCODE) {
			// 二维码路径获取结果
			if (msg.arg1 == HandlerStatus.HANDLE_OK) {
				String barCodePath = (String) msg.obj;
				ConfigLoader configLoader = new ConfigLoader();
				configLoader.saveBarcodePath(barCodePath);
			} else {
				if (msg.arg1 == HandlerStatus.HANDLE_FAIL) {
					Msg.showInfo(this, "设置二维码路径失败！");
				} else {
					Msg.showInfo(this, "设置二维码路径出错！");
				}
			}
		} else if (msg.what == HandlerStatus.REQUEST_CHECKPACKAGE) {// 检查更新
			if (msg.arg1 == HandlerStatus.HANDLE_OK) {
				// Slot 0 is the numeric version code compared with getVersionCode(). Slot 1 is the
				// package id used in the download URL, slot 2 the version shown, and slot 3 the
				// file name shown and saved to. A code that is not greater, such as 5 against 5,
				// shows nothing.
				final String[] packageInfo = (String[]) msg.obj;
				int versionCode = Integer.parseInt(packageInfo[0]);
				if (versionCode > getVersionCode()) {
					StringBuffer msgSb = new StringBuffer();
					msgSb.append("发现新版本城管通，\n版本号");
					msgSb.append(packageInfo[2]);
					msgSb.append("，");
					msgSb.append("\n文件名");
					msgSb.append(packageInfo[3]);
					msgSb.append(",");
					msgSb.append("\n点击确认将进行更新！");
					Msg.confirm(this, msgSb.toString(), "版本更新",
							new MsgCallback() {
								@Override
								public void callBack(Boolean result) {
									// result may be null, so it is checked before unboxing.
									if ((result != null) && result) {
										downloadPackage(packageInfo[1],
												packageInfo[3]);
									}
								}
							});
				}
			} else if (msg.arg1 == HandlerStatus.HANDLE_FAIL) {
				Msg.showInfo(this, "检查更新失败！");
			} else {
				Msg.showInfo(this, "检查更新出错！");
			}
		}
	}

	@Override
	protected void onCancelProgress(DialogInterface dialog) {
		// Cancelling the login progress dialog interrupts the worker started in checkUser.
		if (thread != null) {
			thread.interrupt();
		}
	}

	@Override
	protected void setLayout() {
		// 窗口初始化
		initActivity(false);
		setContentView(R.layout.login);
		// 内容窗口样式初始化
		this.btnLogin = (Button) this.findViewById(R.id.btnLogin);
		this.btnClear = (Button) this.findViewById(R.id.btnClear);
		this.txtUserName = (EditText) this.findViewById(R.id.txtUserName);
		this.txtPassword = (EditText) this.findViewById(R.id.txtPassword);
		this.cb = (CheckBox) this.findViewById(R.id.jzmm);
		// goLogin uses this to choose between online and offline verification.
		netWorkManager = ((ApplicationMain) getApplication())
				.getNetWorkManager();
	}

	@Override
	protected void doInit() {
		String userName = new ConfigLoader().getLastUserName();
		String passWord = new ConfigLoader().getLastPassWord();
		String isMindPasswod = new ConfigLoader().getIsMindPassword();
		// The password is prefilled only when the remembered flag is the string "true". A known
		// user name moves focus to the password field.
		if ((isMindPasswod != null) && (isMindPasswod.equals("true"))) {
			cb.setChecked(true);
			txtPassword.setText(passWord);
		}
		if (!StringUtils.isNullOrEmpty(userName)) {
			txtUserName.setText(userName);
			txtPassword.requestFocus();
		}
		this.autoCheckPackage();
		this.getBarCode();
	}

	// 检查是否有新版本
	@SuppressWarnings("unchecked")
	private void autoCheckPackage() {
		// Posts REQUEST_CHECKPACKAGE. For every outcome that does not throw, the result's payload
		// goes in obj. An exception gives HANDLE_ERROR and leaves obj null.
		BaseThread updateThread = new BaseThread(baseHandler) {

			@Override
			public void runThread() {
				Message msg = this.obtainMessage();
				msg.what = HandlerStatus.REQUEST_CHECKPACKAGE;
				try {
					@SuppressWarnings("rawtypes")
					ResponseResult<String[]> configResult = Request
							.getRequest().checkAndGetNewPackage(getVersionCode());
					if (configResult.isSuccess()) {
						msg.arg1 = HandlerStatus.HANDLE_OK;
					} else if (configResult.isHadError()) {
						msg.arg1 = HandlerStatus.HANDLE_ERROR;
					} else {
						msg.arg1 = HandlerStatus.HANDLE_FAIL;
					}
					msg.obj = configResult.getResultObj();
				} catch (Exception e) {
					msg.arg1 = HandlerStatus.HANDLE_ERROR;
				}
				this.sendMessage(msg);
			}

		};
		updateThread.start();
	}

	protected void btnLoginClick() {
		// The name is passed on as typed, while a successful online login saves it trimmed.
		String username = txtUserName.getText().toString();
		String password = txtPassword.getText().toString();
		goLogin(username, password);
	}

	protected void checkUser(final String username, final String password) {
		thread = new BaseThread(baseHandler) {

			@Override
			public void runThread() {
				// obj is filled only on success, with the ResponseResult, or on an exception, with
				// its message string. This matches what handleMessage reads in each case.
				Message msg = thread.obtainMessage();
				if (msg != null) {
					msg.what = HandlerStatus.REQUEST_LOGIN;
					try {
						ResponseResult<UserModel> loginResult = Request
								.getRequest().login(username, password);
						if (loginResult.isSuccess()) {
							msg.obj = loginResult;
							msg.arg1 = HandlerStatus.HANDLE_OK;
						} else if (loginResult.isHadError()) {
							msg.arg1 = HandlerStatus.HANDLE_ERROR;
						} else {
							msg.arg1 = HandlerStatus.HANDLE_FAIL;
						}
					} catch (Exception e) {
						msg.arg1 = HandlerStatus.HANDLE_ERROR;
						msg.obj = e.getMessage();
						e.printStackTrace();
					}
					thread.sendMessage(msg);
				}
			}

		};
		// The dialog is shown before the worker starts, so it is already up when handleMessage
		// closes it on the result.
		showProgress("用户登录中。。。", "用户登录");
		thread.start();
	}

	protected void downloadPackage(final String packageId,
			final String fileName) {
		// Progress is reported to this dialog in percent. The finally block below dismisses it in
		// every case.
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();
		// 更新的下载处理
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == HandlerStatus.DOWNLOAD_CHECKPACKAGE) {
					if (msg.arg1 == HandlerStatus.HANDLE_OK) {
						pd.setProgress((Integer) msg.obj);
					} else {
						Msg.showInfo(FrmLogin.this, "更新失败，请确认网络已连接及SD已安装！");
					}
				}
			}

		};
		new BaseThread(handler) {

			@Override
			public void runThread() {
				try {
					// The URL is the configured request URL, then the fixed action path, then
					// packageId appended.
					String url = (new StringBuilder(String.valueOf(getCgtConfig().getRequestUrl()))).append("PwasAdmin/PwasAdmin-downloadNewPackage.action?packageId=").toString();
					url = new StringBuilder(String.valueOf(url)).append(packageId).toString();
					File file = new File(getApplicationMain().getConfigPath(fileName));
					// Writes only when external storage is mounted. Otherwise an error is posted,
					// but the check below still runs on any file already at that path.
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						pd.setMax(100);
						FileOutputStream fos = new FileOutputStream(file);
						try {
						@SuppressWarnings("rawtypes")
						BaseThread self = this;
						HttpRequestTools.get(url, fos, new DownLoadingProgress() {
							
							@Override
							public void onProgressUpdate(Integer progress, int handlerStatus) {
								Message msg = self.obtainMessage();
								msg.what = handlerStatus;
								msg.arg1 = HandlerStatus.HANDLE_OK;
								msg.obj = progress;
								self.sendMessage(msg);
							}
							
						}, HandlerStatus.DOWNLOAD_CHECKPACKAGE);
						} finally {
							// Closing in finally releases the file even when the request throws.
							fos.close();
						}
						sleep(3000);
					} else {
						Message msg = obtainMessage();
						msg.what = HandlerStatus.DOWNLOAD_CHECKPACKAGE;
						msg.arg1 = HandlerStatus.HANDLE_ERROR;
						sendMessage(msg);
					}
					// A file whose package name or signatures differ from this app's is deleted
					// and reported as a failure. A matching one is handed to the package installer
					// through an ACTION_VIEW intent.
					if (file.exists() && !isSignedLikeThisApp(file)) {
						file.delete();
						Message msg = obtainMessage();
						msg.what = HandlerStatus.DOWNLOAD_CHECKPACKAGE;
						msg.arg1 = HandlerStatus.HANDLE_ERROR;
						sendMessage(msg);
					} else if (file.exists()) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setDataAndType(
								Uri.fromFile(file),
								"application/vnd.android.package-archive");
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = obtainMessage();
					msg.what = HandlerStatus.DOWNLOAD_CHECKPACKAGE;
					msg.arg1 = HandlerStatus.HANDLE_ERROR;
					sendMessage(msg);
				} finally {
					pd.dismiss();
				}
			}

		}.start();
	}

	// 校验下载的安装包与当前应用为同一包名且签名一致
	private boolean isSignedLikeThisApp(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(),
				PackageManager.GET_SIGNATURES);
		// The check fails when getPackageArchiveInfo returns null for an unparseable file, when
		// the archive has no signatures, or when it names another package.
		if (archive == null || archive.signatures == null
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals needs the same number of signatures in the same order, each one equal.
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// 获取二维码路径
		@SuppressWarnings("unchecked")
		private void getBarCode() {
			// Follows the same pattern as autoCheckPackage but posts GET_BARCODE. On HANDLE_OK,
			// handleMessage saves obj as the barcode path.
			BaseThread updateThread = new BaseThread(baseHandler) {

				@Override
				public void runThread() {
					Message msg = this.obtainMessage();
					msg.what = HandlerStatus.GET_BARCODE;
					try {
						@SuppressWarnings("rawtypes")
						ResponseResult<String> configResult = Request
								.getRequest().getBarCodePath();
						if (configResult.isSuccess()) {
							msg.arg1 = HandlerStatus.HANDLE_OK;
						} else if (configResult.isHadError()) {
							msg.arg1 = HandlerStatus.HANDLE_ERROR;
						} else {
							msg.arg1 = HandlerStatus.HANDLE_FAIL;
						}
						msg.obj = configResult.getResultObj();
					} catch (Exception e) {
						msg.arg1 = HandlerStatus.HANDLE_ERROR;
					}
					this.sendMessage(msg);
				}

			};
			updateThread.start();
		}

	private void goLogin(String name, String password) {
		// The empty name is checked before the empty password, so only one prompt shows at a time.
		if ((name == null) || (name.length() <= 0)) {
			Msg.showInfo(this, "请输入用户名~");
		} else {
			if ((password == null) || (password.length() <= 0)) {
				Msg.showInfo(this, "请输入密码~");
			} else {
				if (netWorkManager.isNetworkAvailable()) {
					this.checkUser(name, password);
				} else {
					// 无网络时使用上次登录的用户名和密码离线验证
					String userName = new ConfigLoader().getLastUserName();
					String pwd = new ConfigLoader().getLastPassWord();
					if (name.equals(userName) && password.equals(pwd)) {
						Msg.showInfo(this, "用户验证成功~");
						Intent intent = new Intent(this, FrmMain.class);
						startActivity(intent);
						this.finish();
					} else {
						Msg.showInfo(this, "用户名或密码输入有误~");
					}
				}
			}
		}
	}
}
