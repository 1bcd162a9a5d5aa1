/*
 * Checked exception with no message; callers must catch or declare it.
 */
package unnamed;

public final class LoadException extends Exception {}
