/*
 * Lays out a horizontal row: the title takes 0.3 of the width, the subclass's content 0.7, and the
 * side button its natural width. The title is read from the layout's android:text, either as a
 * resource or as plain text. A subclass must call setContent once in its constructor, because
 * setTitleWeight expects the content to be child 1.
 */
package com.ixmenex.common.views;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmenex.common.utils.DefConst;

import java.nio.charset.StandardCharsets;

/**
 * A titled input row: the title (android:text in a layout, or setTitle), the view's own content
 * and an optional side button.
 */
public abstract class AbstView extends LinearLayout {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    /** Input limits an input view can be given. */
    public enum Validater implements InputFilter {
        /** At most DefConst.LENGTH_DEFAULT_500BYTES bytes (UTF-8). */
        DefaultLength;

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Builds the text as it would stand after the edit: the kept head of dest, the
            // inserted part of source, then the kept tail.
            String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length());
            // Returning "" rejects the whole insert and null accepts it unchanged. UTF-8 counts an
            // ASCII letter as 1 byte and a Hangul syllable as 3.
            return result.getBytes(StandardCharsets.UTF_8).length > DefConst.LENGTH_DEFAULT_500BYTES ? "" : null;
        }
    }

    protected final TextView mTitle;
    protected final ImageButton mSideButton;

    public AbstView(Context context) {
        this(context, null);
    }

    public AbstView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mTitle = new TextView(context);
        mSideButton = new ImageButton(context);
        mSideButton.setImageResource(android.R.drawable.ic_menu_search);
        if (attrs != null) {
            // android:text is read by hand because LinearLayout does not apply it. A resource
            // reference gives its id, otherwise the literal text is used, or null when the
            // attribute is absent.
            int titleRes = attrs.getAttributeResourceValue(ANDROID, "text", 0);
            if (titleRes != 0) mTitle.setText(titleRes);
            else mTitle.setText(attrs.getAttributeValue(ANDROID, "text"));
        }
        // A width of 0 lets the weights alone divide the free space between title and content.
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.3f));
    }

    /** Puts the view's content between title and side button. */
    protected void setContent(View content) {
        addView(content, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.7f));
        // The button is added last so it sits at the right end, after the content.
        addView(mSideButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(int titleRes) {
        mTitle.setText(titleRes);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /** The title's share of the width; the content takes the rest. */
    public void setTitleWeight(float weight) {
        ((LayoutParams) mTitle.getLayoutParams()).weight = weight;
        ((LayoutParams) getChildAt(1).getLayoutParams()).weight = 1 - weight;
        // A weight of 0 hides the title, and the content then takes all the weighted width.
        mTitle.setVisibility(weight == 0 ? GONE : VISIBLE);
        requestLayout();
    }

    public void useSideButton(boolean use) {
        mSideButton.setVisibility(use ? VISIBLE : GONE);
    }

    public void setOnButtonClickListener(OnClickListener listener) {
        mSideButton.setOnClickListener(listener);
    }

    public void performButtonClick() {
        mSideButton.performClick();
    }

    public void setButtonEnabled(boolean enabled) {
        mSideButton.setEnabled(enabled);
    }

    public boolean isButtonEnabled() {
        return mSideButton.isEnabled();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Passes the state to title, content and side button, so they do not stay clickable while
        // the row is disabled.
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setEnabled(enabled);
    }
}
