package es.brinerex.froid.util.date;

import java.util.Date;

/**
 * A period given by the library's caller; either end may be missing.
 */
public interface DateRange {

	Date getStartDate();

	Date getEndDate();
}
