/*
 * Abstract base list adapter whose subclasses must also hand out their backing marker list.
 */
package com.qualelin.panorama.structs;

import android.widget.BaseAdapter;

import java.util.List;

public abstract class LDMarkerAdapter extends BaseAdapter{
	public abstract List getMarkerList();
}
