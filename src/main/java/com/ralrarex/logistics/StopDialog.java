/*
 * A themed dialog titled with a stop's name, whose options menu comes from two menu resources.
 * Signature, phone, note, text message and voice items all go to the one listener given at
 * construction. setStop stores the stop and invalidates the menu, so onPrepareOptionsMenu runs
 * again and shows navigation, scan or photo items by the stop's status. setStop has to come before
 * the menu is created, because the phone icon reads the stop's notified flag.
 */
package com.ralrarex.logistics;

import android.app.Dialog;
import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.ralrarex.model.Stop;

public class StopDialog extends Dialog {

    private Context mContext;
    private MenuItem mPhoneMenu;
    private Stop mStop;
    private MenuItem.OnMenuItemClickListener mOnMenuItemClickListener;
    /**
     * Passed to DynamicContentSettings checks that decide whether the voice, scan and photo items
     * show.
     */
    private int mDynContentSettings = 0;

    public StopDialog(Context ctx, int dynamicContentSettings, int theme, MenuItem.OnMenuItemClickListener menuItemClickListener) {
        super(ctx, theme);
        mContext = ctx;
        mDynContentSettings = dynamicContentSettings;
        mOnMenuItemClickListener = menuItemClickListener;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(mContext);
        inflater.inflate(R.menu.feed, menu);
        inflater.inflate(R.menu.stop_menu, menu);

        MenuItem signatureMenu = menu.findItem(R.id.menu_signature);
        if(signatureMenu != null) {
            signatureMenu.setOnMenuItemClickListener(mOnMenuItemClickListener);
        }
        MenuItem phoneMenu = menu.findItem(R.id.menu_stop_phone);
        if(phoneMenu != null) {
            phoneMenu.setOnMenuItemClickListener(mOnMenuItemClickListener);
            // A green phone icon marks a notified stop; the item is kept so callers can change it
            // later through getPhoneMenu.
            phoneMenu.setIcon(mStop.isNotified() ? R.drawable.menu_phone_green : R.drawable.menu_phone);
            mPhoneMenu = phoneMenu;
        }
        MenuItem noteMenu = menu.findItem(R.id.menu_note);
        if(noteMenu != null) {
            noteMenu.setOnMenuItemClickListener(mOnMenuItemClickListener);
        }
        MenuItem textMessageMenu = menu.findItem(R.id.menu_text_message);
        if(textMessageMenu != null) {
            textMessageMenu.setOnMenuItemClickListener(mOnMenuItemClickListener);
        }
        MenuItem voiceMessageMenu = menu.findItem(R.id.menu_voice_record);
        if(voiceMessageMenu != null) {
            voiceMessageMenu.setOnMenuItemClickListener(mOnMenuItemClickListener);
        }

        menu.findItem(R.id.menu_voice_record).setVisible(DynamicContentSettings.showVoiceMessageMenu(mDynContentSettings));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem navi = menu.findItem(R.id.menu_navigation);
        MenuItem scan = menu.findItem(R.id.menu_scan);
        MenuItem photo = menu.findItem(R.id.menu_take_photo);

        // Status 0 shows only navigation; any other status hides navigation and lets the dynamic
        // content settings decide scan and photo. With no stop the items keep their current
        // visibility.
        if (null != mStop){
            switch(mStop.getStatus()) {
                case 0:
                    navi.setVisible(true);
                    scan.setVisible(false);
                    photo.setVisible(false);
                    break;
                default:
                    navi.setVisible(false);
                    scan.setVisible(DynamicContentSettings.showScanningFeature(mDynContentSettings));
                    photo.setVisible(DynamicContentSettings.showStopFotoBtn(mDynContentSettings));
                    break;
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    public void setStop(Stop stop) {
        mStop = stop;
        if (stop != null)
            setTitle(stop.getName());
        else
            setTitle(stop+"");

        // Makes the menu be prepared again so item visibility follows the new stop's status.
        invalidateOptionsMenu();
    }

    /**
     * Back does not close the dialog, since super is not called; it only shows a toast.
     */
    public void onBackPressed() {
        Toast.makeText(mContext, R.string.back_pressed2, Toast.LENGTH_LONG).show();
    }

    public MenuItem getPhoneMenu() {
        return mPhoneMenu;
    }

}
