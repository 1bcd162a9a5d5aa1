package unnamed;

import android.graphics.Matrix;

/**
 * Joins two nodes. The ratio (0 to 1024) selects a point between the first node (0)
 * and the second node (1024).
 */
public class Link {
	
	/**
	 * Fixed point out of 1024; the cast in the constructor keeps only the low 16 bits, so values
	 * outside the short range wrap.
	 */
	public short ratio;
	public Node first, second;
	/** The sticking constraint that this link holds for a body's grip, or null. */
	public Constraint attachment;
	
	public Link() {
	}
	
	public Link(Node first, Node second, int ratio) {
		this.first = first;
		this.second = second;
		this.ratio = (short)ratio;
	}
	
	// builds the mirror/rotation matrix for a sprite transform code
	public static Matrix orientationMatrix(int rot) {
		// Codes other than 1 to 7, including 0, fall through and return the identity matrix.
		Matrix ret = new Matrix();
		ret.reset();
		switch(rot) {
			case 1:
			ret.setScale(-1f, 1f);
			ret.postRotate(180f);
			break;
			case 2:
			ret.setScale(-1f, 1f);
			break;
			case 3:
			ret.setRotate(180f);
			break;
			case 4:
			ret.setScale(-1f, 1f);
			ret.postRotate(270f);
			break;
			case 5:
			ret.setRotate(90f);
			break;
			case 6:
			ret.setRotate(270f);
			break;
			case 7:
			ret.setScale(-1f, 1f);
			ret.postRotate(90f);
			break;
		}
		return ret;
	}
	
}
