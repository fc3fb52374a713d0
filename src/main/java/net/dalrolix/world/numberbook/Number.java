/*
 * Counts whole days elapsed since a date given as "MM/dd/yyyy HH:mm:ss".
 */
package net.dalrolix.world.numberbook;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class Number {
    public static int calculateDuration(String number_last_date){
        // Stays -1 when parsing fails or the date is not before now. The same instant therefore
        // gives -1, not 0.
        int dif = -1;
        try {
            DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            Calendar cal = Calendar.getInstance();
            // Parsing uses the default locale and time zone of the device.
            cal.setTime(dateFormat.parse(number_last_date));

            Calendar c = Calendar.getInstance();

            if (cal.getTimeInMillis() < c.getTimeInMillis()){
                long diff = c.getTimeInMillis() - cal.getTimeInMillis();
                // toDays truncates toward zero. For example, 3 days and 5 hours ago is 277200000
                // ms, which gives 3.
                dif = (int) TimeUnit.MILLISECONDS.toDays(diff);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dif;
    }
}
