/*
 * Platform state between startPos and endPos, tracked by phase: 0 to period is the outward leg,
 * and beyond period is the return. The constructor picks a rectangle by type and computes period
 * from distance and speed. It also adds the shape to the game's output when that output exists and
 * is enabled. setDirection starts motion and flips phase between legs, and getState reports the
 * leg.
 */
package unnamed;

public final class Oscillator {
  public byte type;
  public Edge path;
  public byte direction;
  public int phase;
  public Vector2 startPos;
  public Vector2 endPos;
  public int period;
  public boolean running;
  GameState game;

  public Oscillator(GameState game, byte type, Vector2 start, Vector2 end, int speed) {
    this.game = game;
    this.type = type;
    Vector2[] points = null;
    switch(this.type) {
    case 0:
      points = FixedMath.rectPoints(96, 32, true);
      break;
    case 1: {
      points = FixedMath.rectPoints(32, 96, true);
      Vector2 offset = (new Vector2(0, 64)).toFixed();
      // Types 1 and 3 subtract a fixed-point (0, 64) or (0, 256) from both ends before they are
      // stored.
      start.subtract(offset);
      end.subtract(offset);
      break;
    }
    case 2:
      points = FixedMath.rectPoints(64, 32, true);
      break;
    case 3: {
      points = FixedMath.rectPoints(32, 288, true);
      Vector2 offset = (new Vector2(0, 256)).toFixed();
      start.subtract(offset);
      end.subtract(offset);
      break;
    }
    default:
      break;
    }

    // rectPoints must return at least five points for these adjustments.
    points[0].x -= 512;
    points[0].y -= 512;
    points[1].y -= 512;
    points[3].x -= 512;
    points[4].x -= 512;
    points[4].y -= 512;
    this.startPos = new Vector2(start);
    this.path = new Edge(this.game.output, points, start);
    this.endPos = new Vector2(end);
    // A distance of 100000 at speed 2 gives 100000 / 1000 = 100; a speed of 0 would divide by
    // zero.
    this.period = end.minus(start).length() / (speed * 500);
    this.phase = 0;
    this.running = false;
    if(this.game.output != null && this.game.output.enabled) {
      this.game.output.addEdge(this.path);
    }

  }

  public final void stop() {
    this.running = false;
  }

  public final void setDirection(byte direction, int step) {
    this.direction = direction;
    this.running = true;
    // With direction 1, asking to move toward an endpoint already reached leaves the platform
    // stopped.
    if(this.direction == 1 && (step > 0 && this.phase == this.period || step < 0 && this.phase == 0)) {
      this.running = false;
    }

    if(step < 0 && this.phase < this.period) {
      // Mirroring to 2 * period - phase switches legs at the same spot. With period 100, phase 30
      // and step -1 give 170; phase 170 and step 1 give 30.
      this.phase = this.period + this.period - this.phase;
    } else if(step > 0 && this.phase >= this.period) {
      this.phase = this.period + this.period - this.phase;
    }

  }

  /**
   * 0 at the start, 2 at the end, 1 going out, 3 coming back. Running forces 1 or 3 even at an
   * endpoint.
   */
  public final byte getState() {
    byte result;
    if(this.running) {
      if(this.phase < this.period) {
        result = 1;
      } else {
        result = 3;
      }
    } else if(this.phase == 0) {
      result = 0;
    } else if(this.phase == this.period) {
      result = 2;
    } else if(this.phase < this.period) {
      result = 1;
    } else {
      result = 3;
    }

    return result;
  }
}
