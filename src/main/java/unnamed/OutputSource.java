package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * <i>DataSource</i> that can be written through an output stream.
 */
public interface OutputSource extends DataSource {
	/**
	 * For HttpSource, opening this stream makes the request a POST.
	 */
	OutputStream openOutputStream() throws IOException;
}
