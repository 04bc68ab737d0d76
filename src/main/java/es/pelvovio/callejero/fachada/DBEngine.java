package es.pelvovio.callejero.fachada;

/**
 *  Motores de base de datos soportados
 */
public enum DBEngine {
						/**
						 * DBUtils.getConnection maps each constant to its own JNDI data source.
						 */
						PostgreSQL,
						Oracle
						}
