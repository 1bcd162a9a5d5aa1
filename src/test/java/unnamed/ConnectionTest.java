/*
 * Checks that CollisionMap.open picks a source type from the URL scheme: file URLs give a
 * FileSource, http URLs an HttpSource, and jar URLs a UrlSource. The helpers read and write cast a
 * source to InputSource or OutputSource and move UTF-8 text through its streams. In the HTTP test,
 * a local server echoes the request method and body. A source that is only read therefore shows
 * "GET ", and one written first shows "POST" followed by the written text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConnectionTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Reads byte by byte until read returns -1, then closes the stream before the source. A source
   * that does not implement InputSource fails here with a ClassCastException.
   */
  private static String read(DataSource source) throws IOException {
    InputStream in = ((InputSource) source).openInputStream();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int b; (b = in.read()) != -1; ) out.write(b);
    in.close();
    source.close();
    return out.toString("UTF-8");
  }

  /**
   * Returns the same source so a write can feed straight into read, as in read(write(open(url),
   * "up")).
   */
  private static DataSource write(DataSource source, String text) throws IOException {
    OutputStream out = ((OutputSource) source).openOutputStream();
    out.write(text.getBytes("UTF-8"));
    out.close();
    return source;
  }

  @Test
  public void fileUrlWritesThenReadsBack() throws Exception {
    String url = new File(tmp.getRoot(), "a.dat").toURI().toString();
    // The writing source is closed before the URL is opened again, so the second open is a
    // separate source that must find the saved bytes.
    write(CollisionMap.open(url), "saved").close();
    DataSource source = CollisionMap.open(url);
    assertTrue(source instanceof FileSource);
    assertEquals("saved", read(source));
  }

  @Test
  public void httpUrlReadsFromTheServerAndSendsWhatIsWritten() throws Exception {
    // Port 0 lets the system choose a free port; the real port is read back from getAddress() to
    // build the URL.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      exchange.getRequestBody().transferTo(body);
      // The reply is the method, a space, then the body, so an empty GET body gives "GET " with
      // its trailing space.
      byte[] reply = (exchange.getRequestMethod() + " " + body).getBytes("UTF-8");
      exchange.sendResponseHeaders(200, reply.length);
      exchange.getResponseBody().write(reply);
      exchange.close();
    });
    server.start();
    try {
      String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/level";
      DataSource source = CollisionMap.open(url);
      assertTrue(source instanceof HttpSource);
      assertEquals("GET ", read(source));
      // Writing "up" turns the request into a POST carrying that body, so reading afterwards gives
      // "POST up".
      assertEquals("POST up", read(write(CollisionMap.open(url), "up")));
      assertEquals("POST url", read(write(new UrlSource(url), "url")));
    } finally {
      // Stopping in finally frees the port even when an assertion fails.
      server.stop(0);
    }
  }

  @Test
  public void jarUrlReadsAnEntry() throws Exception {
    File jar = tmp.newFile("r.jar");
    JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
    out.putNextEntry(new JarEntry("level/1.txt"));
    out.write("entry".getBytes("UTF-8"));
    out.close();
    DataSource source = CollisionMap.open("jar:" + jar.toURI() + "!/level/1.txt");
    assertTrue(source instanceof UrlSource);
    assertEquals("entry", read(source));
  }

  /**
   * Expects FileNotFoundException when a file URL naming no file is opened and then read.
   */
  @Test(expected = FileNotFoundException.class)
  public void missingFileFailsWithFileNotFound() throws Exception {
    ((FileSource) CollisionMap.open(new File(tmp.getRoot(), "none.dat").toURI().toString()))
        .openInputStream();
  }
}
