package com.dorvetec.ohbike.util;

import android.content.Context;

import java.util.Locale;

/**
 * The language the page is shown in: the device's language.
 */
public class LanguageUtil {

    /** The language code of the app's current locale, e.g. "en", "fi", "zh". */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return locale.getLanguage();
    }
}
