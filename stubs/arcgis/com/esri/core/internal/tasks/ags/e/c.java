/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.core.internal.tasks.ags.e.c(该SDK无法获得, 类名在SDK中即如此)。
 * Stand-in for the type the public network-analysis parameters (com.esri.core.tasks.ags.na.NAParameters)
 * keep their values in, calling it by these short names. The internal closest-facility NAParameters
 * implements it; each method is the accessor its caller's javadoc names there.
 */
package com.esri.core.internal.tasks.ags.e;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.geometry.Unit;
import com.esri.core.internal.tasks.ags.closestfacility.NAParameters;
import com.esri.core.tasks.ags.na.AttributeParameterValue;
import com.esri.core.tasks.ags.na.NAFeatures;
import com.esri.core.tasks.ags.na.NAOutputLine;
import com.esri.core.tasks.ags.na.UTurnRestriction;

public interface c {

	private NAParameters p() {
		return (NAParameters) this;
	}

	default NAFeatures q() {
		return p().getPointBarriers();
	}

	default void c(NAFeatures barriers) {
		p().setPointBarriers(barriers);
	}

	default NAFeatures r() {
		return p().getPolylineBarriers();
	}

	default void d(NAFeatures barriers) {
		p().setPolylineBarriers(barriers);
	}

	default NAFeatures s() {
		return p().getPolygonBarriers();
	}

	default void e(NAFeatures barriers) {
		p().setPolygonBarriers(barriers);
	}

	default AttributeParameterValue[] t() {
		return p().getAttributeParameterValues();
	}

	default void a(AttributeParameterValue[] values) {
		p().setAttributeParameterValues(values);
	}

	default boolean u() {
		return p().isReturnBarriers();
	}

	default void e(boolean value) {
		p().setReturnBarriers(value);
	}

	default boolean v() {
		return p().isReturnPolylineBarriers();
	}

	default void f(boolean value) {
		p().setReturnPolylineBarriers(value);
	}

	default boolean w() {
		return p().isReturnPolygonBarriers();
	}

	default void g(boolean value) {
		p().setReturnPolygonBarriers(value);
	}

	default SpatialReference x() {
		return p().getOutSpatialReference();
	}

	default void a(SpatialReference sr) {
		p().setOutSpatialReference(sr);
	}

	default String[] z() {
		return p().getAccumulateAttributeNames();
	}

	default void a(String[] names) {
		p().setAccumulateAttributeNames(names);
	}

	default NAOutputLine y() {
		return p().getOutputLineType();
	}

	default void a(NAOutputLine outputLine) {
		p().setOutputLineType(outputLine);
	}

	default String A() {
		return p().getImpedanceAttributeName();
	}

	default void d(String impedance) {
		p().setImpedanceAttributeName(impedance);
	}

	default String[] B() {
		return p().getRestrictionAttributeNames();
	}

	default void b(String[] names) {
		p().setRestrictionAttributeNames(names);
	}

	default UTurnRestriction C() {
		return p().getRestrictUTurns();
	}

	default void a(UTurnRestriction restriction) {
		p().setRestrictUTurns(restriction);
	}

	default Boolean D() {
		return p().getUseHierarchy();
	}

	default void a(Boolean useHierarchy) {
		p().setUseHierarchy(useHierarchy);
	}

	default Double E() {
		return p().getOutputGeometryPrecision();
	}

	default void b(Double precision) {
		p().setOutputGeometryPrecision(precision);
	}

	default Unit.EsriUnit F() {
		return p().getOutputGeometryPrecisionUnits();
	}

	default void a(Unit.EsriUnit unit) {
		p().setOutputGeometryPrecisionUnits(unit);
	}

	default boolean G() {
		return p().isReturnZ();
	}

	default void h(boolean value) {
		p().setReturnZ(value);
	}
}
