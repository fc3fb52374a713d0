package net.dalrolix.world.numberbook;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Number {
    /**
     * Expects "MM/dd/yyyy HH:mm:ss" in 24-hour time. Returns -1 when parsing fails or the date is
     * not in the past.
     */
    public static int calculateDuration(String number_last_date){
        int dif = -1;
        try {
            DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            Calendar cal = Calendar.getInstance();
            cal.setTime(dateFormat.parse(number_last_date));

            Calendar c = Calendar.getInstance();

            if (cal.getTimeInMillis() < c.getTimeInMillis()){
                final Calendar c2 = Calendar.getInstance();
                long diff = c.getTimeInMillis() - cal.getTimeInMillis();
                // The elapsed millis are read as a moment after the epoch. With a UTC default
                // zone, 2 days elapsed gives day-of-year 3, and the count restarts after a year.
                c2.setTimeInMillis(diff);
                dif = c2.get(Calendar.DAY_OF_YEAR);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dif;
    }
}
