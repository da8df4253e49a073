/*
 * Builds a single-line text field and a clear button over its end inside one FrameLayout, both
 * made in code. A TextWatcher and a focus listener both call updateDelVisibility, so the button
 * follows every change, including those made by setText and by the button itself. mPswEditing
 * records whether input is masked; setInputType and setPswEditing both read it, so the mask
 * survives a later change of input type.
 */
package com.kr.libcommon.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kr.libcommon.tools.PixUtils;
import com.kr.libcommon.tools.ResourcesUtil;

/**
 * An input field with a clear button at its end. The clear button shows while the field has focus
 * and holds text; tapping it empties the field. Focus requests land in the inner EditText.
 */
public class EditTextWithDel extends FrameLayout {
    private final EditText mEditText;
    private final TextView mDelView;
    private boolean mPswEditing = false;

    public EditTextWithDel(Context context) {
        this(context, null);
    }

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One 28dp size serves both the button's square and the extra end padding, which keeps the
        // two in step.
        int delSize = PixUtils.dp2px(28);
        mEditText = new EditText(context);
        mEditText.setSingleLine(true);
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        // Leaves room at the end so typed text never runs under the clear button.
        mEditText.setPadding(mEditText.getPaddingLeft(), mEditText.getPaddingTop(),
                mEditText.getPaddingRight() + delSize, mEditText.getPaddingBottom());
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL));

        mDelView = new TextView(context);
        // The label comes from the string resource "kr_edit_clear"; when that resource is missing
        // the button shows no text but still takes taps.
        mDelView.setText(ResourcesUtil.getString(context, "kr_edit_clear"));
        mDelView.setTextColor(Color.GRAY);
        mDelView.setGravity(Gravity.CENTER);
        mDelView.setVisibility(View.GONE);
        // Clearing fires afterTextChanged, which hides the button again.
        mDelView.setOnClickListener(v -> mEditText.setText(""));
        LayoutParams delParams = new LayoutParams(delSize, delSize, Gravity.END | Gravity.CENTER_VERTICAL);
        addView(mDelView, delParams);

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateDelVisibility();
            }
        });
        mEditText.setOnFocusChangeListener((v, hasFocus) -> updateDelVisibility());
    }

    private void updateDelVisibility() {
        // Focus and length are both read fresh, so the result is the same whichever listener made
        // the call.
        boolean show = mEditText.hasFocus() && mEditText.length() > 0;
        mDelView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public String getText() {
        Editable text = mEditText.getText();
        return text == null ? "" : text.toString();
    }

    public void setText(String text) {
        mEditText.setText(text);
        // Puts the cursor after the last character; setText(null) leaves an empty field with the
        // cursor at 0.
        mEditText.setSelection(mEditText.length());
    }

    public void setHint(String hint) {
        mEditText.setHint(hint);
    }

    /**
     * The class (text or number) is kept as given; a masked field stays masked.
     */
    public void setInputType(int inputType) {
        // While masked, TYPE_CLASS_NUMBER becomes a number password, and any other class becomes a
        // text password.
        mEditText.setInputType(mPswEditing ? toPassword(inputType) : inputType);
    }

    /**
     * True masks the input as a password, in the field's current class.
     */
    public void setPswEditing(boolean pswEditing) {
        mPswEditing = pswEditing;
        int inputType = mEditText.getInputType();
        // Only the class bits survive unmasking, so variations and flags set earlier, such as
        // no-suggestions, are dropped.
        int inputClass = inputType & InputType.TYPE_MASK_CLASS;
        if (pswEditing) {
            mEditText.setInputType(toPassword(inputType));
        } else {
            mEditText.setInputType(inputClass);
        }
    }

    private static int toPassword(int inputType) {
        if ((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER) {
            return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
        }
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
    }

    public void setMaxLength(int maxLength) {
        // Replaces all earlier filters rather than adding to them.
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // View.requestFocus() passes through requestFocus(FOCUS_DOWN) to this overload, so plain
        // requestFocus() calls are handed on too.
        return mEditText.requestFocus(direction, previouslyFocusedRect);
    }
}
