package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Byte <i>InputSource</i> and <i>OutputSource</i>
 * opened on a URL path.
 */
public final class UrlSource implements DataSource, InputSource, OutputSource {

	/**
	 * Not supported; always throws.
	 */
	public UrlSource() {
		 throw new RuntimeException("Not implemented");
	}

	/**
	 * Constructs a <i>UrlSource</i> for the specified URL string.
	 *
	 * @param   url The URL to open.
	 *
	 * @exception IOException IO error occurred.
	 */
	public UrlSource(final String url) throws IOException {
		this(new URL(url));
	}

	/**
	 * Constructs a <i>UrlSource</i> object associated to a specified URL as a parameter.
	 *
	 * @param   url The URL to open.
	 *
	 * @exception IOException IO error occurred.
	 */
	private UrlSource(final URL url) throws IOException {
		connection = url.openConnection();
	}

	/**
	 * Returns input stream for reading this connection
	 *
	 * @return the input stream for reading from this connection.
	 *
	 * @exception IOException Operation not completed.
	 */
	@Override
	public final InputStream openInputStream() throws IOException {
		return connection.getInputStream();
	}

	/**
	 * Releases the connection.
	 */
	@Override
	public final void close() {
		// Only drops the reference; nothing on the connection is called.
		connection = null;
	}

	/**
	 * Returns the output stream offering interface for writing
	 * in this <i>StreamSource</i> source.
	 *
	 * @return The stream used to write to this source.
	 *
	 * @exception IOException IO error occurred.
	 */
	@Override
	public final OutputStream openOutputStream() throws IOException {
		connection.setDoOutput(true);
		return connection.getOutputStream();
	}

	/**
	 * Connection to the URL.
	 */
	private URLConnection connection;
}
