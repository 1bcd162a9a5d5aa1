package unnamed;

/**
 * Checked failure of a store or a connection, with or without a message.
 */
public class IOFailure extends Exception {
	public IOFailure() {
		super();
	}
	/**
	 * RecordStore passes the wrapped IOException's text or the undeletable file.
	 */
	public IOFailure(String msg) {
		super(msg);
	}
}
