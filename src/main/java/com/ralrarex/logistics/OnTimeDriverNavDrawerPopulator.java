/*
 * Supplies three fixed drawer entries, tour change, tour and refrigerated trailer, each with a
 * string, an icon, an id constant and a sort pair.
 */
package com.ralrarex.logistics;

import com.ralrarex.ontkernel.navdrawer.NavDrawerItem;
import com.ralrarex.ontkernel.navdrawer.NavDrawerPopulator;

import java.util.ArrayList;
import java.util.List;

public class OnTimeDriverNavDrawerPopulator implements NavDrawerPopulator
{

    /**
     * These ids are passed as the third NavDrawerItem argument.
     */
    public static final int CHANGE_TOUR = 101;
    public static final int TOUR = 102;
    public static final int IDEM = 103;

    /**
     * One pair per item, in the same order in which populateItems adds them.
     */
    private int[][] sortNums = {{6, 1}, {1, 1}, {3, 1}};


    @Override
    public List<NavDrawerItem> populateItems()
    {
        List<NavDrawerItem> items = new ArrayList<NavDrawerItem>(11);


        items.add(new NavDrawerItem(R.string.change_tour , R.drawable.view_tour, CHANGE_TOUR, sortNums[0]));
        items.add(new NavDrawerItem(R.string.tour , R.drawable.tour, TOUR, sortNums[1]));
        items.add(new NavDrawerItem(R.string.refrigerated_trailer , R.drawable.trailer, IDEM, sortNums[2]));

        return items;
    }
}
