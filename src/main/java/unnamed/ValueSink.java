/*
 * Callback interface that receives a single int value through apply.
 */
package unnamed;

public interface ValueSink {
	void apply(int value);
}
