/*
 * Runs the data sync screen. Dragging the button across the panel to its right edge starts a
 * background request that downloads the case type, status and module XML configs. While the files
 * download, downLoadingProgress posts per-file progress through the same worker, and handleMessage
 * shows it as text. On the final REQUEST_DATASYNC result, handleMessage writes the configs in
 * order, raises the stored database version and rebuilds the DbHelper. isSyncing stays true from
 * the start of a sync until that final message, so further drags cannot start a second worker.
 */
package com.fenbenix.cgt.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbenix.cgt.R;
import com.fenbenix.cgt.model.ResponseResult;
import com.fenbenix.cgt.request.DownLoadingProgress;
import com.fenbenix.cgt.request.Request;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.BaseThread;
import com.fenbenix.cgt.util.HandlerStatus;
import com.fenbenix.cgt.util.Msg;
import com.fenbenix.cgt.util.StringUtils;
import com.fenbenix.cgt.util.config.CaseModuleConfig;
import com.fenbenix.cgt.util.config.CaseStatusConfig;
import com.fenbenix.cgt.util.config.CaseTypeConfig;
import com.fenbenix.cgt.util.config.DbHelper;
import com.fenbenix.cgt.view.TitleBar;

import java.io.IOException;

public class FrmDataSync extends BaseActivity {
	private Button btnDataSync = null;
	private RelativeLayout panelDataSync = null;
	private ImageView imageSync = null;
	private TextView txtSyncProgress = null;
	/**
	 * Worker for the current sync. Both the progress callback and runThread post through this
	 * field, so it must not be replaced while a sync is running.
	 */
	private BaseThread thread = null;
	/**
	 * Raw screen X where the drag began. Move offsets are measured from it, and it is reset to 0
	 * on release.
	 */
	private int x = 0;
	private boolean isSyncing = false;
	/**
	 * Forwards each progress report as a message. Its what is the status code the request passes
	 * in, which handleMessage matches against the three SYNC_ codes, and its obj is the
	 * percentage. Reports that arrive while thread is null are dropped.
	 */
	private DownLoadingProgress downLoadingProgress = new DownLoadingProgress() {

		@Override
		public void onProgressUpdate(Integer progress, int handlerStatus) {
			if (thread != null) {
				Message msg = thread.obtainMessage();
				msg.what = handlerStatus;
				msg.arg1 = HandlerStatus.HANDLE_OK;
				msg.obj = progress;
				thread.sendMessage(msg);
			}
		}

	};

	@Override
	protected void addEventListener() {
		// 拖动的事件处理
		btnDataSync.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					x = (int) event.getRawX();
					break;
				case MotionEvent.ACTION_MOVE:
					// The new left edge is how far the finger has moved right of the press point.
					// Pressed at raw X 100 and now at 250 gives nowLeft 150 and nowRight width +
					// 150. A leftward move gives a negative left, and the button does not move.
					int nowLeft = (int) event.getRawX() - x;
					int nowTop = v.getTop();
					int nowRight = v.getWidth() + nowLeft;
					int nowBottom = v.getBottom();

					if (nowLeft >= 0) {
						// Reaching the panel's right edge hides the panel and starts the sync.
						// This fires again on every further move event at the edge, which is why
						// startDataSync checks isSyncing.
						if (nowRight >= panelDataSync.getWidth()) {
							panelDataSync.setVisibility(View.INVISIBLE);
							// 滑到最右端时，将滑动按钮设置到左上角并开始同步
							v.layout(0, 0, v.getWidth(), v.getHeight());
							startDataSync();
						}

						v.layout(nowLeft, nowTop, nowRight, nowBottom);
						v.postInvalidate();
					}
					break;
				case MotionEvent.ACTION_UP:
					x = 0;
					// 松开时将滑动按钮设置回左上角
					v.layout(0, 0, v.getWidth(), v.getHeight());
					break;
				default:
					break;
				}
				// Returning false leaves the event unconsumed, so the button's own touch handling
				// still runs.
				return false;
			}

		});
	}

	@Override
	protected void handleMessage(Message msg) {
		if (msg.what == HandlerStatus.REQUEST_DATASYNC) {
			if (msg.arg1 == HandlerStatus.HANDLE_OK) {
				// The result holds the type, status and module XML in slots 0, 1 and 2.
				String[] xmlResult = (String[]) ((ResponseResult<?>) msg.obj)
						.getResultObj();
				// An empty type config fails the whole sync. The status and module configs are
				// each written only after the previous write succeeded, and an empty one is
				// skipped without clearing syncOk. For example, a non-empty type config with empty
				// status text counts as success once the type file is written.
				if (!StringUtils.isNullOrEmpty(xmlResult[0])) {
					CaseTypeConfig typeConfig = new CaseTypeConfig();
					typeConfig.inputNew(xmlResult[0]);
					typeConfig.setFileName("case_type_config.xml");
					boolean syncOk = false;
					try {
						typeConfig.write(ApplicationMain.getInstance().getCgtConfig()
								.getTypeConfigEncoding());
						syncOk = true;
					} catch (IOException e) {
						syncOk = false;
					}
					if (!StringUtils.isNullOrEmpty(xmlResult[1]) && syncOk) {
						CaseStatusConfig statusConfig = new CaseStatusConfig();
						statusConfig.inputNew(xmlResult[1]);
						statusConfig.setFileName("case_status_config.xml");
						syncOk = false;
						try {
							statusConfig.write();
							syncOk = true;
						} catch (IOException e) {
							syncOk = false;
						}

						if (!StringUtils.isNullOrEmpty(xmlResult[2]) && syncOk) {
							CaseModuleConfig moduleConfig = new CaseModuleConfig();
							moduleConfig.inputNew(xmlResult[2]);
							moduleConfig.setFileName("case_module_config.xml");
							syncOk = false;
							try {
								moduleConfig.write();
								syncOk = true;
							} catch (IOException e) {
								syncOk = false;
							}
						}
					}

					// On success the stored database version goes up by one, for example from 3 to
					// 4. A new DbHelper is then built with that version.
					if (syncOk) {
						getCgtConfig().setDbVersion(
								getCgtConfig().getDbVersion() + 1);
						getApplicationMain().setDbHelper(
								new DbHelper(getApplicationMain(),
										"cgtconfig.db", null,
										getCgtConfig().getDbVersion()));
						Msg.showInfo(this, "数据同步成功!");
					} else {
						Msg.showInfo(this, "数据同步失败!");
					}
				} else {
					Msg.showInfo(this, "数据同步失败!");
				}
			} else if (msg.arg1 == HandlerStatus.HANDLE_ERROR) {
				Msg.showInfo(this, "数据同步过程中出现错误!");
			}
			// Runs for every REQUEST_DATASYNC outcome, including HANDLE_FAIL, which shows no
			// message. It clears the progress text, stops the icon, shows the drag panel again and
			// allows a new sync.
			txtSyncProgress.setText("");
			imageSync.clearAnimation();
			panelDataSync.setVisibility(View.VISIBLE);
			isSyncing = false;
		} else if (msg.what == HandlerStatus.SYNC_CASETYPEXML) {
			if (msg.arg1 == HandlerStatus.HANDLE_OK) {
				// A null progress clears the label instead of showing a percentage.
				Integer progress = (Integer) msg.obj;
				if (progress != null) {
					txtSyncProgress.setText("事件类型更新进度:  " + progress.intValue()
							+ "%");
				} else {
					txtSyncProgress.setText("");
				}
			}
		} else if (msg.what == HandlerStatus.SYNC_CASESTATUSXML) {
			if (msg.arg1 == HandlerStatus.HANDLE_OK) {
				Integer progress = (Integer) msg.obj;
				if (progress != null) {
					txtSyncProgress.setText("事件状态更新进度:  " + progress.intValue()
							+ "%");
				} else {
					txtSyncProgress.setText("");
				}
			}
		} else if (msg.what == HandlerStatus.SYNC_CASEMODULEXML) {
			if (msg.arg1 == HandlerStatus.HANDLE_OK) {
				Integer progress = (Integer) msg.obj;
				if (progress != null) {
					txtSyncProgress.setText("事件模块更新进度:  " + progress.intValue()
							+ "%");
				} else {
					txtSyncProgress.setText("");
				}
			}
		}
	}

	@Override
	protected void onCancelProgress(DialogInterface dialog) {
	}

	@Override
	protected void setLayout() {
		initActivity();
		setContentView(R.layout.datasync);
		panelDataSync = (RelativeLayout) findViewById(R.id.panelDataSync);
		btnDataSync = (Button) findViewById(R.id.btnDataSync);
		imageSync = (ImageView) findViewById(R.id.imageSync);
		txtSyncProgress = (TextView) findViewById(R.id.txtSyncProgress);
		TitleBar tb = (TitleBar) findViewById(R.id.titlebar);
		tb.setTitleText(R.string.module_datasync);
		tb.setToHelpPanelId(R.id.layoutSjtbHelp);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// 开始数据同步，同步期间图标持续旋转
	@SuppressWarnings("unchecked")
	private void startDataSync() {
		if (!isSyncing) {
			isSyncing = true;
			// Linear interpolation with infinite restarts keeps the icon turning at a steady speed
			// until handleMessage clears the animation.
			Animation anim = AnimationUtils.loadAnimation(this,
					R.anim.datasyncanim);
			LinearInterpolator interpolator = new LinearInterpolator();
			anim.setInterpolator(interpolator);
			anim.setRepeatMode(Animation.RESTART);
			anim.setRepeatCount(Animation.INFINITE);
			imageSync.startAnimation(anim);
			thread = new BaseThread(baseHandler) {

				@Override
				public void runThread() {
					// Every outcome is posted as REQUEST_DATASYNC. Success sets HANDLE_OK, a
					// result flagged as an error or a thrown exception sets HANDLE_ERROR, and
					// anything else sets HANDLE_FAIL. After an exception obj stays null, which is
					// fine because handleMessage reads obj only for HANDLE_OK.
					Message msg = thread.obtainMessage();
					msg.what = HandlerStatus.REQUEST_DATASYNC;
					try {
						@SuppressWarnings("rawtypes")
						ResponseResult<String[]> syncResult = Request
								.getRequest().startDataSync(downLoadingProgress);
						if (syncResult.isSuccess()) {
							msg.arg1 = HandlerStatus.HANDLE_OK;
						} else if (syncResult.isHadError()) {
							msg.arg1 = HandlerStatus.HANDLE_ERROR;
						} else {
							msg.arg1 = HandlerStatus.HANDLE_FAIL;
						}
						msg.obj = syncResult;
					} catch (Exception e) {
						msg.arg1 = HandlerStatus.HANDLE_ERROR;
					}
					thread.sendMessage(msg);
				}

			};
			thread.start();
		}
	}
}
