/*
 * Route holder with a raw list of points, typed as LDRoutePoint only by its getter, and a raw list
 * of crossing indices. Both lists are stored and returned exactly as given.
 */
package com.qualelin.entity;

import java.util.List;

public class LDRoute {

	
	private List ldRoutePointList;
	
	private List crossIndexList;
	
	public List<LDRoutePoint> getLdRoutePointList() {
		return ldRoutePointList;
	}

	public void setLdRoutePointList(List ldRoutePointList) {
		this.ldRoutePointList = ldRoutePointList;
	}

	public List getCrossIndexList() {
		return crossIndexList;
	}

	public void setCrossIndexList(List crossIndexList) {
		this.crossIndexList = crossIndexList;
	}

}
