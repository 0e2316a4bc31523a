/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.android.map.GraphicsLayer(该SDK无法获得)。
 * Stand-in: the graphics drawn over the map, each under the id addGraphic returned.
 */
package com.esri.android.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.map.Graphic;
import com.esri.core.renderer.Renderer;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps graphics in insertion order under ids counted up from 1 but never draws them, unlike the
 * ArcGIS GraphicsLayer, which renders them.
 */
public class GraphicsLayer extends Layer {
	private final Map<Integer, Graphic> graphics = new LinkedHashMap<Integer, Graphic>();
	private int nextId = 1;
	private Renderer renderer;

	@Override
	protected void load(MapView map) {
		loaded(map, null, null, null);
	}

	public void setRenderer(Renderer renderer) {
		this.renderer = renderer;
	}

	public Renderer getRenderer() {
		return renderer;
	}

	public int addGraphic(Graphic graphic) {
		int id = nextId++;
		graphics.put(id, graphic);
		return id;
	}

	/** 换成新几何, 符号和属性不变 */
	public void updateGraphic(int id, Geometry geometry) {
		Graphic old = graphics.get(id);
		if (old != null) {
			graphics.put(id, new Graphic(geometry, old.getSymbol(), old.getAttributes()));
		}
	}

	public void removeAll() {
		graphics.clear();
	}

	public int[] getGraphicIDs() {
		int[] ids = new int[graphics.size()];
		int i = 0;
		for (Integer id : graphics.keySet()) {
			ids[i++] = id;
		}
		return ids;
	}

	public Graphic getGraphic(int id) {
		return graphics.get(id);
	}
}
