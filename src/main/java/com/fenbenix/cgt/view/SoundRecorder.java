/*
 * Compound view that captures audio through ExtAudioRecorder into a file and plays it back with
 * MediaPlayer, using four child buttons it wires on first layout. Every record or play click first
 * stops the current activity, and setNowState keeps button enablement matched to nowState. A
 * delayed Handler message caps each recording at thirty seconds. startRecord posts it after a
 * successful start, and stopRecord removes it, so a pending timeout belongs to the recording in
 * progress.
 */
package com.fenbenix.cgt.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.fenbenix.cgt.R;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.Msg;
import com.fenbenix.cgt.util.StringUtils;

import java.io.File;
import java.io.IOException;

public class SoundRecorder extends LinearLayout {

	private ExtAudioRecorder audioRecorder;

	private MediaPlayer mediaPlayer;

	private ImageButton btnRecord;
	private ImageButton btnPlay;
	private ImageButton btnStop;
	private ImageButton btnDelete;

	private String recordFilePath;

	public final int PLAY = 0;

	public final int RECORD = 1;

	public final int STOP = 2;

	private int nowState = STOP;

	/**
	 * Kept so the timeout handler has a context for its message.
	 */
	private Context context = null;

	/**
	 * Built without a Looper argument, so messages arrive on the thread that constructed the view.
	 * The RECORD check skips a timeout that lands after recording has already stopped.
	 */
	private Handler clockHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 录音超时，停止录音
			if (nowState == RECORD) {
				Msg.showInfo(context, "录音超过30s最大时间限制");
				stopRecord();
			}
		}
	};

	public SoundRecorder(Context context) {
		super(context);
		this.context = context;
	}

	public SoundRecorder(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * True only when a path is set and a file exists there; a null or empty path gives false.
	 */
	public boolean getIsSoundFileExists() {
		boolean result = false;
		if (!StringUtils.isNullOrEmpty(recordFilePath)) {
			File f = new File(recordFilePath);
			if (f.exists()) {
				result = true;
			}
		}
		return result;
	}

	public String getRecordFilePath() {
		return recordFilePath;
	}

	public void setRecordFilePath(String recordFilePath) {
		this.recordFilePath = recordFilePath;
	}

	/**
	 * Needs onLayout to have found the buttons first. Example: RECORD disables Record and enables
	 * Play, and STOP enables both. A repeated state is ignored.
	 */
	private void setNowState(int state) {
		if (nowState != state) {

			btnPlay.setEnabled(state != PLAY);

			btnRecord.setEnabled(state != RECORD);

			nowState = state;
		}
	}

	public int getNowState() {
		return nowState;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The null check makes the button lookup and listener wiring happen only on the first
		// layout pass.
		if (btnRecord == null) {
			btnRecord = (ImageButton) this.findViewById(R.id.btnRecord);
			btnPlay = (ImageButton) this.findViewById(R.id.btnPlay);
			btnStop = (ImageButton) this.findViewById(R.id.btnStop);
			btnDelete = (ImageButton) this.findViewById(R.id.btnDelete);

			btnRecord.setOnClickListener(btnClickListener);
			btnPlay.setOnClickListener(btnClickListener);
			btnStop.setOnClickListener(btnClickListener);
			btnDelete.setOnClickListener(btnClickListener);

		}
	}

	private void startRecord() {

		// An empty path falls back to the application's audio temp path. A path that is already
		// set is reused and overwritten.
		if (StringUtils.isNullOrEmpty(recordFilePath)) {
			recordFilePath = ApplicationMain.getInstance()
					.getAudioTempPath();
		}
		audioRecorder = ExtAudioRecorder.getInstanse(false);
		audioRecorder.setOutputFile(recordFilePath);
		try {
			audioRecorder.prepare();
			audioRecorder.start(); // 开始录制
			setNowState(RECORD);
			Msg.showInfo(getContext(), "开始录音!");
			// Message 1 fires after 30 * 1000 = 30000 ms. A failed start never reaches this line,
			// so it leaves no timer behind.
			clockHandler.sendEmptyMessageDelayed(1, 30 * 1000);
		} catch (IllegalStateException e1) {
			audioRecorder.release();
			Msg.showInfo(getContext(), "录音出错!");
		}
	}

	private void deleteRecord() {
		// Only clears the stored path, so playback then reports that no file was found.
		recordFilePath = "";
		Msg.showInfo(getContext(), "录音记录已清除!");
		return;
	}

	private void startPlay() {

		if (StringUtils.isNullOrEmpty(recordFilePath)
				|| !new File(recordFilePath).exists()) {
			Msg.showInfo(getContext(), "未找到已录制的文件!");
			return;
		}

		mediaPlayer = new MediaPlayer();

		mediaPlayer.reset();
		try {
			mediaPlayer.setDataSource(recordFilePath);
			mediaPlayer.prepare();
			mediaPlayer.start();
			setNowState(PLAY);
			Msg.showInfo(getContext(), "开始播放!");
		} catch (IllegalArgumentException e) {
			mediaPlayer.release();
			Msg.showInfo(getContext(), "播放出错!");
		} catch (IllegalStateException e) {
			mediaPlayer.release();
			Msg.showInfo(getContext(), "播放出错!");
		} catch (IOException e) {
			mediaPlayer.release();
			Msg.showInfo(getContext(), "找不到录音文件!");
		}
	}

	public void stopRecordOrPlay() {
		if (nowState == PLAY)
			stopPlay();
		else if (nowState == RECORD)
			stopRecord();
	}

	private void stopRecord() {
		// Removing message 1 first keeps an old timeout from stopping a recording started later.
		clockHandler.removeMessages(1);
		try {
			audioRecorder.stop();
		} catch (IllegalStateException e) {
			Msg.showInfo(getContext(), "录音出错!");
		}
		audioRecorder.release();
		File file = new File(recordFilePath);
		// If no file was written, the path is dropped so later checks and playback see no
		// recording.
		if (!file.exists()) {
			recordFilePath = null;
		}
		setNowState(STOP);
		Msg.showInfo(getContext(), "录音停止!");
	}

	private void stopPlay() {
		mediaPlayer.stop();
		mediaPlayer.release();
		setNowState(STOP);
		Msg.showInfo(getContext(), "播放停止!");
	}

	private OnClickListener btnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Record and play first end whatever is running, which also resets the buttons through
			// STOP.
			if (v == btnRecord) {
				stopRecordOrPlay();
				startRecord();
			} else if (v == btnPlay) {
				stopRecordOrPlay();
				startPlay();
			} else if (v == btnStop) {
				stopRecordOrPlay();
			} else if (v == btnDelete) {
				deleteRecord();
			}
		}
	};

}
