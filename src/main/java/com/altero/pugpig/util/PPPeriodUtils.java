package com.altero.pugpig.util;

import android.text.TextUtils;

import org.threeten.bp.Period;
import org.threeten.bp.format.DateTimeParseException;

/**
 * ISO-8601 periods of store offers (P7D, P1W, P3M, P1Y) and their text in plain English.
 */
public class PPPeriodUtils {

    /**
     * The period the string names, or the default for an empty or bad string.
     */
    public static Period periodFromString(String string, Period defaultPeriod) {
        if (TextUtils.isEmpty(string)) {
            return defaultPeriod;
        }
        try {
            return Period.parse(string);
        } catch (DateTimeParseException e) {
            return defaultPeriod;
        }
    }

    public static boolean isPositive(Period period) {
        // isNegative is true if any unit is negative, so a mixed period like P1M-1D is not
        // positive.
        return !period.isZero() && !period.isNegative();
    }

    /**
     * The period's length, such as "7 days", "3 months" or "1 year 6 months".
     */
    public static String durationStringFromPeriod(Period period) {
        StringBuilder text = new StringBuilder();
        appendUnit(text, period.getYears(), "year");
        appendUnit(text, period.getMonths(), "month");
        // Units are used as stored, not normalised: P14M gives "14 months", P1W parses as 7 days,
        // and a zero period gives "".
        appendUnit(text, period.getDays(), "day");
        return text.toString();
    }

    /**
     * The length of one cycle: "month" for a single month, "3 months" for more.
     */
    public static String cycleStringFromPeriod(Period period) {
        String duration = durationStringFromPeriod(period);
        // Only a single unit with a count of one loses its count. "1 month" gives "month", but "1
        // year 6 months" stays whole.
        return duration.matches("1 [a-z]+") ? duration.substring(2) : duration;
    }

    private static void appendUnit(StringBuilder text, int count, String unit) {
        if (count != 0) {
            // A space goes between units but not before the first, and every count other than 1
            // takes the plural.
            text.append(text.length() > 0 ? " " : "").append(count).append(' ').append(unit).append(count == 1 ? "" : "s");
        }
    }
}
