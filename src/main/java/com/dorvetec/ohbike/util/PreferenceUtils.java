/*
 * Stores, reads, checks and removes single key-value pairs in the app's shared preferences, and
 * writes each change synchronously with commit. When storing, the value's runtime type picks the
 * typed setter. When reading, the type of the default value picks the typed getter, so a key must
 * be read with a default of the type it was stored as.
 */
package com.dorvetec.ohbike.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every key lives in the single "share_data" file, opened in private mode.
 */
public class PreferenceUtils {
    /**
     * A null value matches no instanceof test and reaches value.toString(), which throws. Other
     * unlisted types, such as Double, are stored as their toString() text.
     */
    public static void putPreference(Context context, String name, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("share_data", Context.MODE_PRIVATE).edit();
        if (value instanceof String){
            editor.putString(name, (String) value);
        }else if (value instanceof Integer){
            editor.putInt(name, (Integer) value);
        }else if (value instanceof Boolean){
            editor.putBoolean(name, (Boolean) value);
        }else if (value instanceof Float){
            editor.putFloat(name, (Float) value);
        }else if (value instanceof Long){
            editor.putLong(name, (Long) value);
        }else{
            editor.putString(name, value.toString());
        }
        // commit writes to disk before returning; its boolean result is not checked.
        editor.commit();
    }

    /**
     * A null default, or one of an unlisted type, returns null without reading the key. A stored
     * value of another type makes the typed getter throw ClassCastException, for example a Double
     * saved as text and then read with a Float default.
     */
    public static Object getPreference(Context context, String name, Object defaultValue){
        SharedPreferences sharedPreferences = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        if (defaultValue instanceof String){
            return sharedPreferences.getString(name, (String) defaultValue);
        }else if (defaultValue instanceof Integer){
            return sharedPreferences.getInt(name, (Integer) defaultValue);
        }else if (defaultValue instanceof Boolean){
            return sharedPreferences.getBoolean(name, (Boolean) defaultValue);
        }else if (defaultValue instanceof Float){
            return sharedPreferences.getFloat(name, (Float) defaultValue);
        }else if (defaultValue instanceof Long){
            return sharedPreferences.getLong(name, (Long) defaultValue);
        }else{
            return  null;
        }
    }
    public static boolean hasPreference(Context context, String name){
        SharedPreferences sp = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        return sp.contains(name);
    }

    public static void removePreference(Context context, String name) {
        SharedPreferences.Editor editor = context.getSharedPreferences("share_data", Context.MODE_PRIVATE).edit();
        editor.remove(name);
        editor.commit();
    }
}
