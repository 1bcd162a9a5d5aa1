/*
 * Cursor over a list of names in a RecordStore, returning each entry as bytes or as a record id; a
 * null list reads as empty.
 */
package unnamed;

import java.io.File;

public class ResourceReader {
  String[] names;
  int index;
  final RecordStore root;

  public ResourceReader(RecordStore root, String[] names) {
    this.root = root;
    this.names = names != null?names:new String[0];
  }

  public boolean hasNext() {
    return this.index < this.names.length;
  }

  public byte[] nextBytes() throws IOFailure {
    String name = this.names[this.index];
    // index advances before the read, so a failed read still skips that name; check hasNext first,
    // since reading past the end throws.
    ++this.index;
    return RecordStore.readFile(new File(this.root.directory, name));
  }

  public int nextInt() {
    String name = this.names[this.index];
    ++this.index;
    return RecordStore.recordId(this.root, name);
  }
}
