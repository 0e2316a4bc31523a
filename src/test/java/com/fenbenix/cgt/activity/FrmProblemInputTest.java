/*
 * Exercises case input on FrmProblemInput end to end: filling the form; attaching photos, a
 * recording and a video; taking the position from GPS or from FrmMapSupMap; and submitting
 * normally or quickly. Each result is then read back through Request from the backend that
 * BackendRule provides. The offline tests remove the active network and point the request URL at
 * an unused local port, so the case is queued in the app's cgtconfig.db. They then restore the URL
 * and wait until FrmMain's timed task has uploaded it. The static steps below drive dialogs and
 * camera intents through Robolectric shadows; they rely on the latest dialog being the one just
 * opened and on idling the main looper between steps.
 */
package com.fenbenix.cgt.activity;

import static com.fenbenix.cgt.CaseInputSteps.openMain;
import static com.fenbenix.cgt.CaseInputSteps.openProblemInput;
import static com.fenbenix.cgt.CaseInputSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.fenbenix.cgt.BackendRule;
import com.fenbenix.cgt.CaseInputSteps;
import com.fenbenix.cgt.R;
import com.fenbenix.cgt.model.CaseModel;
import com.fenbenix.cgt.model.ResponseResult;
import com.fenbenix.cgt.request.Request;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.view.ImagesLayout;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FrmProblemInputTest {

	@Rule
	public BackendRule backend = new BackendRule();

	@After
	public void closeMain() {
		// Runs after every test to close the FrmMain instances that openMain started.
		CaseInputSteps.closeMains();
	}

	@Test
	public void submitSendsCaseThenPhotoRecordingAndVideo() throws Exception {
		FrmProblemInput input = openProblemInput(openMain().get());
		// Other tests show that this grid lies inside the signed-in user's range, so no range
		// question interrupts the submit.
		fillEvent(input, "61060200100101");
		takePhoto(input);
		record(input);
		takeVideo(input);

		submit(input, R.id.btnSubmit);

		// Submitting runs off the main thread, so the test waits for the screen to finish before
		// it queries the server.
		waitFor(() -> input.isFinishing());
		// A normal submit lands in the verify list, where the case is found by its description.
		CaseModel arrived = findCase(confirmList(), "路边有暴露垃圾");
		assertEquals("人民路12号", arrived.getCaseAddress());
		assertEquals("109.4812", arrived.getCaseLongitude());
		String eventId = arrived.getId();
		assertEquals(1, Request.getRequest().getCaseAttach(eventId, "image").getResultObj().size());
		// The audio attachment comes back as a URL, which is downloaded so the WAV header can be
		// checked.
		byte[] wav = download(Request.getRequest().getCaseAudio(eventId, "audio").getResultObj());
		assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
		// In a 44-byte WAV header, the little-endian int at byte 40 holds the data length; it must
		// equal the bytes after the header, which shows the size was written once recording
		// stopped.
		assertEquals(wav.length - 44, littleEndianInt(wav, 40)); // 数据长度写回了文件头
		// More than the header means the short recording produced samples.
		assertTrue(wav.length > 44);
		assertTrue(Request.getRequest().getCaseAudio(eventId, "video").getResultObj().length() > 0);
	}

	@Test
	public void quickSubmitOfComponentPickedOnMap() throws Exception {
		FrmProblemInput input = openProblemInput(openMain().get());
		select(input, R.id.spinProblemType, 2); // 部件
		input.findViewById(R.id.btnGetPosition).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(input).getNextStartedActivityForResult();
		// Request code 11001 is used for a 部件 map pick; the next test shows that an event pick
		// uses 11000.
		assertEquals(11001, picker.requestCode);
		assertEquals(FrmMapSupMap.class.getName(), picker.intent.getComponent().getClassName());

		Intent result = new Intent();
		result.putExtra("MapReturn_X", 109.48123456789);
		result.putExtra("MapReturn_Y", 36.5961);
		// A part pick returns the part number, both classes and the grid along with the point, and
		// the form fills its fields and spinners from these extras.
		result.putExtra("MapReturn_PartId", "6106020103000001");
		result.putExtra("MapReturn_LClass", "201");
		result.putExtra("MapReturn_SClass", "20103");
		result.putExtra("MapReturn_GridId", "61060200100102");
		result.putExtra("MapReturn_Address", "东风路路灯");
		result.putExtra("STREETNAME", "东风街道");
		result.putExtra("MapReturn_Dept2", "D2");
		shadowOf(input).receiveResult(picker.intent, Activity.RESULT_OK, result);
		ShadowLooper.idleMainLooper();

		assertEquals("6106020103000001", text(input, R.id.txtPartNum));
		// The longitude is shown rounded to eight decimals: 109.48123456789 becomes 109.48123457.
		assertEquals("109.48123457", text(input, R.id.txtLongitude));
		assertEquals("路灯", selected(input, R.id.spinSmallClass));
		assertEquals("东风街道", selected(input, R.id.spinModules));
		// A part chosen on the map locks the grid field.
		assertFalse(input.findViewById(R.id.txtGrid).isEnabled());
		setText(input, R.id.txtEventDesc, "路灯不亮");
		takePhoto(input);

		submit(input, R.id.btnQuickSubmit);

		waitFor(() -> input.isFinishing());
		// The quick submit is looked up in history with last argument "0" rather than in the
		// verify list.
		ResponseResult<List<CaseModel>> quick = Request.getRequest().getProblemHistoryList("1", "", "", "", "", "", "", "", 1, 10, "0");
		CaseModel arrived = findCase(quick.getResultObj(), "路灯不亮");
		assertEquals("20103", arrived.getCaseSClassId());
		assertEquals(1, Request.getRequest().getCaseAttach(arrived.getId(), "image").getResultObj().size());
	}

	@Test
	public void eventPointPickedOnMapAfterTypeIsChosen() throws Exception {
		FrmProblemInput input = openProblemInput(openMain().get());
		select(input, R.id.spinProblemType, 1); // 事件
		input.findViewById(R.id.btnGetPosition).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(input).getNextStartedActivityForResult();
		// An event type gives request code 11000.
		assertEquals(11000, picker.requestCode);

		Intent result = new Intent();
		result.putExtra("MapReturn_X", 109.5);
		result.putExtra("MapReturn_Y", 36.6);
		result.putExtra("MapReturn_GridId", "61060200100101");
		result.putExtra("MapReturn_Address", "南关街");
		result.putExtra("STREETNAME", "南关社区");
		shadowOf(input).receiveResult(picker.intent, Activity.RESULT_OK, result);
		ShadowLooper.idleMainLooper();

		// The event result carries no part extras; address, grid, latitude and module come from
		// the extras that are set.
		assertEquals("南关街", text(input, R.id.txtAddress));
		assertEquals("61060200100101", text(input, R.id.txtGrid));
		assertEquals("36.6", text(input, R.id.txtLatitude));
		assertEquals("南关社区", selected(input, R.id.spinModules));
		assertTrue(ShadowToast.showedToast("已获取指定点信息!"));
	}

	@Test
	public void positionComesFromGpsWhileNoTypeIsChosen() throws Exception {
		FrmProblemInput input = openProblemInput(openMain().get());
		LocationManager lm = (LocationManager) input.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(109.4812345678);
		fix.setLatitude(36.5961234567);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		// With no type selected, the position button reads the GPS last known location instead of
		// opening the map.
		input.findViewById(R.id.btnGetPosition).performClick();

		// GPS values are rounded to six decimals: 109.4812345678 becomes 109.481235 and
		// 36.5961234567 becomes 36.596123.
		assertEquals("109.481235", text(input, R.id.txtLongitude));
		assertEquals("36.596123", text(input, R.id.txtLatitude));
		ShadowActivity.IntentForResult started = shadowOf(input).getNextStartedActivityForResult();
		// Any activity started for a result must use a request code below the map's 11000 and
		// 11001.
		assertTrue(started == null || started.requestCode < 11000); // 地图未打开
	}

	@Test
	public void gridOutsideUsersRangeAsksBeforeSubmitting() throws Exception {
		FrmProblemInput input = openProblemInput(openMain().get());
		// This grid is outside the signed-in user's range, so submit asks before sending.
		fillEvent(input, "61060200100201"); // 李四的网格
		takePhoto(input);

		submit(input, R.id.btnSubmit);
		waitFor(() -> dialogShows("网格号不在你的范围，确认提交?"));
		// Declining sends nothing and keeps the form open; the second attempt accepts, and the
		// case arrives.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		BackendRule.settle();
		assertTrue(confirmList().isEmpty());
		assertFalse(input.isFinishing());

		submit(input, R.id.btnSubmit);
		waitFor(() -> dialogShows("网格号不在你的范围，确认提交?"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> input.isFinishing());
		findCase(confirmList(), "路边有暴露垃圾");
	}

	@Test
	public void formWithoutPhotoIsRefused() throws Exception {
		FrmProblemInput input = openProblemInput(openMain().get());
		fillEvent(input, "61060200100101");
		// Clearing the dialog record lets the null check below prove that the missing photo stops
		// submit before any confirm dialog.
		ShadowAlertDialog.reset();

		input.findViewById(R.id.btnSubmit).performClick();

		assertTrue(ShadowToast.showedToast("请上传图片"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void formWithoutDescriptionIsRefused() throws Exception {
		FrmProblemInput input = openProblemInput(openMain().get());
		fillEvent(input, "61060200100101");
		// Spaces alone count as no description, and the quick submit button checks this as well.
		setText(input, R.id.txtEventDesc, "  ");
		takePhoto(input);

		input.findViewById(R.id.btnQuickSubmit).performClick();

		assertTrue(ShadowToast.showedToast("请输入事件描述"));
	}

	@Test
	public void onlineFormWithoutPositionAndGridIsRefused() throws Exception {
		FrmProblemInput input = openProblemInput(openMain().get());
		// With an empty grid and an empty longitude, an online submit reports both problems in one
		// toast and sends nothing.
		fillEvent(input, "");
		setText(input, R.id.txtLongitude, "");
		takePhoto(input);

		submit(input, R.id.btnSubmit);
		BackendRule.settle();

		String shown = ShadowToast.getTextOfLatestToast();
		assertTrue(shown, shown.contains("请先获取经纬度坐标！") && shown.contains("网格号不能为空"));
		assertFalse(input.isFinishing());
		assertTrue(confirmList().isEmpty());
	}

	@Test
	public void offlineCaseIsQueuedAndUploadedByFrmMainWhenServerAnswers() throws Exception {
		ApplicationMain app = ApplicationMain.getInstance();
		String serverUrl = app.getCgtConfig().getRequestUrl();
		// Set before openMain, because the test later waits on FrmMain's timed upload.
		app.getCgtConfig().setMsgTaskRequestSeparate(2);
		FrmMain main = openMain().get();
		FrmProblemInput input = openProblemInput(main);
		fillEvent(input, "");
		setText(input, R.id.txtLongitude, "");
		takePhoto(input);
		takeVideo(input);
		// 断网, 服务器也不应答
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network and an unreachable URL, the submit caches the case locally and
		// finishes at once.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.getCgtConfig().setRequestUrl(deadUrl());

		input.findViewById(R.id.btnSubmit).performClick();

		assertTrue(ShadowToast.showedToast("上报内容已缓存在本地，待网络连通后自动上报！"));
		assertTrue(input.isFinishing());
		// One row in the casemodel table, with its image and video cached under that row's rowid.
		assertEquals(1, queuedCases());
		String rowId = queuedRowId();
		assertEquals(1, Request.getRequest().getCacheImage(rowId).size());
		assertTrue(new File(Request.getRequest().getCacheVideoInfo(rowId)).exists());

		// 服务器恢复应答, FrmMain 的定时任务上传, 并清除该行的视频缓存
		app.getCgtConfig().setRequestUrl(serverUrl);
		// Restoring the URL lets the queued row upload. The wait also requires the video on the
		// server and the row's video cache entry to be removed.
		waitFor(() -> queuedCases() == 0 && hasAttach("路边有暴露垃圾", "video")
				&& Request.getRequest().getCacheVideoInfo(rowId) == null);
		CaseModel arrived = findCase(confirmList(), "路边有暴露垃圾");
		assertEquals(1, Request.getRequest().getCaseAttach(arrived.getId(), "image").getResultObj().size());
		// The row's cached images are cleared after upload as well.
		assertTrue(Request.getRequest().getCacheImage(rowId).isEmpty());
	}

	@Test
	public void cachedCaseVideoIsUploadedThoughItsPhotoUploadFails() throws Exception {
		ApplicationMain app = ApplicationMain.getInstance();
		String serverUrl = app.getCgtConfig().getRequestUrl();
		app.getCgtConfig().setMsgTaskRequestSeparate(2);
		FrmProblemInput input = openProblemInput(openMain().get());
		fillEvent(input, "");
		setText(input, R.id.txtLongitude, "");
		takePhoto(input);
		takeVideo(input);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		app.getCgtConfig().setRequestUrl(deadUrl());
		input.findViewById(R.id.btnSubmit).performClick();
		assertEquals(1, queuedCases());

		// 服务器收下案卷, 图片上传时出错
		backend.server.failingUpload = "image";
		app.getCgtConfig().setRequestUrl(serverUrl);
		waitFor(() -> queuedCases() == 0 && hasAttach("路边有暴露垃圾", "video"));
	}

	@Test
	public void networkErrorOnSubmitQueuesCase() throws Exception {
		FrmProblemInput input = openProblemInput(openMain().get());
		fillEvent(input, "61060200100101");
		takePhoto(input);

		input.findViewById(R.id.btnSubmit).performClick();
		BackendRule.settle();
		// This dialog is the range question, and its positive button is pressed. runOneTask then
		// runs exactly one main-looper task, the grid check, before the URL is swapped, so the
		// case submit that follows fails to connect.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).runOneTask(); // 确定: 发出网格检查
		// 网格检查之后的案卷提交连不上服务器
		ApplicationMain.getInstance().getCgtConfig().setRequestUrl(deadUrl());
		waitFor(() -> input.isFinishing());

		// A connection error during submit queues the case with its photo and finishes the form.
		assertTrue(ShadowToast.showedToast("案卷录入时连接出错，将自动缓存在本地，待网络联通后自动上报！"));
		assertEquals(1, queuedCases());
		assertEquals(1, Request.getRequest().getCacheImage(queuedRowId()).size());
	}

	@Test
	public void recordingStopsAtThirtySeconds() throws Exception {
		FrmProblemInput input = openProblemInput(openMain().get());
		useMicrophone();
		input.findViewById(R.id.btnGetAudio).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.btnRecord).performClick();
		// The record button stays disabled while recording runs.
		assertFalse(dialog.findViewById(R.id.btnRecord).isEnabled());

		// Advancing the main looper by 30 s reaches the recording limit: recording stops, both
		// toasts show and the record button is enabled again.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);

		assertTrue(ShadowToast.showedToast("录音停止!"));
		assertTrue(ShadowToast.showedToast("录音超过30s最大时间限制"));
		assertTrue(dialog.findViewById(R.id.btnRecord).isEnabled());
	}

	@Test
	public void secondRecordingOutlivesTheFirstOnesTimeout() throws Exception {
		FrmProblemInput input = openProblemInput(openMain().get());
		useMicrophone();
		input.findViewById(R.id.btnGetAudio).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.btnRecord).performClick();
		// The first recording is stopped at 20 s and a second one started.
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		dialog.findViewById(R.id.btnStop).performClick();
		dialog.findViewById(R.id.btnRecord).performClick();

		// The extra 20 s passes the first recording's 30 s mark but not the second's, so no limit
		// toast may show and recording continues.
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS); // 第一次录音的30s已过, 第二次的未到

		assertFalse(ShadowToast.showedToast("录音超过30s最大时间限制"));
		assertFalse(dialog.findViewById(R.id.btnRecord).isEnabled());
		dialog.findViewById(R.id.btnStop).performClick();
	}

	@Test
	public void photosFromGalleryAndCameraArePreviewedResizedAndRemovable() throws Exception {
		FrmProblemInput input = openProblemInput(openMain().get());
		ImagesLayout images = (ImagesLayout) input.findViewById(R.id.layoutImages);
		Button btnGetImage = (Button) input.findViewById(R.id.btnGetImage);
		// The image strip stays hidden until the first image is added.
		assertEquals(android.view.View.GONE, images.getVisibility());

		pickFromGallery(input, 400, 300);
		takePhoto(input);
		pickFromGallery(input, 3200, 1600);

		assertEquals(android.view.View.VISIBLE, images.getVisibility());
		assertEquals(3, images.getSelectedImageCount());
		// Three images disable the image button, and removing one enables it again.
		assertFalse(btnGetImage.isEnabled());
		Bitmap[] shown = images.getSelectedImages();
		// The 400x300 gallery image is kept at its size.
		assertEquals(400, shown[0].getWidth());
		assertEquals(800, shown[1].getWidth()); // 1600x1200 缩为 800x600
		assertEquals(600, shown[1].getHeight());
		assertEquals(400, shown[2].getHeight()); // 3200x1600 缩为 800x400

		// closeBtn2 removes the second image, so the former third one, 800x400, moves to index 1.
		images.findViewById(R.id.closeBtn2).performClick();

		assertEquals(2, images.getSelectedImageCount());
		assertTrue(btnGetImage.isEnabled());
		assertEquals(400, images.getSelectedImages()[1].getHeight());
	}

	// ---------------- steps ----------------

	static void fillEvent(Activity a, String grid) {
		// Position 1 in each spinner: the event type, its first large and small class, and the
		// first module.
		select(a, R.id.spinProblemType, 1);
		select(a, R.id.spinLargeClass, 1);
		select(a, R.id.spinSmallClass, 1);
		select(a, R.id.spinModules, 1);
		setText(a, R.id.txtAddress, "人民路12号");
		// The offline and validation tests pass an empty grid here.
		setText(a, R.id.txtGrid, grid);
		setText(a, R.id.txtEventDesc, "路边有暴露垃圾");
		setText(a, R.id.txtLongitude, "109.4812");
		setText(a, R.id.txtLatitude, "36.5961");
	}

	/** 点击提交并在“确认上报案卷？”中确定 */
	static void submit(Activity a, int button) {
		a.findViewById(button).performClick();
		// Idling lets the confirm dialog appear before it is read.
		ShadowLooper.idleMainLooper();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认上报案卷？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	static boolean dialogShows(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// True only when the latest dialog is showing and its message matches exactly.
		return dialog.isShowing() && message.equals(shadowOf(dialog).getMessage().toString());
	}

	static void select(Activity a, int id, int index) {
		((Spinner) a.findViewById(id)).setSelection(index);
		ShadowLooper.idleMainLooper();
	}

	static String selected(Activity a, int id) {
		return ((Spinner) a.findViewById(id)).getSelectedItem().toString();
	}

	static void setText(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	/** 拍照: 相机把照片写到临时文件后返回 RESULT_OK */
	static void takePhoto(Activity a) throws Exception {
		a.findViewById(R.id.btnGetImage).performClick();
		ShadowLooper.idleMainLooper();
		// Item 1 of the image-source dialog is the camera; pickFromGallery uses item 0 for the
		// gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowLooper.idleMainLooper();
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		// The started intent wraps the capture request in EXTRA_INTENT.
		Intent capture = camera.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The camera writes into the app's image temp file, so the file is filled with a 1600x1200
		// JPEG before RESULT_OK is returned without data.
		writeJpeg(ApplicationMain.getInstance().getImageTempFile(), 1600, 1200);
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
	}

	/** 从图库选取: 媒体库(此处由 GalleryStandIn 代替)给出图片文件路径 */
	static void pickFromGallery(Activity a, int width, int height) throws Exception {
		File photo = File.createTempFile("gallery", ".jpg");
		writeJpeg(photo, width, height);
		// The static path is set before the provider is created, since its query returns this path
		// for any uri.
		GalleryStandIn.path = photo.getAbsolutePath();
		// Registered under the authority media, so the content uri below resolves to
		// GalleryStandIn.
		Robolectric.buildContentProvider(GalleryStandIn.class).create("media");
		a.findViewById(R.id.btnGetImage).performClick();
		ShadowLooper.idleMainLooper();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowLooper.idleMainLooper();
		Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The provider ignores the uri's row id; any media uri yields the same path.
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		ShadowLooper.idleMainLooper();
	}

	/** 录音: 录音对话框中录音, 停止, 确定 */
	static void record(Activity a) throws Exception {
		useMicrophone();
		a.findViewById(R.id.btnGetAudio).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.btnRecord).performClick();
		// Real time passes so that the recording thread reads samples from the microphone source
		// before stop.
		Thread.sleep(200);
		dialog.findViewById(R.id.btnStop).performClick();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(a.getString(R.string.input_getAudioComplete), ((Button) a.findViewById(R.id.btnGetAudio)).getText().toString());
	}

	/** 麦克风: 每20ms给出一段静音, 像真的 AudioRecord.read 一样阻塞 */
	static void useMicrophone() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				try {
					Thread.sleep(20); // 8000Hz 16位单声道: 20ms = 320字节
				} catch (InterruptedException e) {
					return 0;
				}
				// Never reports more bytes than requested.
				return Math.min(size, 320);
			}
		});
	}

	/** 录像: 确认后相机录像写入临时文件并返回 RESULT_OK */
	static void takeVideo(Activity a) throws Exception {
		a.findViewById(R.id.btnGetVideo).performClick();
		ShadowLooper.idleMainLooper();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());
		// Video capture uses request code 200.
		assertEquals(200, camera.requestCode);
		try (FileOutputStream out = new FileOutputStream(ApplicationMain.getInstance().getVideoTempPath())) {
			// Writes 12 bytes that begin an MP4 file-type box, so the video file is not empty.
			out.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2' });
		}
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
		assertEquals(a.getString(R.string.input_getVideoComplete), ((Button) a.findViewById(R.id.btnGetVideo)).getText().toString());
	}

	static void writeJpeg(File file, int width, int height) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Compresses a blank bitmap at quality 90; only the width and height matter to the
			// tests.
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	static List<CaseModel> confirmList() throws Exception {
		// Reads the first 10 rows of the verify list for argument "1"; the assertion fails the
		// test if the request did not succeed.
		ResponseResult<List<CaseModel>> r = Request.getRequest().getProblemCheckList("1", 1, 10);
		assertTrue(r.isSuccess());
		return r.getResultObj();
	}

	static CaseModel findCase(List<CaseModel> list, String description) {
		for (CaseModel c : list) {
			if (description.equals(c.getCaseSituation())) {
				return c;
			}
		}
		// Throwing instead of returning null lets callers use the result directly.
		throw new AssertionError("case not found: " + description);
	}

	static boolean hasAttach(String description, String type) throws Exception {
		for (CaseModel c : confirmList()) {
			if (description.equals(c.getCaseSituation())
					&& Request.getRequest().getCaseAudio(c.getId(), type).getResultObj().length() > 0) {
				return true;
			}
		}
		return false;
	}

	static long queuedCases() {
		// Counts the rows in casemodel, the local queue of unsent cases.
		return Long.parseLong(queued("select count(*) from casemodel"));
	}

	static String queuedRowId() {
		// Returns the rowid of the first row; tests call this while exactly one case is queued.
		return queued("select rowid from casemodel");
	}

	/** 另开一个只读连接查询缓存库, 不干扰应用自己的 DbHelper */
	static String queued(String sql) {
		String path = ApplicationMain.getInstance().getDatabasePath("cgtconfig.db").getPath();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
		try {
			// stringForQuery returns the first column of the first row and throws
			// SQLiteDoneException when the query has no rows.
			return DatabaseUtils.stringForQuery(db, sql, null);
		} finally {
			// Closed in finally so that repeated polls inside waitFor do not leave connections
			// open.
			db.close();
		}
	}

	/** 一个无人监听的本地端口 */
	static String deadUrl() throws Exception {
		int port;
		// Port 0 lets the system pick a free port, and the socket is closed before the URL is
		// returned, so nothing is listening there.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		return "http://127.0.0.1:" + port + "/dcms/";
	}

	static byte[] download(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// readAllBytes reads to the end of the stream and needs Java 9 or later.
			return in.readAllBytes();
		}
	}

	static int littleEndianInt(byte[] b, int at) {
		// Assembles four bytes low byte first, and masking with 0xff stops sign extension of bytes
		// above 127. Example: bytes 0x2C, 0x01, 0, 0 give 44 + 256 = 300.
		return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
	}

	/** 代替系统媒体库: 按 _data 列给出所选图片的文件路径 */
	public static class GalleryStandIn extends ContentProvider {
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Each row holds a single value, the path, so the caller's projection is expected to
			// name one column.
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { path });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// Every uri reports image/jpeg.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are ignored: insert returns null, and delete and update report 0 rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
