/*
 * Single no-argument callback that is invoked for a street-view click.
 */
package com.qualelin.truevision;

public interface ClickStreetViewListener {

	public void onClickStreetView();

}
