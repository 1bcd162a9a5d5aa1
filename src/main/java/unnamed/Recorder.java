package unnamed;

/**
 * Records module bodies while recording.
 */
public final class Recorder {
	public boolean recording;
	public void record(Body body) {}
}
