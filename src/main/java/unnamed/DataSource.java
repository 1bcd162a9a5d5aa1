package unnamed;

/**
 * Implementers refresh their state on a single no-argument call.
 */
public interface DataSource {
  void update();
}
