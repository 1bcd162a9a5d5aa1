/*
 * StreamSource over a single local file named by a file URI. Each open call creates a new stream
 * that the caller must close. close here has nothing to release.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

public final class FileSource implements StreamSource {
  private File file;

  private FileSource(File file) {
    this.file = file;
  }

  public FileSource(String uri) {
    // URI.create and File(URI) throw IllegalArgumentException for a malformed URI, or one that is
    // not an absolute file URI.
    this(new File(URI.create(uri)));
  }

  @Override
  public final InputStream openInputStream() throws FileNotFoundException {
    return new FileInputStream(this.file);
  }

  @Override
  public final void close() {}

  /**
   * Output always truncates the file and never appends. FileOutputStream creates the file when
   * it is absent.
   */
  @Override
  public final OutputStream openOutputStream() throws IOException {
    return new FileOutputStream(this.file, false);
  }

  @Override
  public final boolean exists() {
    return this.file.exists();
  }

  @Override
  public final DataInputStream openDataInputStream() throws FileNotFoundException {
    // Wraps a fresh FileInputStream, so closing the DataInputStream also closes the file.
    return new DataInputStream(this.openInputStream());
  }
}
