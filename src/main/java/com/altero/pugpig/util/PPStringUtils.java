/*
 * Looks up string resources through the application context and measures text with StringUtils.
 */
package com.altero.pugpig.util;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.ui.Label;
import com.altero.pugpig.ui.Size;

public class PPStringUtils {

    public static String get(int resourceId) {
        return Application.context().getString(resourceId);
    }

    public static CharSequence getCharSequence(int resourceId) {
        return Application.context().getText(resourceId);
    }

    public static Size stringSizeWithLabel(CharSequence string, Label label, Size constrainedSize) {
        // String.valueOf turns a null sequence into "null", so the measure never gets null text.
        return StringUtils.stringSizeWithLabel(String.valueOf(string), label, constrainedSize);
    }
}
