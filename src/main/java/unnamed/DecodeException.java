/*
 * Checked failure raised when data can't be decoded, with an optional message.
 */
package unnamed;

public final class DecodeException extends IOFailure {
	public DecodeException() {
		super();
	}
	public DecodeException(String msg) {
		super(msg);
	}
}
