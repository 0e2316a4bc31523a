/*
 * Holds a parsed closest facility response: the solved routes, plus optional copies of the input
 * facilities and incidents, with barriers and messages kept in fields inherited from NAResult.
 * fromJson reads the whole response object in one pass, collecting direction entries by route ID
 * and route graphics separately. It joins the two after the loop, so the JSON may list routes and
 * directions in either order. The getters hand out new containers built from the stored ones, and
 * equals and hashCode extend the NAResult versions with the three fields declared here.
 */
package com.esri.core.tasks.ags.na;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MapGeometry;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Contains the results of the closest facility task.
 * 
 */
@Deprecated
public class ClosestFacilityResult extends NAResult {
	private List<Route> routes;
	private FeatureSet facilities;
	private FeatureSet incidents;

	/**
	 * Creates an empty ClosestFacilityResult object.
	 */
	public ClosestFacilityResult() {
		// routes starts as an empty list and is never null, while facilities and incidents stay
		// null until a response supplies them; the getters rely on this split.
		routes = new ArrayList<Route>();
		facilities = null;
		incidents = null;
	}

	/**
	 * Gets the List of resulting route directions.
	 * @return The List of resulting route directions.
	 */
	public List<Route> getRoutes() {
		// Returns a new list on each call, so adding or removing items does not change the stored
		// routes; the Route objects themselves are shared.
		return new ArrayList<Route>(routes);
	}

	/**
	 * Gets the input facilities. 
	 * @return the input facilities.
	 */
	public FeatureSet getFacilities() {
		if (facilities == null)
			return null;

		// Builds a fresh FeatureSet from the stored graphics and spatial reference, so replacing
		// either on the returned set leaves the stored set unchanged.
		FeatureSet lFacilities = new FeatureSet();
		lFacilities.setGraphics(facilities.getGraphics());
		lFacilities.setSpatialReference(facilities.getSpatialReference());
		return lFacilities;
	}

	/**
	 * Gets the input incidents. In NA context, these are the objects that are
	 * assigned to closest facilities.
	 * @return The input incidents. In NA context, these are the objects that
	 *         are assigned to closest facilities.
	 */
	public FeatureSet getIncidents() {
		if (incidents == null)
			return null;

		FeatureSet lIncidents = new FeatureSet();
		lIncidents.setGraphics(incidents.getGraphics());
		lIncidents.setSpatialReference(incidents.getSpatialReference());
		return lIncidents;
	}
	
	/**
	 * @exclude
	 * 
	 * Parses the ClosestFacilityResult from the json.
	 * 
	 * @param jsonParser
	 *            The parser from which to read the values.
	 * @return An instance of ClosestFacilityResult with the values read from
	 *         the JSON.
	 * @throws Exception
	 */
	public static ClosestFacilityResult fromJson(JsonParser jsonParser) throws Exception {
		ClosestFacilityResult result = null;
		if (JsonUtil.isObjectStart(jsonParser))
		{
	    	result = new ClosestFacilityResult();
	    	// Direction entries are keyed by routeId so that route graphics can be matched to them
	    	// after the loop, whichever element comes first; a repeated routeId replaces the
	    	// earlier entry.
	    	Map<Integer,Route> mRouteDirections = new HashMap<Integer,Route>();
	    	ArrayList<Graphic> lRoutes = new ArrayList<Graphic>();
	    	
	    	while (jsonParser.nextToken() != JsonToken.END_OBJECT) 
	    	{
                String elementName = jsonParser.getCurrentName();

                // Moves onto the element's value, so every branch below starts positioned on a
                // START_ARRAY, START_OBJECT or scalar.
                jsonParser.nextToken();
                
                if ("directions".equals(elementName))
                {
                	if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY)
                	{
	                	// Each array item is one direction object; the inner loop consumes its
	                	// fields up to its END_OBJECT, which leaves this loop ready for the next
	                	// item or END_ARRAY.
	                	while (jsonParser.nextToken() != JsonToken.END_ARRAY) // direction for each route
	                	{
	                		Route r = new Route();
	                		while (jsonParser.nextToken() != JsonToken.END_OBJECT) 
	                		{
	                			String fieldname = jsonParser.getCurrentName();
	                            jsonParser.nextToken();
	                            if ("routeId".equals(fieldname))
	                            {
	                            	r.routeID = jsonParser.getIntValue();
	                            }
	                            else if ("routeName".equals(fieldname))
	                            {
	                            	r.routeName = jsonParser.getText();
	                            }
	                            else if ("summary".equals(fieldname))
	                            {
	                            	// Summary values are read only when summary is an object; its
	                            	// envelope is converted with GeometryEngine and cast to
	                            	// Envelope.
	                            	if (jsonParser.getCurrentToken() == JsonToken.START_OBJECT)
	                            	{
	                            		while (jsonParser.nextToken() != JsonToken.END_OBJECT)
	                            		{
	                            			String sumfieldname = jsonParser.getCurrentName();
	        		                        jsonParser.nextToken();
	        		                        if ("totalLength".equals(sumfieldname))
	        		                        {
	        		                        	r.totalLength = jsonParser.getDoubleValue();
	        		                        }
	        		                        else if ("totalTime".equals(sumfieldname))
	        		                        {
	        		                        	r.totalTime = jsonParser.getDoubleValue();
	        		                        }
	        		                        else if ("totalDriveTime".equals(sumfieldname))
	        		                        {
	        		                        	r.totalDriveTime = jsonParser.getDoubleValue();
	        		                        }    
	        		                        else if ("envelope".equals(sumfieldname))
	        		                        {
	        		                        	if (jsonParser.getCurrentToken() == JsonToken.START_OBJECT) 
	        		                        	{
	        		                            	MapGeometry env = GeometryEngine.jsonToGeometry(jsonParser);
	        		                            	r.envelope = (Envelope) env.getGeometry();
	        		                        	}	                            			                        	        		                        	
	        		                        }              			
	                            		}
	                            	}
	                            }	                                                        
                                else if ("features".equals(fieldname)) 
                                {
                                    if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) 
                                    {
                                        while (jsonParser.nextToken() != JsonToken.END_ARRAY) 
                                        {
                                        	// Each feature is parsed by RoutingDirection.fromJson
                                        	// starting on its START_OBJECT, and the results keep
                                        	// their array order.
                                        	r.routingDirections.add(RoutingDirection.fromJson(jsonParser));
                                        }
                                    }
                                }
	                		}	                		
	                		mRouteDirections.put(r.routeID, r);
	                	}
                	}
                }
                else if ("routes".equals(elementName))
                {
                	// Route graphics are only collected here; they are attached to Route objects
                	// after the whole response has been read.
                	FeatureSet fset = FeatureSet.fromJson(jsonParser, false, -1);
                	for (Graphic g : fset.getGraphics())
                	{
                		lRoutes.add(g);
                	}
                }
                else if ("facilities".equals(elementName))
                {
                	result.facilities = FeatureSet.fromJson(jsonParser, false, -1);
                }
                else if ("incidents".equals(elementName))
                {
                	result.incidents = FeatureSet.fromJson(jsonParser, false, -1);
                }
                else if ("barriers".equals(elementName))
                {
                	// The response element named barriers fills pointBarriers; the line and
                	// polygon barriers have their own element names.
                	result.pointBarriers = FeatureSet.fromJson(jsonParser, false, -1);
                }
                else if ("polylineBarriers".equals(elementName))
                {
                	result.polylineBarriers = FeatureSet.fromJson(jsonParser, false, -1);
                }
                else if ("polygonBarriers".equals(elementName))
                {
                	result.polygonBarriers = FeatureSet.fromJson(jsonParser, false, -1);
                }
                else if ("messages".equals(elementName))
                {
                	if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY)
                	{
                		// A fresh list replaces any earlier one, so only the last messages array
                		// is kept; a non-array messages value leaves the field as it was.
                		result.messages = new ArrayList<NAMessage>();
                    	while (jsonParser.nextToken() != JsonToken.END_ARRAY)
                    	{
                    		result.messages.add(NAMessage.fromJson(jsonParser));
                    	}
                	}
                }          
                else
                {
                	// Unknown elements are skipped whole through skipChildren, so the next
                	// nextToken lands on the following element name.
                	jsonParser.skipChildren();
                }
	    	}
	    	// Join step. For example, directions for routeId 1 and 2 plus two route graphics with
	    	// ObjectID 2 and 1 give two Route objects, each holding its directions and the graphic
	    	// whose ObjectID equals its routeId. The result order follows HashMap iteration, not
	    	// the JSON order.
	    	if (!mRouteDirections.isEmpty())
	    	{
	    		for (Graphic g : lRoutes)
	    		{
	    			int objectid = (Integer) g.getAttributeValue("ObjectID");
	    			mRouteDirections.get(objectid).route = g;
	    		}
	    		result.routes.addAll(mRouteDirections.values());
	    	}
	    	else
	    	{
	    		// With no directions element, every route graphic becomes a bare Route holding
	    		// only the geometry, in the order the routes feature set listed them.
	    		for (Graphic g : lRoutes)
	    		{
	    			Route r = new Route();
	    			r.route = g;
	    			result.routes.add(r);
	    		}
	    	}
		}
		return result;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		// Starts from the NAResult hash so that inherited fields take part, then mixes in the
		// three fields declared here.
		int result = super.hashCode();
		result = prime * result
				+ ((facilities == null) ? 0 : facilities.hashCode());
		result = prime * result
				+ ((incidents == null) ? 0 : incidents.hashCode());
		result = prime * result + ((routes == null) ? 0 : routes.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The NAResult comparison runs first, so inherited fields must match before the fields
		// declared here are compared.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		ClosestFacilityResult other = (ClosestFacilityResult) obj;
		if (facilities == null) {
			if (other.facilities != null)
				return false;
		} else if (!facilities.equals(other.facilities))
			return false;
		if (incidents == null) {
			if (other.incidents != null)
				return false;
		} else if (!incidents.equals(other.incidents))
			return false;
		if (routes == null) {
			if (other.routes != null)
				return false;
		} else if (!routes.equals(other.routes))
			return false;
		return true;
	}
	
	@Override
	public String toString() {
		return "ClosestFacilityResult [Facilities=" + facilities + "]";
	}
}
