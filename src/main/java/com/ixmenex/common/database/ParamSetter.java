package com.ixmenex.common.database;

import java.util.List;

/**
 * The value of one named parameter of a query. In the SQL the parameter is written :NAME; apply
 * also turns a quoted ':NAME' (or a LIKE pattern such as '%:NAME%') into that parameter, so the
 * value is always bound, never written into the SQL text.
 */
public class ParamSetter {

    String mName;
    Object mValue;

    public ParamSetter(String name) {
        mName = name;
    }

    public void setValue(Object value) {
        mValue = value;
    }

    public String apply(String query) {
        return apply(query, mName);
    }

    /**
     * Whether this setter gives the parameter, and its value.
     */
    boolean has(String name) {
        return mName.equals(name);
    }

    Object value(String name) {
        return mValue;
    }

    static String apply(String query, String name) {
        return query.replace("':" + name + "'", ":" + name)
                .replaceAll("'(%?):" + name + "(%?)'", "'$1' || :" + name + " || '$2'");
    }

    /**
     * Parameters whose values come from the settings (the whereEqual columns and the key columns
     * of the work tables).
     */
    public static class Fixed extends ParamSetter {

        private OnApplyListener mListener;

        public Fixed(OnApplyListener listener) {
            super(null);
            mListener = listener;
        }

        @Override
        public String apply(String query) {
            for (String key : mListener.keys())
                query = apply(query, key);
            return query;
        }

        @Override
        boolean has(String name) {
            return mListener.keys().contains(name);
        }

        @Override
        Object value(String name) {
            return mListener.value(name);
        }

        public interface OnApplyListener {
            List<String> keys();

            String value(String paramName);
        }
    }
}
