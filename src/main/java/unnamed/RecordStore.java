package unnamed;

import java.io.File;

/**
 * A named store of records, each record a file in a directory of the app's own.
 */
public final class RecordStore {
	public String name;
	public File directory;

	public static byte[] readFile(File file) throws IOFailure {
		throw new IOFailure("TODO");
	}

	public static int readInt(RecordStore store, String name) {
		return 0;
	}

	public static void deleteFile(File file) throws IOFailure {
	}
}
