package com.ralrarex.ontkernel.navdrawer;

/**
 * One row of the navigation drawer. Title and icon are resource IDs; the code tells the activity
 * what the row does (BaseActivity.onNavMenuItemClicked).
 */
public class NavDrawerItem {

    private int mTitle;
    private int mIcon;
    private int mCode;
    private int[] mSortNums;
    private boolean mVisible = true;

    public NavDrawerItem(int title, int icon, int code, int[] sortNums) {
        mTitle = title;
        mIcon = icon;
        mCode = code;
        mSortNums = sortNums;
    }

    public int getTitle() {
        return mTitle;
    }

    public void setTitle(int title) {
        mTitle = title;
    }

    public int getIcon() {
        return mIcon;
    }

    public void setIcon(int icon) {
        mIcon = icon;
    }

    public int getCode() {
        return mCode;
    }

    public int[] getSortNums() {
        return mSortNums;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }
}
