package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A <i>DataSource</i> that reads and writes over HTTP.
 */
public final class HttpSource implements StreamSource2, OutputSource {
	public HttpSource(String url) throws IOException {
	}

	@Override
	public final InputStream openInputStream() throws IOException {
		return null;
	}

	@Override
	public final OutputStream openOutputStream() throws IOException {
		return null;
	}

	@Override
	public final void close() {
	}
}
