package unnamed;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * A named store of records, each record a file in a directory of the app's own.
 * A record is the file "&lt;name&gt;&lt;id&gt;.dat"; the store's own file is "&lt;name&gt;.dat".
 */
public final class RecordStore {
	public String name;
	public File directory;

	public RecordStore(String name, File directory) {
		this.name = name;
		this.directory = directory;
	}

	/**
	 * Returns the whole content of a file; any failure, a missing file too, is an IOFailure.
	 */
	public static byte[] readFile(File file) throws IOFailure {
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				// The file is read whole into one array sized from its length.
				byte[] data = new byte[(int) file.length()];
				in.readFully(data);
				return data;
			} finally {
				// Closed whether or not the read succeeds.
				in.close();
			}
		} catch (IOException e) {
			throw new IOFailure(e.toString());
		}
	}

	/**
	 * Returns the id of a record from its file name: the digits between the store's name and ".dat".
	 */
	public static int recordId(RecordStore store, String name) {
		// Store "save" and file "save3.dat" give 3; anything but digits there throws
		// NumberFormatException.
		return Integer.parseInt(name.substring(store.name.length(), name.length() - ".dat".length()));
	}

	public static void deleteFile(File file) throws IOFailure {
		// A missing file also fails to delete, so it is an IOFailure too.
		if (!file.delete()) {
			throw new IOFailure("cannot delete " + file);
		}
	}
}
