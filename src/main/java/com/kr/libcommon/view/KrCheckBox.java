/*
 * Lays out a CheckBox and a label TextView in one horizontal row, with the label taking the
 * remaining width. Box taps go to mCheckBoxClickListener and link taps in the label go to
 * mProtocolClickListener. Both fields are read at tap time, so listeners set after setProtocolText
 * still apply. setOnProtocolClickListener fills both fields while setCheckBoxClickListener
 * replaces only the box one, so whichever is called later wins for box taps.
 */
package com.kr.libcommon.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A check box with a label. A tap on the box toggles it and tells the click listener the new
 * state; setChecked changes it without telling anyone. Protocol names in the label can be links,
 * and tapping a link only reports the link.
 */
public class KrCheckBox extends LinearLayout {
    private final CheckBox mCheckBox;
    private final TextView mTextView;
    private OnCheckBoxClickListener mCheckBoxClickListener;
    private OnProtocolClickListener mProtocolClickListener;

    public KrCheckBox(Context context) {
        this(context, null);
    }

    public KrCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mCheckBox = new CheckBox(context);
        mCheckBox.setOnClickListener(v -> {
            // A CheckBox toggles itself before its click listener runs, so this is the new state.
            if (mCheckBoxClickListener != null) {
                mCheckBoxClickListener.onCheckBoxClick(mCheckBox.isChecked());
            }
        });
        addView(mCheckBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mTextView = new TextView(context);
        // Width 0 with weight 1 lets the label wrap within the space left beside the box.
        addView(mTextView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    /**
     * Shows text with each link's name (its first occurrence in text) clickable.
     */
    public void setProtocolText(String text, List<ProtocolLink> links) {
        // A null text is shown as empty and gets no links.
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        if (links != null) {
            for (ProtocolLink link : links) {
                if (link == null || link.text == null || link.text.isEmpty()) {
                    continue;
                }
                // The whole text is searched each time, so only the first occurrence of a name is
                // clickable, and two links with the same name both land on it; with "Agree to
                // Terms" and link "Terms", the span covers 9 to 14.
                int start = spannable.toString().indexOf(link.text);
                if (start < 0) {
                    continue;
                }
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (mProtocolClickListener != null) {
                            // link is this iteration's own ProtocolLink, so each span reports its
                            // own text and url.
                            mProtocolClickListener.onProtocolClick(link.text, link.url);
                        }
                    }
                }, start, start + link.text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        mTextView.setText(spannable);
        // Without LinkMovementMethod the spans get no taps; a tap elsewhere on the label does
        // nothing and never toggles the box.
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Hides the highlight color a link would flash when tapped.
        mTextView.setHighlightColor(Color.TRANSPARENT);
    }

    public void setCheckBoxClickListener(OnCheckBoxClickListener listener) {
        mCheckBoxClickListener = listener;
    }

    /**
     * The listener hears both link taps and box taps.
     */
    public void setOnProtocolClickListener(OnProtocolClickListener listener) {
        mProtocolClickListener = listener;
        mCheckBoxClickListener = listener;
    }

    public void setChecked(boolean checked) {
        // Setting the box directly fires no click listener.
        mCheckBox.setChecked(checked);
    }

    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    public interface OnCheckBoxClickListener {
        void onCheckBoxClick(boolean isChecked);
    }

    /**
     * Because it extends the box listener, one object can handle both kinds of taps.
     */
    public interface OnProtocolClickListener extends OnCheckBoxClickListener {
        void onProtocolClick(String text, String url);
    }

    public static class ProtocolLink {
        public final String text;
        public final String url;

        public ProtocolLink(String text, String url) {
            this.text = text;
            this.url = url;
        }
    }
}
