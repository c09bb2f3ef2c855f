/*
 * Adds a small label TextView as the first child in the constructor, and addView picks up the
 * first EditText added later, for example by XML inflation. The label takes that field's hint text
 * and hint color. A TextWatcher on the field calls updateLabel after each edit, which shows the
 * label with a short fade-and-rise when text appears and hides it when the field empties.
 */
package com.ralrarex.logistics.ui.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps the EditText declared inside it and puts a small label above it. The label shows once the
 * field has text, i.e. when the field's own hint is no longer visible.
 */
public class FloatLabelLayout extends LinearLayout {

    private EditText mEditText;
    private final TextView mLabel;

    public FloatLabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mLabel = new TextView(context);
        mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mLabel.setVisibility(INVISIBLE);
        // Calls super.addView directly so the label skips this class's EditText check; index -1
        // appends, and as the first child the label sits above the field.
        super.addView(mLabel, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Only the first EditText is tracked; later ones are added as plain children.
        if (child instanceof EditText && mEditText == null) {
            setEditText((EditText) child);
        }
        super.addView(child, index, params);
    }

    private void setEditText(EditText editText) {
        mEditText = editText;
        // The hint is read once here, so changing the field's hint later does not update the
        // label.
        mLabel.setText(editText.getHint());
        mLabel.setTextColor(editText.getHintTextColors());
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLabel();
            }
        });
        // Sets the starting state for a field that already holds text when it is added.
        updateLabel();
    }

    private void updateLabel() {
        boolean show = !TextUtils.isEmpty(mEditText.getText());
        // Returning when nothing changed keeps each keystroke from restarting the animation.
        if (show == (mLabel.getVisibility() == VISIBLE)) return;
        mLabel.setVisibility(show ? VISIBLE : INVISIBLE);
        if (show) {
            mLabel.setAlpha(0f);
            // The label starts one text height lower and slides up while fading in over 150 ms;
            // hiding is immediate.
            mLabel.setTranslationY(mLabel.getTextSize());
            mLabel.animate().alpha(1f).translationY(0f).setDuration(150).start();
        }
    }

    public EditText getEditText() {
        return mEditText;
    }

    public TextView getLabel() {
        return mLabel;
    }
}
