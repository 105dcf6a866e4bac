package com.altero.pugpig.util;

import org.threeten.bp.Period;

// filled by: Purchases and subscriptions
public class PPPeriodUtils {

    public static Period periodFromString(String string, Period defaultPeriod) {
        throw new UnsupportedOperationException("filled by: Purchases and subscriptions");
    }

    public static boolean isPositive(Period period) {
        throw new UnsupportedOperationException("filled by: Purchases and subscriptions");
    }

    public static String durationStringFromPeriod(Period period) {
        throw new UnsupportedOperationException("filled by: Purchases and subscriptions");
    }

    public static String cycleStringFromPeriod(Period period) {
        throw new UnsupportedOperationException("filled by: Purchases and subscriptions");
    }
}
