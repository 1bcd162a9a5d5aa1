/*
 * An IOFailure subtype, so IOFailure handlers also catch it.
 */
package unnamed;

public final class ResourceException extends IOFailure {
  public ResourceException() {}

  public ResourceException(String s) {
    super(s);
  }
}
