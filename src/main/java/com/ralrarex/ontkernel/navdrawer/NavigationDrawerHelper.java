package com.ralrarex.ontkernel.navdrawer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds the drawer items of the process. populate adds items (an item replaces an earlier one with
 * the same code, so a re-created activity does not duplicate them) and keeps them ordered by their
 * sort numbers.
 */
public class NavigationDrawerHelper {

    private static final List<NavDrawerItem> sItems = new ArrayList<NavDrawerItem>();

    private static final Comparator<NavDrawerItem> SORT = new Comparator<NavDrawerItem>() {
        @Override
        public int compare(NavDrawerItem a, NavDrawerItem b) {
            int[] x = a.getSortNums(), y = b.getSortNums();
            for (int i = 0; i < Math.min(x.length, y.length); i++) {
                if (x[i] != y[i])
                    return x[i] < y[i] ? -1 : 1;
            }
            return x.length - y.length;
        }
    };

    private NavigationDrawerHelper() {
    }

    public static synchronized void populate(NavDrawerPopulator populator) {
        for (NavDrawerItem item : populator.populateItems()) {
            sItems.remove(getNavDrawerItem(item.getCode()));
            sItems.add(item);
        }
        Collections.sort(sItems, SORT);
    }

    public static synchronized List<NavDrawerItem> getItems() {
        return new ArrayList<NavDrawerItem>(sItems);
    }

    /**
     * Looks up by code, hidden items included; null when no item has that code.
     */
    public static synchronized NavDrawerItem getNavDrawerItem(int code) {
        for (NavDrawerItem item : sItems) {
            if (item.getCode() == code)
                return item;
        }
        return null;
    }
}
