/*
 * Formats a single date or a date range as text, building a SimpleDateFormat from the given
 * pattern on each call.
 */
package es.brinerex.froid.util.date;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	public static String generateDateText(DateRange dateRange,
			String dateFormat) {
		SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat);

		// The result stays empty unless both ends of the range are non-null; otherwise it is
		// "start - end" in the given pattern.
		String dateText = "";

		if (dateRange.getStartDate() != null && dateRange.getEndDate() != null) {
			dateText = dateFormatter.format(dateRange.getStartDate()) + " - "
					+ dateFormatter.format(dateRange.getEndDate());
		}
		return dateText;
	}

	public static String parseDateToText(Date date, String dateFormat) {
		SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat);
		return dateFormatter.format(date);
	}

}
