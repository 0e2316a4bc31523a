/*
 * Lists the device orientation states: unknown, portrait, upside-down portrait, both landscape
 * sides, face up and face down.
 */
package unnamed;

public enum DeviceOrientation {
	UIDeviceOrientationUnknown,
	UIDeviceOrientationPortrait,
	UIDeviceOrientationPortraitUpsideDown,
	UIDeviceOrientationLandscapeLeft,
	UIDeviceOrientationLandscapeRight,
	UIDeviceOrientationFaceUp,
	UIDeviceOrientationFaceDown
	
}
