/*
 * Ties one key of the "DefPref" shared-preferences file to a typed default. Subclasses supply only
 * the typed getX and putX calls, while get, set and remove reach the file through the static
 * context. init must run before any of them, because prefs() uses sContext directly.
 */
package com.ixmenex.common.utils.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One typed value in the app's shared preferences, under its key. init(Context) must run first
 * (AbstApp does it when the app starts).
 */
public abstract class TypeSafePrefObj<T> {
    private static Context sContext;

    protected final String mKey;
    private final T mDefValue;

    public static void init(Context context) {
        // Keeps the application context, so the static field does not hold on to a short-lived
        // context such as an activity.
        sContext = context.getApplicationContext();
    }

    static SharedPreferences prefs() {
        return sContext.getSharedPreferences("DefPref", Context.MODE_PRIVATE);
    }

    protected TypeSafePrefObj(String key, T defValue) {
        mKey = key;
        mDefValue = defValue;
    }

    public T getDefValue() {
        return mDefValue;
    }

    /**
     * The stored value, or the default when none is stored.
     */
    public T get() {
        // Checking contains first means the readers' own fallbacks (null, 0, false) are never
        // returned for a missing key. An IntegerValue made with default 6 gives 6 when unset, not
        // 0.
        return prefs().contains(mKey) ? read(prefs()) : mDefValue;
    }

    public void set(T value) {
        SharedPreferences.Editor editor = prefs().edit();
        write(editor, value);
        // apply writes to disk in the background, but the next get already sees the new value.
        editor.apply();
    }

    public void remove() {
        // After removal get returns the default again, not the last stored value.
        prefs().edit().remove(mKey).apply();
    }

    protected abstract T read(SharedPreferences prefs);

    protected abstract void write(SharedPreferences.Editor editor, T value);

    public static class StringValue extends TypeSafePrefObj<String> {
        public StringValue(String key) {
            super(key, null);
        }

        @Override
        protected String read(SharedPreferences prefs) {
            return prefs.getString(mKey, null);
        }

        @Override
        protected void write(SharedPreferences.Editor editor, String value) {
            editor.putString(mKey, value);
        }
    }

    public static class IntegerValue extends TypeSafePrefObj<Integer> {
        public IntegerValue(String key, int defValue) {
            super(key, defValue);
        }

        @Override
        protected Integer read(SharedPreferences prefs) {
            return prefs.getInt(mKey, 0);
        }

        @Override
        protected void write(SharedPreferences.Editor editor, Integer value) {
            // The value must not be null, because it is unboxed for putInt.
            editor.putInt(mKey, value);
        }
    }

    public static class BooleanValue extends TypeSafePrefObj<Boolean> {
        public BooleanValue(String key, boolean defValue) {
            super(key, defValue);
        }

        @Override
        protected Boolean read(SharedPreferences prefs) {
            return prefs.getBoolean(mKey, false);
        }

        @Override
        protected void write(SharedPreferences.Editor editor, Boolean value) {
            editor.putBoolean(mKey, value);
        }
    }
}
