/*
 * Orders stops by reference time, earliest first, placing stops without a reference time after all
 * timed ones.
 */
package com.ralrarex.logisticsapi;

import java.util.Comparator;

public class StopPickupTimeComparator implements Comparator<Stop> {

	@Override
	public int compare(Stop stop1, Stop stop2) {
		if(stop1.getRefTime() == null){
			if(stop2.getRefTime() == null){
				// Two untimed stops fall back to id, lower first: ids 3 and 7 give -1.
				return  (stop1.getId() >= stop2.getId()) ?  1 : -1;
			}
			else
				return 1;
		}
		if(stop2.getRefTime() == null)
			return -1;

		boolean isTimeFromBefore = stop1.getRefTime().isBefore(stop2.getRefTime());
		boolean isTimeFromAfter = stop1.getRefTime().isAfter(stop2.getRefTime());

		// Equal times return 0, with no id tiebreak.
		if (isTimeFromBefore)
			return -1;
		else if (isTimeFromAfter )
			return 1;
		else
			return 0;
	}
}
