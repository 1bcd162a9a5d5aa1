/*
 * Holds one distance rule between a node and one of three targets: a second node, a fixed anchor
 * point, or a point along a link. Each relax call moves the positions toward the rest length, with
 * unit vectors and fractions scaled by 1024. A constructor fixes the rest length and limit; relax
 * is then called repeatedly. Once release sets node to null, neither relax nor unpin may follow. A
 * node whose mass is Integer.MAX_VALUE is never moved, so the other side takes the whole
 * correction.
 */
package unnamed;

public final class Constraint {

	public Node node, other;
	public Vector2 anchor;
	Link link;
	private Vector2 delta = new Vector2();
	private int strength;
	private int limit;
	private int restLength;
	public byte mode;
	
	public Constraint(Node node, Node other, int strength, int limit, int restLength) {
		this.node = node;
		this.other = other;
		this.link = null;
		this.strength = strength;
		this.limit = limit;
		this.restLength = restLength;
		// Passing -1 takes the current distance as the rest length, so the constraint starts
		// satisfied.
		if(this.restLength == -1)
			this.restLength = this.node.position.minus(other.position).length();
		// A limit below -1 becomes a multiple of the rest length, with 1024 as one: rest 2048 and
		// limit -1536 give 3072, while -1 means no limit.
		if(this.limit < -1)
			this.limit = (int)(((long)-this.restLength * (long)this.limit) >> 10);
		this.mode = 0; //CONSTRAINT_MODE_BOTH
	}
	
	public Constraint(Node node, Vector2 anchor, int strength, int limit, int restLength) {
		this.node = node;
		this.anchor = anchor;
		this.other = null;
		this.link = null;
		this.strength = strength;
		this.limit = limit;
		this.restLength = restLength;
		if(this.restLength == -1)
			this.restLength = this.node.position.minus(anchor).length();
		if(this.limit < -1)
			this.limit = (int)(((long)-this.restLength * (long)this.limit) >> 10);
		this.mode = 0; //CONSTRAINT_MODE_BOTH
	}
	
	public Constraint(Node node, Link link, int strength, int limit, int restLength) {
		this.node = node;
		this.anchor = null;
		this.other = null;
		this.link = link;
		// The link form always uses half strength, limit 10240 and rest length 0, so it pulls the
		// node onto the link point.
		this.strength = 512;
		this.limit = 10240;
		this.restLength = 0;
		if(this.restLength == -1)
			this.restLength = this.node.position.minus(anchor).length();
		if(this.limit < -1)
			this.limit = (int)(((long)-this.restLength * (long)this.limit) >> 10);
		this.mode = 0;
	}
	
	/**
	 * Marks flag 0x10 on each node that carries 0x20; relax treats 0x10 as a reason to stop.
	 */
	public final void release() {
		if((this.node.flags & 0x20) != 0)
			this.node.flags |= 0x10;
		if(this.other != null && (this.other.flags & 0x20) != 0)
			this.other.flags |= 0x10;
		this.node = null;
	}
	
	/**
	 * Returns true when a node has flag 0x10 or the distance crosses the limit, and false after a
	 * normal correction or when nothing applies.
	 */
	public final boolean relax(boolean checkLimit) {
		int dist;
		
		if((this.node.flags & 0x10) != 0 || (this.other != null && (this.other.flags & 0x10) != 0))
			return true;
		
		if(this.other == null) {
			if(this.anchor == null) {
				// the anchor is the point between the link's two nodes selected by its ratio
				int ani = 1024 - this.link.ratio;
				this.delta.x = this.node.position.x - (int)(((long)this.link.first.position.x * ani) >> 10) - (int)(((long)this.link.second.position.x * this.link.ratio) >> 10);
				this.delta.y = this.node.position.y - (int)(((long)this.link.first.position.y * ani) >> 10) - (int)(((long)this.link.second.position.y * this.link.ratio) >> 10);
			} else {
				this.delta.x = this.node.position.x - this.anchor.x;
				this.delta.y = this.node.position.y - this.anchor.y;
			}
		} else {
			this.delta.x = this.node.position.x - this.other.position.x;
			this.delta.y = this.node.position.y - this.other.position.y;
		}
		
		if((dist = this.delta.length()) == 0) // the two points coincide, so there is no direction to correct along.
			return false;
		
		// A limit above the rest length trips on stretching past it; a limit below it trips on
		// squeezing under it.
		if(checkLimit && this.limit != -1) {
			if((this.limit > this.restLength && dist > this.limit) ||
				(this.limit < this.restLength && dist < this.limit)) {
				return true;
			}
		}
		
		final int diff = dist - this.restLength;
		
		// Mode 1 corrects only when too long and mode 2 only when too short; mode 0 corrects both
		// ways.
		if(this.mode == 1 // CONSTRAINT_MODE_MAXIMUM
		&& diff < 0)
			return false;
		if(this.mode == 2 // CONSTRAINT_MODE_MINIMUM
		&& diff > 0)
			return false;
		
		
		int af;
		
		// Strength scales the correction out of 1024: strength 256 with diff 40 gives af 10, and
		// 1024 or more applies all of it.
		if(this.strength == 512)
			af = diff >> 1;
		else if(this.strength < 1024)
			af = (int)(((long)this.strength * (long)diff) >> 10);
		else
			af = diff;
		
		// Turns delta into a unit vector of length 1024; each component must stay under 2^21 in
		// size for the shift to fit an int.
		this.delta.x = (this.delta.x << 10) / dist;
		this.delta.y = (this.delta.y << 10) / dist;
		
		
		if(this.other != null
		&& this.other.mass != Integer.MAX_VALUE) {
			int bf;
			if(this.node.mass != Integer.MAX_VALUE) {
				if(this.node.mass == this.other.mass) {
					af >>= 1;
					bf = af;
				} else {
					// the node moves in proportion to the other node's mass
					bf = af - this.other.mass * af / (this.node.mass + this.other.mass);
					af = af - bf;
				}
				
				
			} else {
				bf = af; // not counting node's mass if its infinite.
			}
			
			other.position.x += this.delta.x * bf >> 10;
			other.position.y += bf * this.delta.y >> 10;
		} else {
			if(this.link != null
			&& this.link.first.mass != Integer.MAX_VALUE
			&& this.link.second.mass != Integer.MAX_VALUE) {
				int bf;
				if(this.node.mass != Integer.MAX_VALUE) {
					int approxmass = (this.link.first.mass + this.link.second.mass) >> 1;
					if(this.node.mass == approxmass) {
						af >>= 1;
						bf = af;
					} else {
						bf = af - af * approxmass / (approxmass + this.node.mass);
						af = af - bf;
					}
				} else {
					bf = af; // not counting node's mass if its infinite.
				}
				
				int dx = this.delta.x * bf >> 10;
				int dy = bf * this.delta.y >> 10;
				
				// The link's share is split by ratio: ratio 256 gives the first node three
				// quarters and the second one quarter.
				this.link.first.position.x += (1024 - this.link.ratio) * dx >> 10;
				this.link.first.position.y += (1024 - this.link.ratio) * dy >> 10;
				this.link.second.position.x += dx * this.link.ratio >> 10;
				this.link.second.position.y += dy * this.link.ratio >> 10;
			}
		}
		
		// do not move nodes with infinite mass.
		if(this.node.mass != Integer.MAX_VALUE) {
			this.node.position.x -= this.delta.x * af >> 10;
			this.node.position.y -= af * this.delta.y >> 10;
		}
		
		return false;
	}
	
	/**
	 * Clears flag bits 0x4 and 0x8 on the node, and on the other node if there is one.
	 */
	public final void unpin() {
		this.node.flags &= ~0xc;
		if(this.other != null) {
			this.other.flags &= ~0xc;
		} else if(this.anchor != null) {
			this.anchor.x = Integer.MAX_VALUE; // invalidates the anchor
		}
	}
	
}
