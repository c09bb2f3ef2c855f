package com.ralrarex.background_workers;

/**
 * Told on the UI thread when the routes of a tour's stops are computed or restored.
 */
public interface RouteToStopListener {
	void onRouteTaskFinished();
}
