/*
 * A circular hitbox that follows a node's position; its pushes go to that node. Its box bounds are
 * cached in a reused array and rebuilt only while boundsDirty is set.
 */
package unnamed;

/**
 * A circular collision hitbox around a node.
 */
public final class Hitbox {
	
	public Hitbox(Node pt, int radius) { // circle hitboxes and pinpoint hitboxes
		this.particle = pt;
		this.radius = radius;
		this.index = 0;
		this.locked = false;
	}
	
	public final void push(Vector2 force) {
		this.particle.applyForce(force);
	}
	
	/**
	 * Returns the same array each call; whoever moves the particle must set boundsDirty, or stale
	 * bounds come back.
	 */
	public final int[] getBounds() {
		if(this.boundsDirty) {
			this.bounds[0] = this.particle.position.x - this.radius;
			this.bounds[1] = this.particle.position.y - this.radius;
			this.bounds[2] = this.particle.position.x + this.radius;
			this.bounds[3] = this.particle.position.y + this.radius;
			this.boundsDirty = false;
		}
		return this.bounds;
	}
	
	public int[] bounds;
	public boolean boundsDirty;
	public int slot;
	public Node particle;
	public int radius;
	public int index;
	public boolean locked;
	public int contactCount;
	public Hitbox parent;
	public Object userData;
	{
		this.bounds = new int[4];
		this.boundsDirty = true;
		this.contactCount = 0;
	}
}
