/*
 * Builds the kernel's eight drawer entries: map, shipments, messages, vehicle selection, map
 * settings, stop, login and about. Each entry's item code equals the first number of its sort key.
 * NavigationDrawerHelper.populate replaces any stored item that has the same item code, so an app
 * populator that reuses one of these codes replaces that kernel entry.
 */
package com.ralrarex.ontkernel.navdrawer;

import com.ralrarex.ontkernel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The kernel's drawer items. Each sorts as {code, 0}, so an app item {code, 1} follows the kernel
 * item with the same code.
 */
public class BaseNavDrawerPopulator implements NavDrawerPopulator {

    @Override
    public List<NavDrawerItem> populateItems() {
        // A new list on every call, so the helper can keep the returned items.
        List<NavDrawerItem> items = new ArrayList<NavDrawerItem>();

        // For example, an app item sorted {1, 1} is placed after this one {1, 0} and before
        // shipments {2, 0}, because the comparator compares the key element by element.
        items.add(new NavDrawerItem(R.string.nav_map, R.drawable.drawer_map, 1, new int[]{1, 0}));
        items.add(new NavDrawerItem(R.string.nav_shipments, R.drawable.drawer_shipments, 2, new int[]{2, 0}));
        items.add(new NavDrawerItem(R.string.nav_messages, R.drawable.news, 3, new int[]{3, 0}));
        items.add(new NavDrawerItem(R.string.nav_select_vehicle, R.drawable.drawer_vehicle, 4, new int[]{4, 0}));
        items.add(new NavDrawerItem(R.string.nav_map_settings, R.drawable.drawer_map_settings, 5, new int[]{5, 0}));
        items.add(new NavDrawerItem(R.string.menu_stopped, R.drawable.clock_red, 6, new int[]{6, 0}));
        // Codes 7 and 8 are not used here, so sort keys starting with 7 or 8 fall between the stop
        // entry and login.
        items.add(new NavDrawerItem(R.string.nav_login, R.drawable.drawer_login, 9, new int[]{9, 0}));
        items.add(new NavDrawerItem(R.string.nav_about, R.drawable.app_icon_36, 10, new int[]{10, 0}));

        return items;
    }
}
