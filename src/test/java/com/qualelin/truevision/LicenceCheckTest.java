/*
 * Runs StreetInfoLoader against a local licence server and checks the answer it posts to a Handler
 * on the main looper. setUp starts the server on a free port and replaces the static
 * StreetInfoLoader.authUrl with the server's URL, keeping the old value. tearDown restores that
 * value, so the replacement does not reach other test classes. The Answer handler records each
 * message, and await() polls the looper until one arrives.
 */
package com.qualelin.truevision;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;

import cgtstub.streetview.LicenceServer;
import unnamed.StreetInfoLoader;

/**
 * StreetView.init(key) hands the key to StreetInfoLoader; AuthResultHandler runs StreetView.init()
 * only when the loader brings back "true". The licence service's stand-in refuses every key.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceCheckTest {

	private LicenceServer licence;
	private String savedUrl;

	/** Keeps what the loader posts to the main looper, as AuthResultHandler would get it. */
	private static class Answer extends Handler {
		/**
		 * obj is the last message's payload, and count is how many messages arrived.
		 */
		Object obj;
		int count;

		Answer() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			obj = msg.obj;
			count++;
		}

		/**
		 * Polls up to 100 times at 50 ms, about five seconds. If nothing arrives it returns null,
		 * and the assertion then fails.
		 */
		Object await() {
			for (int i = 0; i < 100 && count == 0; i++) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					break;
				}
				ShadowLooper.idleMainLooper();
			}
			return obj;
		}
	}

	@Before
	public void setUp() throws Exception {
		licence = LicenceServer.start(0);
		savedUrl = StreetInfoLoader.authUrl;
		StreetInfoLoader.authUrl = licence.getUrl();
	}

	@After
	public void tearDown() {
		StreetInfoLoader.authUrl = savedUrl;
		licence.stop();
	}

	@Test
	public void theKeyIsAskedOfTheLicenceServiceAndRefused() {
		Answer answer = new Answer();
		new StreetInfoLoader(answer).load("YOUR_STREETVIEW_KEY", RuntimeEnvironment.getApplication());

		assertEquals("false", answer.await());
		// The loader posts exactly one answer per load.
		assertEquals(1, answer.count);
		// The server received the key as it was passed in.
		assertEquals("YOUR_STREETVIEW_KEY", licence.getLastKey());
	}

	@Test
	public void anUnreachableLicenceServiceCountsAsRefusal() throws Exception {
		// Binds a free port and then closes it, leaving a port nothing listens on, so the
		// connection is refused.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		// Only the host and port change; the path stays the server's own.
		StreetInfoLoader.authUrl = "http://127.0.0.1:" + port + LicenceServer.PATH;

		Answer answer = new Answer();
		new StreetInfoLoader(answer).load("YOUR_STREETVIEW_KEY", RuntimeEnvironment.getApplication());

		// a refusal, never null: AuthResultHandler calls msg.obj.equals("true")
		assertEquals("false", answer.await());
	}
}
