package com.jaltania.vat.util;

import java.text.DecimalFormat;

public class TimeFormat {

    /**
     * Seconds as "hh:mm:ss". Hours do not wrap at 24, so 92574 gives "25:42:54".
     */
    public static String secToLong(int seconds) {
        DecimalFormat df = new DecimalFormat("00");
        return df.format(seconds / 3600) + ":" + df.format(seconds % 3600 / 60) + ":" + df.format(seconds % 60);
    }
}
