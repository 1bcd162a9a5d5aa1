package unnamed;

import java.util.Vector;

/**
 * Keeps the module bodies built while it is recording.
 */
public final class Recorder {
	public boolean recording;
	public final Vector bodies = new Vector();

	/**
	 * Adds the body without looking at recording.
	 */
	public void record(Body body) {
		bodies.addElement(body);
	}
}
