package com.esri.core.tasks.ags.na;

/**
 * Used to specify lists of input points, line barriers, polygon barriers, and
 * other network features being passed as parameters to the Network Service
 * solve operations. Input can be a set of features or a URL to a feature
 * collection.
 */
@Deprecated
public interface NAFeatures {
    /**
     * @exclude
     * 
     * Used to convert the object to string in the json format.
     * 
     * @return json string representation of this object.
     * @throws Exception
     */
    String toJson() throws Exception;
}
