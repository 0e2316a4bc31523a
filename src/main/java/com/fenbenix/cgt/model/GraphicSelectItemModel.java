/*
 * Wraps an ArcGIS Graphic as a selectable item. toString renders it as "code(type)" from two
 * attribute names given at construction, or shows the prompt 请选择 when there is no graphic. The
 * constructor takes codeField before typeField.
 */
package com.fenbenix.cgt.model;

import com.esri.core.map.Graphic;

import java.text.MessageFormat;

public class GraphicSelectItemModel {

	private Graphic graphic;
	private String typeField;
	private String codeField;

	public Graphic getGraphic() {
		return graphic;
	}

	public void setGraphic(Graphic graphic) {
		this.graphic = graphic;
	}

	public GraphicSelectItemModel(Graphic graphic, String codeField,
			String typeField) {
		super();
		this.graphic = graphic;
		this.typeField = typeField;
		this.codeField = codeField;
	}

	@Override
	public String toString() {
		String description = "请选择";
		// For example, with attribute values "A01" and "Road", this produces "A01(Road)". A
		// missing attribute shows up as "null" inside the text.
		if (graphic != null) {
			description = MessageFormat.format("{0}({1})",
					graphic.getAttributeValue(codeField),
					graphic.getAttributeValue(typeField));
		}
		return description;
	}
}
