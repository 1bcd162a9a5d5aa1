package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * <i>DataSource</i> that can be read through an input stream.
 */
public interface InputSource extends DataSource {

	/**
	 * Returns the input stream offering interface for reading this source.
	 *
	 * @return The <i>InputStream</i> offering the interface for reading this source.
	 *
	 * @exception IOException IO error occurred.
	 */
	InputStream openInputStream() throws IOException;
}
