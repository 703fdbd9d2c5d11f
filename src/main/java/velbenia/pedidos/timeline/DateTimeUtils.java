/*
 * Reformats a date-time string by parsing it with one SimpleDateFormat pattern and formatting the
 * parsed Date with another.
 */
package velbenia.pedidos.timeline;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class DateTimeUtils {

    public static String parseDateTime(String datetime, String inputPattern, String outputPattern) {

        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.US);
        // Stays empty when parse throws ParseException, which is only printed. A null datetime
        // makes parse throw an exception that is not caught here.
        String outPutDate = "";

        try {
            Date date = inputFormat.parse(datetime);
            SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, new Locale("US"));
            outPutDate = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return outPutDate;
    }

}
