package com.ixmenex.common.views.listview;

/**
 * A list column, as the header enums (DefHeader, the app's Header) define them: a name, a title,
 * a width in dp, a gravity and a type.
 */
public interface AbstHeader {

    /** CHECKBOX shows a check box (checked when the cell text is "T"), SUM is totalled in the footer, INDEX shows the row number. */
    enum Type {
        NONE, CHECKBOX, SUM, INDEX, TEMP
    }

    String name();

    Type getType();

    int getTitleRes();

    int getWidth();

    int getGravity();

    Properties.IntValueHandleType getIntValueHandleType();
}
