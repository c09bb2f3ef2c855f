/*
 * Orders stops by ascending sortOrder; equal values compare as 0, so a stable sort keeps their
 * input order.
 */
package com.ralrarex.logisticsapi;

import java.util.Comparator;

public class StopSortOrderComparator implements Comparator<Stop> {

		@Override
		public int compare(Stop stop1, Stop stop2) {
			if (stop1.getSortOrder() < stop2.getSortOrder())
				return -1;
			else if (stop1.getSortOrder() > stop2.getSortOrder())
				return 1;
			else
				return 0;
		}

}
