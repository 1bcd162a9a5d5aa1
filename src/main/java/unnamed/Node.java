/*
 * Point mass for Verlet integration in fixed-point integers, where mass 1024 is unit mass.
 * applyForce accumulates forces in velocity, and integrate uses that sum for one step and then
 * clears it. Mass Integer.MAX_VALUE marks a pinned node: it gets no velocity or scratch vector and
 * ignores forces.
 */
package unnamed;

public final class Node {
  public int index;
  public int flags;
  public Vector2 position;
  private Vector2 scratch;
  public int mass;
  public Vector2 previous;
  public Vector2 velocity;

  public Node(Vector2 position, int mass) {
    this.position = position;
    this.mass = mass;
    // previous starts equal to position, so the first step moves the node only by force.
    this.previous = new Vector2(position);
    if(mass != Integer.MAX_VALUE) {
      this.velocity = new Vector2();
      this.scratch = new Vector2();
    }

  }

  /**
   * Verlet step: the new position is 2*position - previous plus the accumulated velocity scaled by
   * 1024/mass.
   */
  public final void integrate() {
    if(this.mass == Integer.MAX_VALUE) {
      // A pinned node keeps previous equal to position, so it carries no implied speed.
      this.previous.x = this.position.x;
      this.previous.y = this.position.y;
    } else {
      this.scratch.x = this.position.x;
      this.scratch.y = this.position.y;
      this.position.x <<= 1;
      this.position.y <<= 1;
      this.position.x -= this.previous.x;
      this.position.y -= this.previous.y;
      // With position 1000, previous 900, velocity 0 and mass 1024, the result is 2000 - 900 =
      // 1100. Masses 1024 and 2048 skip the long division.
      if(this.mass == 1024) {
        this.position.x += this.velocity.x;
        this.position.y += this.velocity.y;
      } else if(this.mass == 2048) {
        this.position.x += this.velocity.x >> 1;
        this.position.y += this.velocity.y >> 1;
      } else {
        this.position.x += (int)(((long)this.velocity.x << 10) / this.mass);
        this.position.y += (int)(((long)this.velocity.y << 10) / this.mass);
      }

      this.previous.x = this.scratch.x;
      this.previous.y = this.scratch.y;
      // Clearing here makes each applyForce count for one step only.
      this.velocity.y = 0;
      this.velocity.x = 0;
    }

  }

  /**
   * Scales the force by mass/1024, and integrate undoes this. With mass 512, a force of 100
   * adds 50 here and 50 * 1024 / 512 = 100 there. Odd values lose bits to truncation.
   */
  public final void applyForce(Vector2 force) {
    if(this.mass != Integer.MAX_VALUE) {
      if(this.mass == 1024) {
        this.velocity.x += force.x;
        this.velocity.y += force.y;
      } else if(this.mass == 2048) {
        this.velocity.x += force.x << 1;
        this.velocity.y += force.y << 1;
      } else {
        this.velocity.x += (int)((long)force.x * (long)this.mass >> 10);
        this.velocity.y += (int)((long)force.y * (long)this.mass >> 10);
      }
    }

  }
}
