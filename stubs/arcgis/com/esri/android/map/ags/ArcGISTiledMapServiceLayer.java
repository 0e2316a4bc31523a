/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.android.map.ags.ArcGISTiledMapServiceLayer(该SDK无法获得)。
 * Stand-in: the tiled base map of a map service. On being added it reads the service's description
 * ({url}?f=json) on a worker thread and gives the map its spatial reference, initial and full extent.
 * Tiles are not fetched: the stand-in map view draws nothing.
 */
package com.esri.android.map.ags;

import android.util.Log;

import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.util.JsonUtil;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;

public class ArcGISTiledMapServiceLayer extends Layer {
	private final String url;

	public ArcGISTiledMapServiceLayer(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	@Override
	protected void load(final MapView map) {
		new Thread("tiled-layer-info") {
			public void run() {
				try {
					JsonNode info = JsonUtil.getObjectMapper().readTree(
							JsonRequestHandler.requestJson(url, null, null));
					JsonParser srJson = JsonUtil.createParser(info.path("spatialReference").toString());
					srJson.nextToken();
					SpatialReference sr = SpatialReference.fromJson(srJson);
					Envelope initial = envelope(info.path("initialExtent"));
					Envelope full = envelope(info.path("fullExtent"));
					loaded(map, sr, initial != null ? initial : full, full);
				} catch (Exception e) {
					Log.e("ArcGISTiledMapServiceLayer", "无法读取地图服务 " + url, e);
				}
			}
		}.start();
	}

	private static Envelope envelope(JsonNode node) throws Exception {
		if (node.isMissingNode()) {
			return null;
		}
		return (Envelope) GeometryEngine.jsonToGeometry(JsonUtil.createParser(node.toString())).getGeometry();
	}
}
