/*
 * Declares an abstract Widget subtype that adds no members of its own.
 */
package unnamed;

public abstract class AbstractPanel extends Widget {
}
