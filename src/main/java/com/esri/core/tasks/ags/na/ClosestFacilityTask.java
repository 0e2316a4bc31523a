/*
 * Runs closest facility solves against a network service URL by wrapping the internal closest
 * facility task. getDefaultParameters asks for the defaults and wraps them in a
 * ClosestFacilityParameters. solve builds a new internal task for each call from the caller's
 * parameters, the URL and the stored credentials, so no state carries over between solves.
 */
package com.esri.core.tasks.ags.na;

import com.esri.core.io.UserCredentials;

/**
 * 
 * Measures the impedance between an incident and a facility. This task can be
 * used to solve network problems such as:
 * 
 * - Which facilities (candidates) are closest to an incident?
 * 
 * - How should incidents be distributed to facilities so that all incidents are
 * assigned to the closest facility?
 * 
 * Available capabilities (as denoted by the service's
 * 'supportedSolveOperations' property): solveClosestFacility,
 * closestFacility.solve, refineClosestFacility.
 */
@Deprecated
public class ClosestFacilityTask {
	String _url;
	UserCredentials credentials;

	/**
	 * Creates a new closest facility task instance.
	 * 
	 * @param url
	 *            The URL of the NetworkService/closestFacility endpoint that is
	 *            used to execute methods on this NAService object.
	 */
	public ClosestFacilityTask(String url) {
		_url = url;
	}

	public ClosestFacilityTask(String aUrl, UserCredentials aUserCredentials) {
		_url = aUrl;
		// The credentials are stored as returned by getCopy rather than as the caller's object
		// itself; null stays null.
		credentials = (null == aUserCredentials) ? null : aUserCredentials.getCopy();
	}

	/**
	 * Retrieves the default closest facility parameters.
	 * 
	 * @throws Exception
	 */
	public ClosestFacilityParameters getDefaultParameters() throws Exception {
		com.esri.core.internal.tasks.ags.closestfacility.ClosestFacilityTask _task = new com.esri.core.internal.tasks.ags.closestfacility.ClosestFacilityTask(
				null, _url, credentials);
		ClosestFacilityParameters cfp = new ClosestFacilityParameters();
		// The internal defaults object replaces the one the constructor created, so every getter
		// on the returned wrapper reads those defaults.
		cfp._params = _task.getDefaultParameters();
		return cfp;
	}

	/**
	 * Executes a closest facility task task using the given task parameters.
	 * 
	 * @param cfp the task to be executed.
	 * @return results of the solving a closest facility task. 
	 * @throws Exception if a generic error occurs.
	 */
	public ClosestFacilityResult solve(ClosestFacilityParameters cfp) throws Exception {
		com.esri.core.internal.tasks.ags.closestfacility.ClosestFacilityParameters params = cfp.getParams();
		// The internal parameters object itself is passed, so the solve uses exactly what the
		// wrapper's setters wrote.
		return new com.esri.core.internal.tasks.ags.closestfacility.ClosestFacilityTask(params, _url, credentials).solve();
	}
}
