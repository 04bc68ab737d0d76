package es.pelvovio.callejero.fachada;

import java.sql.SQLException;

/**
 * Turns a value bound to a statement into the SQL text that stands for it.
 */
public interface SqlFormatter {

	public String format(Object o) throws SQLException;
}
