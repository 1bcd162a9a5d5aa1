/*
 * Interface that maps a name to the ValueSink that receives its values.
 */
package unnamed;

public interface NameResolver {
    ValueSink lookup(String name);
}
