/*
 * Records microphone audio as a 16-bit mono 8000 Hz WAV file. Calls must go setOutputFile,
 * prepare, start, stop, then release. prepare opens the recorder and writes a header with zero
 * sizes, start runs a background thread that appends PCM data and counts the bytes, and stop ends
 * that thread and patches the two size fields. A write failure on the thread ends recording and is
 * raised from stop.
 */
package com.fenbenix.cgt.view;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 录音器：通过AudioRecord录制未压缩的WAV(PCM 16位单声道)文件
 */
public class ExtAudioRecorder {

	private static final int SAMPLE_RATE = 8000;

	private AudioRecord audioRecord;
	private String outputFile;
	private RandomAccessFile file;
	private int bufferSize;
	private int dataLength;
	private volatile boolean recording = false;
	private Thread recordThread;
	private volatile IOException writeError;

	private ExtAudioRecorder() {
	}

	/**
	 * @param compressed
	 *            是否压缩；只提供未压缩的WAV录制
	 */
	public static ExtAudioRecorder getInstanse(Boolean compressed) {
		// The flag is ignored; every call returns a new recorder.
		return new ExtAudioRecorder();
	}

	public void setOutputFile(String outputFile) {
		this.outputFile = outputFile;
	}

	/**
	 * 准备录音：创建AudioRecord并写入WAV文件头
	 */
	public void prepare() {
		// Uses at least 4096 bytes, even if the device minimum is smaller.
		bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 4096);
		try {
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
					SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			file = new RandomAccessFile(outputFile, "rw");
			// Truncates a file left from an earlier recording, so no stale data follows the new
			// header.
			file.setLength(0);
			writeHeader();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void start() {
		audioRecord.startRecording();
		recording = true;
		recordThread = new Thread() {
			public void run() {
				byte[] buffer = new byte[bufferSize];
				while (recording) {
					int read = audioRecord.read(buffer, 0, buffer.length);
					if (read > 0) {
						try {
							file.write(buffer, 0, read);
							// Only the record thread updates this; stop reads it after join, which
							// makes the final count visible.
							dataLength += read;
						} catch (IOException e) {
							writeError = e;
							recording = false;
						}
					}
				}
			}
		};
		recordThread.start();
	}

	/**
	 * 停止录音并补全WAV文件头中的长度
	 */
	public void stop() {
		recording = false;
		try {
			// Joining first ensures no write is in progress when the file position is moved to
			// patch the header.
			recordThread.join();
			audioRecord.stop();
			file.seek(4);
			// RandomAccessFile writes big-endian, so values are byte-reversed into WAV's
			// little-endian form; e.g. 2 seconds gives 32000 data bytes and a RIFF size of 32036.
			file.writeInt(Integer.reverseBytes(36 + dataLength));
			file.seek(40);
			file.writeInt(Integer.reverseBytes(dataLength));
			file.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (writeError != null) {
			throw new IllegalStateException(writeError);
		}
	}

	public void release() {
		if (audioRecord != null) {
			audioRecord.release();
			audioRecord = null;
		}
	}

	private void writeHeader() throws IOException {
		file.writeBytes("RIFF");
		file.writeInt(0);
		file.writeBytes("WAVEfmt ");
		file.writeInt(Integer.reverseBytes(16));
		file.writeShort(Short.reverseBytes((short) 1));// PCM
		file.writeShort(Short.reverseBytes((short) 1));// 单声道
		file.writeInt(Integer.reverseBytes(SAMPLE_RATE));
		// Byte rate is 8000 samples × 2 bytes = 16000; the next fields are 2 bytes per frame and
		// 16 bits per sample.
		file.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
		file.writeShort(Short.reverseBytes((short) 2));
		file.writeShort(Short.reverseBytes((short) 16));
		file.writeBytes("data");
		// The data size sits at offset 40, which stop overwrites.
		file.writeInt(0);
	}
}
