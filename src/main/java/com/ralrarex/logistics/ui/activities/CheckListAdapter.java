/*
 * Renders each CheckItem of a check list as an editable row and writes the driver's answers
 * straight back into those items. BOOL items get a checkbox that stores "OK" or "NOK". Every other
 * type gets a labelled text field that stores its text, with a numeric keyboard for INT. Pressing
 * Done in any text field posts a CheckListCompletedEvent with the whole list on the default
 * EventBus, and CheckListFragment answers it by saving the check list.
 */
package com.ralrarex.logistics.ui.activities;

import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralrarex.logistics.R;
import com.ralrarex.logistics.ui.fragments.CheckListFragment;
import com.ralrarex.logistics.ui.widgets.FloatLabelLayout;
import com.ralrarex.logisticsapi.CheckItem;

import de.greenrobot.event.EventBus;

import java.util.List;

public class CheckListAdapter extends BaseAdapter {

    /**
     * Kept as passed in, so the row listeners below change the caller's CheckItem objects.
     */
    private List<CheckItem> mCheckItems;
    private LayoutInflater mInflater;

    public CheckListAdapter(final FragmentActivity context, final List<CheckItem> checkItems) {
        this.mCheckItems = checkItems;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * A null list makes size() throw; the exception is caught and the count stays 0, so no rows
     * appear.
     */
    @Override
    public int getCount() { int count = 0; try { count = mCheckItems.size(); } catch (Exception e) {

        }
        return count;
    }

    @Override
    public CheckItem getItem(final int position) { return mCheckItems.get(position);
    }

    @Override
    public long getItemId(final int position) { return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        // Every call inflates a fresh row and ignores convertView, so the listeners attached below
        // belong to this row alone.
        final View view = mInflater.inflate(R.layout.check_list_item, parent, false);
        final FloatLabelLayout floatLabelLayout = ButterKnife.findById(view, R.id.etContainer);
        final CheckBox checkBox = ButterKnife.findById(view, R.id.checkbox);

        if (getItem(position).getType().equalsIgnoreCase("BOOL")) {

            floatLabelLayout.setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setText(getItem(position).getCaption());
            if(getItem(position).getValue() != null) {
                checkBox.setChecked(getItem(position).getValue().equalsIgnoreCase("OK"));
            }else {
                checkBox.setChecked(false);
            }

            // Attached after setChecked, so filling the row from the item writes nothing back;
            // only a tap stores a value, e.g. unchecking stores "NOK".
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(getItem(position) != null) {
                        getItem(position).setValue(isChecked ? "OK" : "NOK");
                    }
                }
            });
        } else {

            checkBox.setVisibility(View.GONE);
            floatLabelLayout.setVisibility(View.VISIBLE);
            final EditText editText = floatLabelLayout.getEditText();
            // Set before the watcher is added, so filling the field does not rewrite the item.
            editText.setText(getItem(position).getValue());
            editText.setHint(getItem(position).getCaption());
            floatLabelLayout.getLabel().setText(getItem(position).getCaption());

            final TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                // Stores the full text after every edit, so clearing the field leaves an empty
                // string as the value, not null.
                @Override
                public void afterTextChanged(Editable s) { getItem(position).setValue(s.toString());  } };

            editText.removeTextChangedListener(textWatcher);
            editText.addTextChangedListener(textWatcher);

            // Matched exactly, unlike BOOL above, so a type of "int" gets the text keyboard.
            if (getItem(position).getType().equals("INT")) {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else {
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(final TextView v, final int actionId, final
                KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        // Done in any text field, not only the last one, triggers the save.
                        EventBus.getDefault()
                                .post(new CheckListFragment.CheckListCompletedEvent(mCheckItems)); }
                    // Returning false leaves the action unconsumed, so the editor's default Done
                    // handling still runs.
                    return false;
                }
            });

        } return view;
    }
}
