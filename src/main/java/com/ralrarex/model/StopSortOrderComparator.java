/*
 * Orders stops by ascending getSortOrder, with a missing order counted as 0; comparing instead of
 * subtracting cannot overflow.
 */
package com.ralrarex.model;

import java.util.Comparator;

public class StopSortOrderComparator implements Comparator<Stop> {

    @Override
    public int compare(Stop lhs, Stop rhs) {

        return lhs.getSortOrder() < rhs.getSortOrder() ? -1
                : lhs.getSortOrder() > rhs.getSortOrder() ? 1
                : 0;
    }
}
