package com.ixmenex.common.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.ixmenex.common.domain.CDS;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.math.NumberUtils;

import java.util.Objects;

/**
 * A titled text field. It may hold a CDS (a code shown by its display text); typed text is its own
 * code. Enter (the editor action) hands the text to the key-enter listener.
 */
public class UsEditText extends AbstView {

    public interface OnKeyEnterDownListener {
        void onKeyEnterDown(String text);
    }

    /** A TextWatcher where only afterTextChanged needs writing. */
    public abstract static class OnTextChangedListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    private final EditText mEdit;
    private final Drawable mEditBackground;
    private CDS mCDS;
    private OnKeyEnterDownListener mOnKeyEnterDownListener;

    public UsEditText(Context context) {
        this(context, null);
    }

    public UsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEdit = new EditText(context);
        mEdit.setSingleLine(true);
        mEditBackground = mEdit.getBackground();
        mEdit.setOnEditorActionListener((view, actionId, event) -> {
            if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) return true;
            if (mOnKeyEnterDownListener != null) mOnKeyEnterDownListener.onKeyEnterDown(getText());
            return true;
        });
        setContent(mEdit);
        // android:editable="false": a field only filled by the form (its button still works)
        if (attrs != null) mEdit.setEnabled(attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "editable", true));
    }

    public String getText() {
        return mEdit.getText().toString();
    }

    public void setText(String text) {
        mEdit.setText(text);
    }

    public boolean isEmpty() {
        return getText().isEmpty();
    }

    public void clear() {
        setText("");
    }

    /** The held code: the one set by setCDS while its display is shown, else the typed text; null when empty. */
    public CDS getCDS() {
        if (isEmpty()) return null;
        if (mCDS != null && Objects.equals(mCDS.getDisplay(), getText())) return mCDS;
        return new CDS(getText(), getText());
    }

    public void setCDS(CDS cds) {
        mCDS = cds;
        setText(cds == null ? "" : cds.getDisplay());
    }

    public void setCDS(String code, String display) {
        setCDS(new CDS(code, display));
    }

    public void setOnKeyEnterDownListener(OnKeyEnterDownListener listener) {
        mOnKeyEnterDownListener = listener;
    }

    public void addTextChangedListener(TextWatcher watcher) {
        mEdit.addTextChangedListener(watcher);
    }

    public void setEditEnable(boolean enable) {
        mEdit.setEnabled(enable);
    }

    public boolean isEditEnabled() {
        return mEdit.isEnabled();
    }

    /** Neither editable nor offering its button. */
    public void setReadOnly(boolean readOnly) {
        setEditEnable(!readOnly);
        setButtonEnabled(!readOnly);
    }

    public void setAllCaps(boolean allCaps) {
        InputFilter[] filters = ArrayUtils.removeAllOccurrences(mEdit.getFilters(), CAPS);
        mEdit.setFilters(allCaps ? ArrayUtils.add(filters, CAPS) : filters);
    }

    private static final InputFilter CAPS = new InputFilter.AllCaps();

    public void setInputType(int type) {
        mEdit.setInputType(type);
    }

    public void setFilters(InputFilter[] filters) {
        mEdit.setFilters(filters);
    }

    public void setValidater(Validater validater) {
        mEdit.setFilters(ArrayUtils.add(mEdit.getFilters(), validater));
    }

    /** A number field taking only values from min to max. */
    public void setMinMaxValue(int min, int max) {
        mEdit.setInputType(InputType.TYPE_CLASS_NUMBER | (min < 0 ? InputType.TYPE_NUMBER_FLAG_SIGNED : 0));
        mEdit.setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) -> {
            String value = dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length());
            if (value.isEmpty() || value.equals("-")) return null;
            long number = NumberUtils.toLong(value, Long.MIN_VALUE);
            return (number >= 0 ? number <= max : number >= min) ? null : "";
        }});
    }

    /** 0 shows the text plainly, without the edit box. */
    public void setStyle(int style) {
        mEdit.setBackground(style == 0 ? null : mEditBackground);
    }

    public void setSelectAll() {
        mEdit.selectAll();
    }

    public void requestFocusText() {
        mEdit.requestFocus();
    }
}
