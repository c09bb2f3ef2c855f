/*
 * Hosts a pager of per-stop fragments inside a StopDialog, so the driver can swipe through the
 * activity's current stops from a given position. onAttach reads theme and position from the
 * arguments and the stops from the host, which must be an OnTimeDriver. onCreateDialog builds the
 * StopDialog with this fragment as menu listener, and onCreateView sets up the pager and window.
 * On a page change the old page's fragment stores and refreshes, and the new position reaches the
 * dialog and the activity.
 */
package com.ralrarex.logistics;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ralrarex.logistics.ui.activities.OnTimeDriver;
import com.ralrarex.model.Stop;
import com.ralrarex.ontkernel.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class StopDialogFragment extends DialogFragment implements MenuItem.OnMenuItemClickListener {

    /**
     * Host activity; supplies settings, stops, night mode and brightness, handles note, text and
     * voice menu items, and is told each new stop position.
     */
    private OnTimeDriver mBaseActivity;
    private StopDialog mStopDialog;
    public static final String ARG_STOP_POSITION = "stop_position";
    public static final String ARG_THEME = "theme";
    private Stop mCurrentStop;
    private int mTheme;
    /**
     * Index into mStops of the shown page; setCurrentStop keeps it in step with the pager, and it
     * picks the fragment that stores its stop on page change and on dismiss.
     */
    private int mStopPosition;
    public static final String tag = StopDialogFragment.class.getSimpleName();
    /**
     * Replaced in onAttach by the activity's list, which the pager adapter then shares.
     */
    private List<Stop> mStops = new ArrayList<Stop>();
    private ViewPager mStopDialogViewPager;
    private StopFragmentPagerAdapter mStopFragmentPagerAdapter;
    private AppSettings mSettings;


    public StopDialogFragment() {
    }

    /**
     * Theme and position travel as arguments, so they are still there when the framework recreates
     * the fragment.
     */
    public static StopDialogFragment newInstance(int theme, int stopPosition) {
        StopDialogFragment f = new StopDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_THEME, theme);
        args.putInt(ARG_STOP_POSITION, stopPosition);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mBaseActivity = (OnTimeDriver) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
        }

        // Needs the arguments set by newInstance; the position must be a valid index into the
        // activity's stops, or the get below throws.
        mTheme = getArguments().getInt(ARG_THEME);
        mStopPosition = getArguments().getInt(ARG_STOP_POSITION);
        mSettings = mBaseActivity.getSettings();
        mStops = mBaseActivity.getActualStops();
        mCurrentStop = mStops.get(mStopPosition);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach has already filled mTheme, mSettings and mCurrentStop, which this style and
        // onCreateDialog rely on.
        this.setStyle(DialogFragment.STYLE_NORMAL, mTheme);
        setHasOptionsMenu(true);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mStopDialogViewPager = (ViewPager)inflater.inflate(
                R.layout.stop_details_pager_adapter, container, false);
        // The child fragment manager makes the page fragments belong to this dialog fragment.
        mStopFragmentPagerAdapter = new StopFragmentPagerAdapter(getChildFragmentManager(),
                mStopDialogViewPager, mStops);
        mStopDialogViewPager.setAdapter(mStopFragmentPagerAdapter);
        // Set current item to the selected stop
        mStopDialogViewPager.setCurrentItem(mStopPosition, false);
        // Store the previous stop when the page changes.
        mStopDialogViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageSelected(int position) {
                // mStopPosition still holds the old page here, so the old fragment stores and
                // refreshes before setCurrentStop moves the index; swiping from 2 to 3 stores page
                // 2, then selects 3.
                if(mStopPosition != position)
                {
                    getStopFragment(mStopPosition).storeStop();
                    getStopFragment(mStopPosition).refreshStopDialog();
                }
                setCurrentStop(position);
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageScrollStateChanged(int state) {
            }
        });

        if(mStops != null) {
            mCurrentStop = mStops.get(mStopPosition);
        }
        // The dialog is the StopDialog from onCreateDialog; the flags keep the screen on, turn it
        // on and show the dialog over the keyguard.
        Dialog dialog = getDialog();
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // A window feature has to be requested before the window's content is set, which is why
        // this runs before the view is returned.
        dialog.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        // Outside night mode the brightness comes from the activity; night mode fixes it at 0.1 of
        // full.
        if(!mBaseActivity.getNightMode()){
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.screenBrightness = mBaseActivity.getBrightnessLevel();
            mStopDialog.getWindow().setAttributes(lp);
        }else{
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.screenBrightness = 0.1F;
            mStopDialog.getWindow().setAttributes(lp);
        }

        return mStopDialogViewPager;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mStopDialog = new StopDialog(mBaseActivity, mSettings.getDriverAppDynamicContent(), mTheme, this);
        mStopDialog.setStop(mCurrentStop);
        return mStopDialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ActionBar actionBar = getDialog().getActionBar();

        if (actionBar != null) {
            actionBar.setTitle("Stop fragment dialog");


        }
    }

    /**
     * The one place that moves the selection: it updates index and stop, retitles the dialog and
     * its menu, and tells the activity.
     */
    public void setCurrentStop(int position){
        mStopPosition = position;
        mCurrentStop = mStopFragmentPagerAdapter.getStopItem(mStopPosition);
        if(mStopDialog != null){
            mStopDialog.setStop(mCurrentStop);
        }
        mBaseActivity.setStopPosition(mStopPosition);
    }

    /**
     * Works only on the shown page's fragment, which must already exist or sf is null.
     */
    public void updateTasksList()
    {
        StopFragment sf = getStopFragment(mStopPosition);
        sf.updateTasksList();
    }

    /**
     * Returns the fragment the pager already created for that page, or null when it has not
     * created one yet.
     */
    public StopFragment getStopFragment(int pos) {
        return (StopFragment) mStopFragmentPagerAdapter.findFragmentByPosition(pos);
    }

    /**
     * Note goes to the activity's note handler, text and voice to its options handler, and every
     * other item to the fragment of the page the pager shows.
     */
    public boolean onMenuItemClick(MenuItem menuItem) {
        boolean result;
        if (menuItem.getItemId() == R.id.menu_note) {
            mBaseActivity.onStopNoteClick(menuItem);
            result = true;
        }
        else if(menuItem.getItemId() == R.id.menu_text_message || menuItem.getItemId() == R.id.menu_voice_record){
            this.mBaseActivity.onOptionsItemSelected(menuItem);
            result = true;
        } else {
            int pos = mStopDialogViewPager.getCurrentItem();
            StopFragment sf = getStopFragment(pos);
            result = sf.onMenuItemClick(menuItem);
        }
        return result;
    }

    /**
     * Saves the shown stop's edits through its fragment before the dialog is dismissed.
     */
    public void onDismiss(final DialogInterface dialog) {
        getStopFragment(mStopPosition).storeStop();
        super.onDismiss(dialog);
    }

    public StopDialog getStopDialog()
    {
        return mStopDialog;
    }
}
