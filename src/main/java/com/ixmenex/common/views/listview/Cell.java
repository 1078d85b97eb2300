package com.ixmenex.common.views.listview;

import com.google.gson.JsonElement;
import com.ixmenex.R;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.webservice.DefRest;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * The value of one column in one row. A check box column is checked when its text is "T".
 */
public class Cell {
    private final Row mRow;
    private final AbstHeader mHeader;
    private final Properties mProperties = new Properties();
    private String mText;
    private Integer mColor;

    Cell(Row row, AbstHeader header) {
        mRow = row;
        mHeader = header;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    /** Any other value by its string form, e.g. a Boolean flag as true or false. */
    public void setText(Object value) {
        setText(value == null ? null : String.valueOf(value));
    }

    public void setText(JsonElement json, String key) {
        setText(DefRest.getString(json, key));
    }

    /** A null number shows empty or 0, as the column's IntValueHandleType says. */
    public void setIntText(Integer value) {
        if (value != null) setText(String.valueOf(value));
        else setText(mRow.properties(mHeader).getintValueHandleType() == Properties.IntValueHandleType.EMPTY_TO_EMPTY ? "" : "0");
    }

    /** The styles of a JSON row: its first CD_STYLE, and "외 N건" for the QT_STYLE others. */
    public void setTextOfStyleInfo(JsonElement json) {
        int others = DefRest.getInt(json, "QT_STYLE");
        setText(others == 0 ? DefRest.getString(json, "CD_STYLE")
                : ProjectManager.getContext().getString(R.string.msg_single_and_others, DefRest.getString(json, "CD_STYLE"), others));
    }

    /** The text as a number; 0 when empty or not a number. */
    public int getAsInt() {
        return NumberUtils.toInt(mText);
    }

    /** True for Y and true. */
    public Boolean getAsBool() {
        return "Y".equals(mText) || "true".equalsIgnoreCase(mText);
    }

    public void setColor(int color) {
        mColor = color;
    }

    Integer getColor() {
        return mColor;
    }

    /** This cell's own properties; setEnable(false) locks its check box. */
    public Properties getProperties() {
        return mProperties;
    }
}
