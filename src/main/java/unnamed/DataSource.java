package unnamed;

/**
 * A connection to data; close releases it.
 */
public interface DataSource {
  void close();
}
