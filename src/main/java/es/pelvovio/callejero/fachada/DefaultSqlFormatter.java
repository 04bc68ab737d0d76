package es.pelvovio.callejero.fachada;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Numbers as they are, null as NULL, dates and everything else as quoted literals with their inner
 * quotes doubled.
 */
public class DefaultSqlFormatter implements SqlFormatter {

	public String format(Object o) {
		if (o == null) {
			return "NULL";
		}
		if (o instanceof Number) {
			return o.toString();
		}
		String text = o.toString();
		// java.sql.Date, Time and Timestamp already print in a form the database reads.
		if (o instanceof Date && !(o instanceof java.sql.Date || o instanceof java.sql.Time || o instanceof Timestamp)) {
			text = new Timestamp(((Date) o).getTime()).toString();
		}
		return "'" + text.replace("'", "''") + "'";
	}
}
