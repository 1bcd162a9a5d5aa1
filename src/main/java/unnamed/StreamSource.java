package unnamed;

import java.io.DataInputStream;
import java.io.FileNotFoundException;

/**
 * This interface describes a readable source of data that can feed an InputStream
 *
 */
public interface StreamSource extends DataSource, StreamSource2, OutputSource {
	/**
	 * Reports whether the source can be read now.
	 */
	public abstract boolean isReady();
	/**
	 * Opens the data as a DataInputStream; fails if the data cannot be found.
	 */
	public abstract DataInputStream openStream2() throws FileNotFoundException;
}
