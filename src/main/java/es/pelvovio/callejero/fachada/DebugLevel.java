/*
 * Three instances compared by identity serve as debug levels; the private constructor stops
 * outside code making more.
 */
package es.pelvovio.callejero.fachada;

public class DebugLevel {

	private DebugLevel() {}
	public static DebugLevel OFF = new DebugLevel();
	public static DebugLevel ON = new DebugLevel();
	public static DebugLevel VERBOSE = new DebugLevel();
}
