package unnamed;

/**
 * Decides whether a file that a filter has accepted is listed.
 */
public interface Callback {
	/**
	 * Returns true to list the accepted file.
	 */
	boolean allow();
}
