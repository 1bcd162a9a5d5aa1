/*
 * Integer-only math helpers for the physics and shape code. They cover angle wrapping, a fast
 * hypotenuse estimate, and box tests on int arrays laid out as left, top, right, bottom. They also
 * build point lists for rectangles, squares and circles, which are handed to Vector2 for
 * fixed-point conversion. A shared Random drives randomInRange. The two lookup tables are public
 * constants that no method in this class reads.
 */
package unnamed;

import java.util.Random;

public final class FixedMath {

	public static final short SIN_TABLE[] = {   0,    6,   13,   19,   25,   31,   38,   44,
		   50,   57,   63,   69,   75,   82,   88,   94,
		  100,  107,  113,  119,  125,  132,  138,  144,
		  150,  156,  163,  169,  175,  181,  187,  194,
		  200,  206,  212,  218,  224,  230,  237,  243,
		  249,  255,  261,  267,  273,  279,  285,  291,
		  297,  303,  309,  315,  321,  327,  333,  339,
		  345,  351,  357,  363,  369,  374,  380,  386,
		  392,  398,  403,  409,  415,  421,  426,  432,
		  438,  443,  449,  455,  460,  466,  472,  477,
		  483,  488,  494,  499,  505,  510,  516,  521,
		  526,  532,  537,  543,  548,  553,  558,  564,
		  569,  574,  579,  584,  590,  595,  600,  605,
		  610,  615,  620,  625,  630,  635,  640,  645,
		  650,  654,  659,  664,  669,  674,  678,  683,
		  688,  692,  697,  702,  706,  711,  715,  720,
		  724,  729,  733,  737,  742,  746,  750,  755,
		  759,  763,  767,  771,  775,  779,  784,  788,
		  792,  796,  799,  803,  807,  811,  815,  819,
		  822,  826,  830,  834,  837,  841,  844,  848,
		  851,  855,  858,  862,  865,  868,  872,  875,
		  878,  882,  885,  888,  891,  894,  897,  900,
		  903,  906,  909,  912,  915,  917,  920,  923,
		  926,  928,  931,  934,  936,  939,  941,  944,
		  946,  948,  951,  953,  955,  958,  960,  962,
		  964,  966,  968,  970,  972,  974,  976,  978,
		  980,  982,  983,  985,  987,  989,  990,  992,
		  993,  995,  996,  998,  999, 1000, 1002, 1003,
		 1004, 1006, 1007, 1008, 1009, 1010, 1011, 1012,
		 1013, 1014, 1015, 1016, 1016, 1017, 1018, 1018,
		 1019, 1020, 1020, 1021, 1021, 1022, 1022, 1022,
		 1023, 1023, 1023, 1024, 1024, 1024, 1024, 1024,
		 1024
	};
	public static final short ARC_TABLE[] = {   0,    4,    8,   12,   16,   20,   24,   28,
		   32,   36,   40,   44,   48,   52,   56,   60,
		   64,   68,   72,   76,   80,   84,   88,   92,
		   96,  100,  104,  108,  112,  116,  120,  124,
		  128,  132,  136,  140,  144,  148,  151,  155,
		  159,  163,  167,  171,  175,  179,  183,  187,
		  191,  194,  198,  202,  206,  210,  214,  218,
		  221,  225,  229,  233,  237,  240,  244,  248,
		  252,  256,  259,  263,  267,  271,  274,  278,
		  282,  286,  289,  293,  297,  300,  304,  308,
		  311,  315,  319,  322,  326,  329,  333,  337,
		  340,  344,  347,  351,  355,  358,  362,  365,
		  369,  372,  376,  379,  383,  386,  390,  393,
		  397,  400,  403,  407,  410,  414,  417,  420,
		  424,  427,  430,  434,  437,  440,  444,  447,
		  450,  454,  457,  460,  463,  467,  470,  473,
		  476,  480,  483,  486,  489,  492,  495,  499,
		  502,  505,  508,  511,  514,  517,  520,  523,
		  526,  529,  532,  535,  538,  541,  544,  547,
		  550,  553,  556,  559,  562,  565,  568,  571,
		  574,  577,  580,  582,  585,  588,  591,  594,
		  597,  599,  602,  605,  608,  610,  613,  616,
		  619,  621,  624,  627,  629,  632,  635,  637,
		  640,  643,  645,  648,  651,  653,  656,  658,
		  661,  663,  666,  669,  671,  674,  676,  679,
		  681,  684,  686,  688,  691,  693,  696,  698,
		  701,  703,  705,  708,  710,  713,  715,  717,
		  720,  722,  724,  727,  729,  731,  734,  736,
		  738,  740,  743,  745,  747,  749,  752,  754,
		  756,  758,  760,  762,  765,  767,  769,  771,
		  773,  775,  777,  780,  782,  784,  786,  788,
		  790,  792,  794,  796,  798,  800,  802,  804
	};
	
	/**
	 * One generator is shared by every randomInRange call.
	 */
	private static Random random = new Random();
	
	// brings an angle into the range [0, 6588397)
	public static int wrapAngle(int angle) {
		// Each loop adds or removes one full range per pass, so -100 becomes 6588297; angles many
		// ranges away take as many passes.
		while(angle < 0)
			angle += 6588397;
		while(angle >= 6588397)
			angle -= 6588397;
		return angle;
	}
	
	/**
	 * Takes both sides as absolute values, puts the larger in x, and returns about 0.961x plus
	 * 0.398y: with 3 and 4, x is 4 and y is 3, ax is 4, and the result is 4 + 1 = 5.
	 */
	public static int approxHypot(int x, int y) { // c = sqrt(a^2+b^2) only uses fixed ints.
		if(x < 0) x = -x;
		if(y < 0) y = -y;
		
		if(x == 0) return y;
		if(y == 0) return x;
		
		// Swaps the values with XOR so x holds the larger side, which the weighting below depends
		// on.
		if(x < y){int i = x^y;y ^= i;x = i^y;}
		final int ax = y + (y >> 1);
		return (x -
				(x >> 5) - 
				(x >> 7) + 
				(ax >> 2) + 
				(ax >> 6));
	}
	
	/**
	 * Converts each point in place; a null element throws.
	 */
	public static void toFixedAll(Vector2[] points) {
		for(int i = 0; i != points.length; ++i) {
			points[i].toFixed();
		}
	}
	
	/**
	 * All edges are inclusive, so a point on the border counts as inside.
	 */
	public static boolean containsPoint(int[] bounds, Vector2 point) {
		// left, top, right, bottom
		return point.x >= bounds[0]
		&& point.x <= bounds[2]
		&& point.y >= bounds[1]
		&& point.y <= bounds[3];
	}
	
	/**
	 * Boxes that only touch at an edge still count as intersecting.
	 */
	public static boolean intersects(int[] one, int[] two) {
		return one[2] >= two[0]
		&& one[0] <= two[2]
		&& one[3] >= two[1]
		&& one[1] <= two[3];
	}
	
	/**
	 * The closed form has five points, so a caller walking consecutive pairs gets all four edges.
	 */
	public static Vector2[] rectPoints(int width, int height, boolean closed) {
		// the rectangle starts at 0,0; the closed form repeats the first corner
		Vector2[] ret;
		if(closed) {
			ret = new Vector2[] {
				new Vector2(0, 0),
				new Vector2(width, 0),
				new Vector2(width, height),
				new Vector2(0, height),
				new Vector2(0, 0)
			};
		} else {
			ret = new Vector2[] {
			new Vector2(0, 0),
			new Vector2(width, 0),
			new Vector2(width, height),
			new Vector2(0, height)
			};
		}
		toFixedAll(ret);
		return ret;
		
	}
	
	/**
	 * True only when two lies wholly inside one; shared edges are allowed.
	 */
	public static boolean containsRect(int[] one, int[] two) {
		return two[0] >= one[0]
		&& two[1] >= one[1]
		&& two[2] <= one[2]
		&& two[3] <= one[3];
	}
	
	public static Vector2[] squarePoints(int size) {
		// always a 32 by 32 square
		Vector2[] ret =new Vector2[] {
				new Vector2(0, 0),
				new Vector2(32, 0),
				new Vector2(32, 32),
				new Vector2(0, 32)
			};
		// The corners are converted with toFixed before returning, as in rectPoints.
		toFixedAll(ret);
		return ret;
	}
	
	/**
	 * Spaces segCount points evenly across the angle wrap range, each with size scaled by 1024:
	 * segCount 4 gives angles 0, 1647099, 3294198 and 4941297. 6588397 * k fits an int only while
	 * k stays under 326, so segCount must be 326 or less; 0 gives an empty array.
	 */
	public static Vector2[] circlePoints(int size, int segCount) {
		Vector2[] ret = new Vector2[segCount];
		for(int k = 0; k < segCount; ++k) {
			ret[k] = new Vector2(6588397 * k / segCount, size << 10, false);
		}
		return ret;
	}
	
	/**
	 * The result lies between min and max inclusive; negatives are folded to positive first, in
	 * long so that Integer.MIN_VALUE folds too.
	 */
	public static int randomInRange(int min, int max) {
		// With min 3 and max 5 the remainder is taken mod 3, so results run from 3 to 5.
		int start = random.nextInt();
		return (int) ((start < 0 ? -(long) start : start) % (max + 1 - min)) + min;
	}
	
}
