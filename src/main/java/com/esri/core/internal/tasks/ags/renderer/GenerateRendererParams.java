/*
 * Holds a classification definition and an optional where clause and turns them into the form
 * fields for a generate-renderer request. generateRequestParams always asks for JSON output and
 * serializes the definition with its own toJson. validate reports the parameters ready only once a
 * definition is present.
 */
package com.esri.core.internal.tasks.ags.renderer;

import com.esri.core.internal.tasks.TaskParameters;
import com.esri.core.renderer.ClassificationDefinition;

import java.util.LinkedHashMap;
import java.util.Map;

public class GenerateRendererParams extends TaskParameters {

  private static final long serialVersionUID = 1L;

  private ClassificationDefinition classificationDefinition;

  private String where;

  public GenerateRendererParams(ClassificationDefinition classificationDefinition) {
    this.classificationDefinition = classificationDefinition;
  }

  public void setClassificationDefinition(ClassificationDefinition classDfn) {
    classificationDefinition = classDfn;
  }

  public ClassificationDefinition getClassificationDefinition() {
    return classificationDefinition;
  }

  public void setWhere(String where) {
    this.where = where;
  }

  public String getWhere() {
    return where;
  }

  @Override
  public Map<String, String> generateRequestParams() throws Exception {
    // LinkedHashMap keeps insertion order, so f is sent first, then classificationDef, then where.
    Map<String, String> params = new LinkedHashMap<String, String>();
    params.put("f", "json");

    // A null definition just leaves out classificationDef rather than failing here; validate is
    // what rejects that case.
    if (classificationDefinition != null) {
      String classDefJson = classificationDefinition.toJson();
      params.put("classificationDef", classDefJson);
    }

    // optional parameters
    if (where != null && where.length() > 0) {
      // An empty string counts as absent, so setWhere("") sends no where field at all.
      params.put("where", where);
    }

    return params;
  }

  @Override
  public boolean validate() {
    return classificationDefinition != null;
  }

  @Override
  public String toString() {
    return "GenerateRendererTaskParametersInternal [Classification Definition=" + classificationDefinition + ", Where="
        + where + "]";
  }
}
