package unnamed;

/**
 * Vector of two <i>Integer</i> coordinates.
 */
public final class Vector2 {

	/**
	 * Builds a pair of null raw coordinates.
	 */
	public Vector2() {
		this(0, 0);
	}

	public Vector2(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Builds a vector of the given length pointing at the given angle.
	 *
	 * @param angle Angle.
	 * @param length Length (raw).
	 */
	public Vector2(int angle, long length, boolean zero) {
		// 3294198 is PI, as the comments below note, so 6588397 is a full turn. The angle is
		// folded into the first quadrant, and the signs are restored afterwards.
		angle = FixedMath.wrapAngle(angle);
		boolean negateY;
		if (angle > 3294198) { // angle > PI
			angle = 6588397 - angle;
			negateY = true;
		} else {
			negateY = false;
		}
		boolean negateX;
		if (angle > 1647099) { // angle > PI/2
			angle = 3294198 - angle;
			negateX = true;
		} else {
			negateX = false;
		}
		// Maps 0..PI/2 onto the table indices. The cosine is read from the mirrored index.
		int index = angle * (FixedMath.SIN_TABLE.length - 1) / 1647099;

		x = FixedMath.SIN_TABLE[FixedMath.SIN_TABLE.length - 1 - index];
		y = FixedMath.SIN_TABLE[index];

		if (negateX) {
			x = -x;
		}
		if (negateY) {
			y = -y;
		}

		// Table values are scaled by 1024, so a length L gives components of about L times cos and
		// sin. The long math keeps the product from overflowing.
		x = (int) ((length * x) >> 10);
		y = (int) ((length * y) >> 10);
	}

	/**
	 * Builds a copy of the specified <i>Vector2</i>.
	 *
	 * @param coefficients Coordinates to copy.
	 */
	public Vector2(Vector2 coefficients) {
		this(coefficients.x, coefficients.y);
	}

	/**
	 * Returns this <i>Vector2</i> with reverse orientation.
	 *
	 * @return The vector result of the inversion.
	 */
	public final Vector2 negate() {
		return new Vector2(-x, -y);
	}

	/**
	 * Increases the X coordinate by the value specified, the Y coordinate by the specified value.
	 *
	 * @param vector Value to add to the existing raw coordinates.
	 */
	public final void add(Vector2 vector) {
		x += vector.x;
		y += vector.y;
	}

	/**
	 * Multiplies both raw coordinates by a fixed-point value.
	 *
	 * @param value Fixed-point factor.
	 */
	public final void scale(int value) {
		x = (int) (((long) x * value) >> 10);
		y = (int) (((long) y * value) >> 10);
	}

	/**
	 * Increases the raw coordinate X by a specified value and the Y coordinate by the specified value.
	 *
	 * @param dx Value to add to the X coordinate existing.
	 * @param dy Value to add to the Y coordinate existing.
	 */
	public final void translate(int dx, int dy) {
		x += dx;
		y += dy;
	}

	/**
	 * Returns the angle of this <i>Vector2</i> (fixed-point, in the range 0 - 2*PI).
	 */
	public final int angle() {
		if (isZero()) {
			return 0;
		}

		// Works on absolute values. Swapping so that x >= y keeps the table index within
		// 0..length-1, and x is nonzero there.
		int x;
		int y;

		x = this.x < 0 ? -this.x : this.x;
		y = this.y < 0 ? -this.y : this.y;

		boolean swapped;
		if (x < y) {
			swapped = true;
			int t = x;
			x = y;
			y = t;
		} else {
			swapped = false;
		}

		int i = y * (FixedMath.ARC_TABLE.length - 1) / x;
		int res = (FixedMath.ARC_TABLE[i] << 10);
		if (swapped) {
			// For a swapped octant the result is PI/2 minus the angle.
			res = (1647099 - res);
		}

		if (this.x < 0 && this.y < 0) {
			res += (3294198);
		} else {
			if (this.x < 0) {
				res = (3294198 - res);
			} else {
				if (this.y < 0) {
					res = (6588397 - res);
				}
			}
		}

		return res;
	}

	/**
	 * Divides both coordinates by a whole value.
	 *
	 * @param i Integer value to divide by the <i>Vector2</i>.
	 */
	public final void divide(int i) {
		// Throws ArithmeticException when i is 0.
		x /= i;
		y /= i;
	}

	/**
	 * Resets the X coordinate to the specified value and the Y coordinate.
	 *
	 * @param x New raw value of the X coordinate.
	 * @param y New raw value of the Y coordinate.
	 */
	public final void setXY(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Decreases the X coordinate of the specified value, the Y coordinate of the specified value.
	 *
	 * @param a Value to subtract from existing raw coordinates.
	 */
	public final void subtract(Vector2 a) {
		x -= a.x;
		y -= a.y;
	}

	/**
	 * Converts this <i>Vector2</i> into a fixed-point vector.
	 */
	public final Vector2 toFixed() {
		x <<= 10;
		y <<= 10;
		return this;
	}

	/**
	 * Returns this <i>Vector2</i> after an addition between the <i>Vector2</i>.
	 *
	 * @param t <i>Vector2</i> to add this <i>Vector2</i>.
	 */
	public final Vector2 plus(Vector2 t) {
		return new Vector2(x + t.x, y + t.y);
	}

	/**
	 * Makes this <i>Vector2</i> real and divide both coordinates by a real value.
	 *
	 * @param n Fixed-point divisor.
	 */
	public final void divFixed(int n) {
		// Throws ArithmeticException when n is 0.
		x = (int) (((long) x << 10) / n);
		y = (int) (((long) y << 10) / n);
	}

	/**
	 * Makes this <i>Vector2</i> after a subtraction between the <i>Vector2</i>.
	 *
	 * @param t Subtrahend <i>Vector2</i>.
	 */
	public final Vector2 minus(Vector2 t) {
		return new Vector2(x - t.x, y - t.y);
	}

	/**
	 * Returns whether this <i>Vector2</i> is a null vector.
	 *
	 * @return <i>true</i> if this vector has null coordinates.
	 */
	public final boolean isZero() {
		return x == 0 && y == 0;
	}

	/**
	 * Normalization to a vector value distance calculated.
	 *
	 * @return Distance <i>Vector2</i> previous normalization.
	 */
	public final int normalize() {
		// Returns the length from before normalising. A zero vector divides by zero.
		int d = length();
		if (d != 1024) {
			x = (int) (((long) x << 10) / d);
			y = (int) (((long) y << 10) / d);
		}
		return d;
	}

	public final int cross(Vector2 t) {
		// Uses int arithmetic, so large coordinates overflow.
		return (x * t.y - y * t.x);
	}

	/**
	 * Makes this <i>Vector2</i> a unit <i>Vector2</i>.
	 */
	public final void snapToUnit() {
		if (x == 0) {
			y = (y < 0 ? -1024 : 1024);
		} else if (y == 0) {
			x = (x < 0 ? -1024 : 1024);
		} else if (x == y) {
			// 724 is about 1024 divided by the square root of 2, the exact unit diagonal. It
			// avoids the approximate length for these cases.
			if (x < 0)
				x = y = -724;
			else
				x = y = 724;
		} else if (x == -y) {
			if (x < 0) {
				x = -724;
				y = 724;
			} else {
				x = 724;
				y = -724;
			}
		} else {
			normalize();
		}
	}

	/**
	 * Makes this <i>Vector2</i> with coordinates specified by a begin <i>Vector2</i>.
	 *
	 * @param t Vector to copy.
	 */
	public final void copyFrom(Vector2 t) {
		x = t.x;
		y = t.y;
	}

	public final int length() {
		return FixedMath.approxHypot(x, y);
	}
	
	/**
	 * @return The squared length of the vector, in fixed-point.
	 */
	public final int lengthSq10() {
		// The sum of squares is shifted down by 10 so the result stays in fixed-point scale.
		return (int) (((long) x * (long) x + (long) y * (long) y) >> 10);
	}

	/**
	 * @return The length of the vector squared.
	 */
	 public final long lengthSquared() {
		return (long) x * (long) x + (long) y * (long) y;
	}

	/**
	 * Null Vector2.
	 */
	public static final Vector2 ZERO = new Vector2(0, 0);

	/**
	 * X coordinate.
	 */
	public int x;

	/**
	 * Y coordinate.
	 */
	public int y;
}
