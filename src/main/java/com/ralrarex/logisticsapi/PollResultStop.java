package com.ralrarex.logisticsapi;

/**
 * Stop of the older PollResultTour; the app reads stops as com.ralrarex.model.Stop.
 */
public class PollResultStop {
}
