/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.core.renderer.ClassBreaksRenderer(该SDK无法获得)。
 * Stand-in: the class-breaks renderer a generateRenderer reply describes: the field, the lowest value and
 * each class's upper bound and label.
 */
package com.esri.core.renderer;

import java.util.ArrayList;
import java.util.List;

public class ClassBreaksRenderer implements Renderer {
	private final String field;
	private final double minValue;
	private final List<Double> maxValues = new ArrayList<Double>();
	private final List<String> labels = new ArrayList<String>();

	public ClassBreaksRenderer(String field, double minValue) {
		this.field = field;
		this.minValue = minValue;
	}

	public void addClassBreak(double classMaxValue, String label) {
		maxValues.add(classMaxValue);
		labels.add(label);
	}

	public String getField() {
		return field;
	}

	public double getMinValue() {
		return minValue;
	}

	public List<Double> getClassMaxValues() {
		return maxValues;
	}

	public List<String> getLabels() {
		return labels;
	}
}
