package unnamed;

import java.io.DataInputStream;
import java.io.FileNotFoundException;

/**
 * A file that can be read and written through streams.
 *
 */
public interface StreamSource extends DataSource, InputSource, OutputSource {
	/**
	 * Reports whether the source can be read now.
	 */
	public abstract boolean exists();
	/**
	 * Opens the data as a DataInputStream; fails if the data cannot be found.
	 */
	public abstract DataInputStream openDataInputStream() throws FileNotFoundException;
}
