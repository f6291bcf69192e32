/*
 * Log formatter that turns each record into one text block built from its level, a timestamp line
 * and the raw message.
 */
package mellanor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

final class LogFormatter extends Formatter {
    LogFormatter(MellaNor toolkit) {
        super();
    }

    @Override
    public final String format(LogRecord record) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(record.getMillis());
        // The level name is printed only for levels other than WARNING and INFO, and WARNING also
        // skips the timestamp: SEVERE "x" gives "SEVERE", newline, timestamp, " : x"; WARNING "x"
        // gives just "x" plus newline.
        return (record.getLevel() != Level.WARNING && record.getLevel() != Level.INFO ? record.getLevel().toString() : "")
                + (record.getLevel() == Level.WARNING ? "" : "\n"
                        + sdf.format(cal.getTime())
                        + " : ")
                + record.getMessage()
                + "\n";
    }
}
