/*
 * Turns a named route statistic into display text; a name with no case gives an empty string.
 */
package de.miviria.mymovement;

public class StatFormatter {
    public static String formatStat(String name, Object data) {
        String result = "";
        switch (name) {
            case "distance":
                // Rounds to two decimals: 12.3456 becomes round(1234.56) = 1235, then 12.35, shown
                // as "12.35km". data must be a Float or the cast throws.
                Float f = (float) Math.round(100 * (Float)data) / 100;
                result = f + "km";
                break;

            case "avgSpeed":
            case "maxSpeed":
                result = AppUtils.formatSpeed(Float.valueOf(data.toString()));
                break;

            case "maxHeight":
                result = Math.round((Float)data) + "m";
                break;

            case "duration":
                // 3725 seconds gives h = 1, m = 2 and s = 5, shown as 01h 02′ 05"; data must be an
                // Integer.
                int time = (Integer) data;
                int h = time / 3600;
                int m = (time % 3600) / 60;
                int s = time % 60;

                result = String.format("%02dh %02d\u2032 %02d\"", h, m, s);
                break;
        }

        return result;
    }
}
