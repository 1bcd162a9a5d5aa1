package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A <i>DataSource</i> that reads and writes over HTTP. Without output the request is a GET;
 * what is written to the output stream is sent as a POST when the input stream is opened.
 */
public final class HttpSource implements InputSource, OutputSource {
	/**
	 * One connection per source, so its request is made once.
	 */
	private final HttpURLConnection connection;

	public HttpSource(String url) throws IOException {
		connection = (HttpURLConnection) new URL(url).openConnection();
	}

	@Override
	public final InputStream openInputStream() throws IOException {
		return connection.getInputStream();
	}

	@Override
	public final OutputStream openOutputStream() throws IOException {
		// HttpURLConnection needs setDoOutput before getOutputStream, and it makes the request a
		// POST.
		connection.setDoOutput(true);
		return connection.getOutputStream();
	}

	@Override
	public final void close() {
		connection.disconnect();
	}
}
