/*
 * Unchecked, so media methods can throw it without declaring it.
 */
package unnamed;

public final class MediaException extends RuntimeException {
  public MediaException() {}

  public MediaException(String s) {
    super(s);
  }
}
