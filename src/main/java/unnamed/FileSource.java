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

  /**
   * uri must be an absolute file: URI, or File(URI) throws IllegalArgumentException.
   */
  public FileSource(String uri) {
    this(new File(URI.create(uri)));
  }

  @Override
  public final InputStream openInputStream() throws FileNotFoundException {
    return new FileInputStream(this.file);
  }

  @Override
  public final void close() {}

  /**
   * The condition is always true, so output always truncates the file and never appends.
   * FileOutputStream creates the file when it is absent.
   */
  @Override
  public final OutputStream openOutputStream() throws IOException {
    boolean append;
    if(0L == 0L) {
      append = false;
    } else {
      if(0L >= this.file.length()) {
        throw new IOException("offsets not supported");
      }

      append = true;
    }

    return new FileOutputStream(this.file, append);
  }

  /**
   * True only when the file exists.
   */
  @Override
  public final boolean isReady() {
    return this.file.exists();
  }

  @Override
  public final DataInputStream openStream2() throws FileNotFoundException {
    return new DataInputStream(this.openInputStream());
  }
}
