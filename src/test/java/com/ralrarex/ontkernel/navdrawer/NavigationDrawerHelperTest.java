package com.ralrarex.ontkernel.navdrawer;

import static com.ralrarex.ontkernel.navdrawer.NavigationDrawerHelper.*;
import static org.junit.Assert.*;

import com.ralrarex.logistics.OnTimeDriverNavDrawerPopulator;
import com.ralrarex.ontkernel.NavDrawerListAdapter;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The drawer as BaseActivity and OnTimeDriver build it: kernel items, then the app's, looked up by code. */
public class NavigationDrawerHelperTest {

    @Test
    public void itemsByCodeInOrderAndTheVisibleOnesAsRows() {
        populate(new BaseNavDrawerPopulator());
        populate(new OnTimeDriverNavDrawerPopulator());
        NavDrawerItem tour = getNavDrawerItem(102);
        // A re-created activity populates again: an item replaces the one with the same code.
        populate(new BaseNavDrawerPopulator());
        populate(new OnTimeDriverNavDrawerPopulator());
        assertNotSame(tour, getNavDrawerItem(102));
        List<Integer> codes = new ArrayList<Integer>();
        for (NavDrawerItem item : getItems())
            codes.add(item.getCode());
        assertEquals(Arrays.asList(1, 102, 2, 3, 103, 4, 5, 6, 101, 9, 10), codes);

        getNavDrawerItem(2).setVisible(false);
        getNavDrawerItem(5).setVisible(false);
        NavDrawerListAdapter adapter = new NavDrawerListAdapter(null, getItems());
        // OnTimeDriver changes visibility after it built the adapter; the rows stay as built.
        getNavDrawerItem(9).setVisible(false);
        long[] ids = new long[adapter.getCount()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = adapter.getItemId(i);
        assertArrayEquals(new long[] {1, 102, 3, 103, 4, 6, 101, 9, 10}, ids);
        assertSame(getNavDrawerItem(103), adapter.getItem(3));
        assertFalse(getNavDrawerItem(2).isVisible());
        assertNull(getNavDrawerItem(7));
    }
}
