package com.ralrarex.ontkernel.navdrawer;

import java.util.List;

/**
 * Supplies drawer items to NavigationDrawerHelper.populate.
 */
public interface NavDrawerPopulator {
    List<NavDrawerItem> populateItems();
}
