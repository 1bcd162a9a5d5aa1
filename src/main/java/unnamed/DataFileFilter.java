package unnamed;

import java.io.File;

/**
 * Filter that deletes the files it accepts for a <i>RecordStore</i>,
 * never accepting the store's own data file.
 */
final class DataFileFilter extends FilterBase {

	/**
	 * Constructs a new filter for the <i>RecordStore</i> passed.
	 *
	 * @param r   <i>RecordStore</i> of reference.
	 * @param cb Callback interface to call.
	 */
	 public DataFileFilter(RecordStore r, Callback cb) {
		// The base filter is set up from the store name.
		super(r.name);
		store = r;
		callback = cb;
	}

	/**
	 * Accepts a file if it is not the store's data file and the base filter
	 * accepts it; an accepted file is deleted, and the callback, if any,
	 * decides the result.
	 *
	 * @param  d Directory of the file.
	 * @param  s File name.
	 * @return  <i>true</i> if and only if the file name should be included in the file list;
	 * 		<i>false</i> otherwise.
	 */
	@Override
	public final boolean accept(File d, String s) {

		boolean value;

		// the store's own data file is never accepted
		if (!s.equals(store.name + ".dat")) {
			value = super.accept(d, s);
			if (value) {
				try {
					// Deletion happens before the callback is asked, so a rejected file is already
					// gone. A deletion failure is rethrown as unchecked.
					RecordStore.deleteFile(new File(d, s));
					value = callback != null ? callback.allow() : true;
				} catch (IOFailure e) {
					throw new RuntimeException(e);
				}
			}
		} else {
			value = false;
		}

		return value;
	}

	/**
	 * <i>RecordStore</i> whose files are filtered.
	 */
	private RecordStore store;

	/**
	 * <i>Callback</i> deciding the result for a deleted file.
	 */
	private Callback callback;
}
