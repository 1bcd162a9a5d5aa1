/*
 * Checked failure for stream errors, with an optional message.
 */
package unnamed;

public final class StreamException extends IOFailure {
	public StreamException() {
		super();
	}
	public StreamException(String msg) {
		super(msg);
	}
}
