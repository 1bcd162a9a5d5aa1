/*
 * Tests a RecordStore over a directory whose record files are named with the store's name, an id
 * and ".dat". ResourceReader walks a given array of file names, yielding either each file's id or
 * its bytes. DataFileFilter removes the store's numbered files, and its predicate decides whether
 * a removed file is also listed. A missing file makes both readFile and deleteFile throw
 * IOFailure.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RecordStoreTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private void write(String name, byte[] data) throws IOException {
    FileOutputStream out = new FileOutputStream(new File(tmp.getRoot(), name));
    out.write(data);
    out.close();
  }

  @Test
  public void recordsAreWalkedBackWithIdsAndBytes() throws Exception {
    RecordStore store = new RecordStore("save", tmp.getRoot());
    write("save3.dat", new byte[] {1, 2});
    write("save12.dat", new byte[] {7});
    String[] names = tmp.getRoot().list();
    // A text sort puts save12.dat before save3.dat, and the reader follows the array order, so id
    // 12 comes before id 3.
    Arrays.sort(names); // save12.dat, save3.dat

    // The same name array is walked twice by separate readers: once for ids, once for bytes.
    ResourceReader ids = new ResourceReader(store, names);
    assertEquals(12, ids.nextInt());
    assertEquals(3, ids.nextInt());
    assertFalse(ids.hasNext());

    ResourceReader records = new ResourceReader(store, names);
    assertArrayEquals(new byte[] {7}, records.nextBytes());
    assertArrayEquals(new byte[] {1, 2}, records.nextBytes());
    assertFalse(records.hasNext());
  }

  @Test
  public void filterDeletesTheStoresOtherFilesAndKeepsItsOwn() throws Exception {
    RecordStore store = new RecordStore("save", tmp.getRoot());
    for (String name : new String[] {"save.dat", "save1.dat", "save2.dat", "other.dat"}) {
      write(name, new byte[] {0});
    }
    // With the predicate false, nothing is listed, yet save1.dat and save2.dat are deleted.
    assertEquals(0, tmp.getRoot().list(new DataFileFilter(store, () -> false)).length);
    String[] left = tmp.getRoot().list();
    Arrays.sort(left);
    // The unnumbered save.dat and another store's other.dat survive the filter.
    assertArrayEquals(new String[] {"other.dat", "save.dat"}, left);

    write("save5.dat", new byte[] {0});
    // With the predicate true, the numbered file is listed and still removed; save.dat and
    // other.dat are not listed.
    assertArrayEquals(new String[] {"save5.dat"},
        tmp.getRoot().list(new DataFileFilter(store, () -> true)));
    assertFalse(new File(tmp.getRoot(), "save5.dat").exists());
  }

  @Test
  public void missingFileFailsWithIOFailure() {
    File missing = new File(tmp.getRoot(), "save9.dat");
    try {
      RecordStore.readFile(missing);
      fail("readFile");
    } catch (IOFailure expected) {
    }
    try {
      RecordStore.deleteFile(missing);
      fail("deleteFile");
    } catch (IOFailure expected) {
    }
  }
}
