/*
 * Checks the sign and message that each TrueMapException static thrower produces: only a cancelled
 * connection carries ErrorCodes.silentSign, and the nine others carry distinct, non-silent signs
 * with non-empty messages.
 */
package com.qualelin.TV.Exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

import unnamed.ErrorCodes;

/**
 * The loading threads report a TrueMapException unless its sign is ErrorCodes.silentSign.
 */
public class TrueMapExceptionTest {

	/**
	 * Lets the static throw methods be passed as method references and run inside caught().
	 */
	private interface Thrower {
		void run() throws TrueMapException;
	}

	private static TrueMapException caught(Thrower thrower) {
		try {
			thrower.run();
		} catch (TrueMapException e) {
			return e;
		}
		fail("no TrueMapException");
		// fail throws AssertionError, so this return only satisfies the compiler.
		return null;
	}

	@Test
	public void aCancelledConnectionIsSilent() {
		TrueMapException e = caught(TrueMapException::throwConnectCancel);
		assertEquals(ErrorCodes.silentSign, e.getSign());
	}

	@Test
	public void everyOtherErrorIsReportedUnderItsOwnCode() {
		Thrower[] throwers = { TrueMapException::throwConnectTimeOut, TrueMapException::throwConnectErr,
				TrueMapException::throwStringAnlayErr, TrueMapException::throwNotFindStation,
				TrueMapException::throwNotFindImage, TrueMapException::throwNotFindDB,
				TrueMapException::throwCacheDBErr, TrueMapException::throwImageTypeErr,
				TrueMapException::throwNothisCameraID };
		Set<Integer> signs = new HashSet<Integer>();
		for (Thrower thrower : throwers) {
			TrueMapException e = caught(thrower);
			assertNotEquals(ErrorCodes.silentSign, e.getSign());
			assertFalse(e.getMessage().isEmpty());
			// Set.add returns false for a sign already seen, so this fails if any two throwers
			// share a code.
			assertTrue(signs.add(e.getSign()));
		}
		// None of the nine signs is the stationRequestFailed code.
		assertFalse(signs.contains(ErrorCodes.stationRequestFailed));
		assertEquals("连接超时", caught(TrueMapException::throwConnectTimeOut).getMessage());
	}
}
