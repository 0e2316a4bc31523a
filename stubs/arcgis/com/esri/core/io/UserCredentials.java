/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.core.io.UserCredentials(该SDK无法获得)。
 * Stand-in for the SDK's credentials holder. The tasks only keep a copy and hand it to the request
 * handlers; the map-server stand-in asks for no sign-in, so it carries nothing.
 */
package com.esri.core.io;

public class UserCredentials {

	public UserCredentials getCopy() {
		return new UserCredentials();
	}
}
