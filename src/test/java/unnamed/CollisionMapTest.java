package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class CollisionMapTest {
	/**
	 * A cell is 1 << 15 units, so cell n runs from n * CELL to n * CELL + CELL - 1.
	 */
	static final int CELL = 1 << 15;

	static int[] rect(int x1, int y1, int x2, int y2) {
		// Corners are inclusive. rect(1, 1, 2, 2) spans 32768..98303 on both axes, which is cells
		// 1 and 2.
		return new int[] { x1 * CELL, y1 * CELL, x2 * CELL + CELL - 1, y2 * CELL + CELL - 1 };
	}

	static String hits(CollisionMap map, int o, int[] area) {
		// r[0] holds the count and r[1..r[0]] the identifiers, which these tests expect in rising
		// order.
		int[] r = map.collectHits(o, 1, area, false);
		StringBuilder s = new StringBuilder();
		for (int i = 1; i <= r[0]; i++) s.append(r[i]).append(' ');
		return s.toString().trim();
	}

	@Test
	public void rectanglesAreFoundWhereTheyLieAndFollowTheirMoves() {
		// 10 x 8 cells, room for 100 shapes: two words per cell
		CollisionMap map = new CollisionMap(10 * CELL, 8 * CELL, 100);
		map.setRectangle(3, rect(1, 1, 2, 2));
		map.setRectangle(63, rect(2, 2, 3, 3));
		map.setRectangle(70, rect(2, 1, 2, 1));
		assertEquals("3 63 70", hits(map, -1, rect(2, 1, 2, 2)));
		assertEquals("3", hits(map, -1, rect(0, 0, 1, 1)));
		assertEquals("", hits(map, -1, rect(6, 6, 9, 7)));
		// only identifiers above o: within its word, at bit 63, and in the next word
		assertEquals("63 70", hits(map, 3, rect(0, 0, 9, 7)));
		assertEquals("70", hits(map, 63, rect(0, 0, 9, 7)));
		assertEquals("", hits(map, 70, rect(0, 0, 9, 7)));
		// When 0 is passed where the other calls pass 1, nothing is counted even though the area
		// covers shapes.
		assertEquals(0, map.collectHits(-1, 0, rect(0, 0, 9, 7), false)[0]);
		// rectangles reaching past the grid are clamped to it
		map.setRectangle(5, new int[] { -CELL, 7 * CELL, 20 * CELL, 12 * CELL });
		assertEquals("5", hits(map, -1, rect(9, 7, 9, 7)));
		map.clearRectangle(5, new int[] { -CELL, 7 * CELL, 20 * CELL, 12 * CELL });
		// a move within the same cells changes nothing; a move to other cells carries the bits
		int[] a = rect(2, 1, 2, 1);
		// A shift of 100 units stays inside a cell 32768 wide.
		map.moveRectangle(70, a[0], a[1], a[2], a[3], a[0] + 100, a[1], a[2] + 100, a[3]);
		assertEquals("70", hits(map, 63, rect(2, 1, 2, 1)));
		map.moveRectangle(70, a[0], a[1], a[2], a[3], 8 * CELL, 6 * CELL, 9 * CELL, 7 * CELL);
		assertEquals("", hits(map, 63, rect(2, 1, 2, 1)));
		assertEquals("70", hits(map, -1, rect(9, 7, 9, 7)));
		map.clearRectangle(3, rect(1, 1, 2, 2));
		assertEquals("63", hits(map, -1, rect(2, 1, 2, 2)));
	}
}
