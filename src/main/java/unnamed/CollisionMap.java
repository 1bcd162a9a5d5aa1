package unnamed;

import java.io.IOException;

/**
 * Map data structure is optimized for checking fast collision between
 * many shapes whose bounding rectangles are aligned with the axes.
 *
 * It implements a grid of cells, each holding a bitfield of shape identifiers,
 * one set of bitfields per row and one per column.
 */
public class CollisionMap {

    /**
     * Builds a new map of constrained collisions.
     */
    public CollisionMap() {
    }

    /**
     * Returns a data source for the given URL, chosen by its scheme.
     *
     * @param  url The URL to open.
     * @return <i>DataSource</i> object associated with the URL.
     * @throws java.io.IOException IO error occurred.
     */
    public static DataSource open(final String url) throws IOException {
        // Chooses the source by scheme: "file:" opens a FileSource, "http:" an HttpSource, and
        // anything else a UrlSource.
        return url.startsWith("file:")
            ? new FileSource(url)
            : url.startsWith("http:")
            ? new HttpSource(url)
            : new UrlSource(url);
    }

    /**
     * Creates an orthogonal collision map that can manage
     * a limited number of shapes within a specified area.
     *
     * @param  x      Horizontal extension fixed-point for the side of the grid.
     * @param  y      Extension vertical fixed-point for the side of the grid.
     * @param  shapes Maximum number of shapes concurrently manageable.
     */
    public CollisionMap(final int x, final int y, final int shapes) {

        // grid sides in cells of 32768 fixed-point units, rounded up
        cellsX = x >> 15;
        // Each cell is 32768 fixed-point units. For example, x = 100000 gives 3 whole cells plus a
        // remainder, so 4 cells.
        cellsY = y >> 15;

        if (x % 32768 != 0) {
            cellsX++;
        }
        if (y % 32768 != 0) {
            cellsY++;
        }

        /*
         * Defines the capacity calculated on the number of shapes,
         * as a multiple of 64 bits.
         */
        stride = (shapes >> 6) + 1;
        // One long word per 64 shapes, always at least one. For example, 64 shapes give stride 2
        // and capacity 128.
        capacity = stride << 6;
        horizBits = new long[cellsX * stride];
        vertBits = new long[cellsY * stride];

        /*
         * Create return buffers for collectHits; the second one
         * is selected by its flag.
         */
        buffer = new int[capacity + 1];
        // Slot 0 holds the count, hence capacity + 1. Two buffers let two results be alive at
        // once.
        altBuffer = new int[capacity + 1];
    }

    /**
     * Marks a rectangle, arranged along the axes of the grid,
     * given by its corner cells.
     */
    private void setRect(int o, int x1, int y1, int x2, int y2) {


        // The rectangle is clamped to the grid. A rectangle entirely outside marks nothing.
        if (x1 < 0) {
            x1 = 0;
        }

        if (y1 < 0) {
            y1 = 0;
        }

        if (x2 >= cellsX) {
            x2 = cellsX - 1;
        }

        if (y2 >= cellsY) {
            y2 = cellsY - 1;
        }

        /*
         * Filling is done both by row and by column.
         * The shape's bit lives in word o / 64 of each cell's bitfield.
         */
        int hc = stride * x1;
        int vc = stride * y1;

        // Shape o lives in bit o % 64 of word o / 64. For example, o = 70 is word 1, bit 6.
        int idx = o >> 6;

        /*
         * Calculate the mask for the column position of the shape.
         */
        long mask = 1L << (o - (idx << 6));

        // Columns and rows are marked on their own axes. A shape is a candidate wherever its
        // column band and its row band both hold it.
        for (int i = x1; i <= x2; i++) {

            /*
             * Mark the bit in bitfield that corresponds to the horizontal field to the row of the view.
             */
            horizBits[hc + idx] |= mask;

            hc += stride;
        }

        for (int i = y1; i <= y2; i++) {

            /*
             * Mark the bit in bitfield that corresponds to the field vertical the column of the view.
             */
            vertBits[vc + idx] |= mask;

            vc += stride;
        }
    }

    /**
     * Removes a rectangle on the nodes of the grid.
     * It is mainly used in the move operation.
     *
     * Parameters initial and final form a rectangle arranged axially
     * to the grid with an origin the upper-left and lower corner opposite.
     */
    private void clearRect(int o, int x1, int y1, int x2, int y2) {

        // Uses the same clamping as setRect, so a clear made with the same rectangle removes
        // exactly what setRect set.
        if (x1 < 0) {
            x1 = 0;
        }

        if (y1 < 0) {
            y1 = 0;
        }

        if (x2 >= cellsX) {
            x2 = cellsX - 1;
        }

        if (y2 >= cellsY) {
            y2 = cellsY - 1;
        }


        /*
         * Clearing is done both by row and by column.
         */
        int hc = stride * x1;
        int vc = stride * y1;

        int idx = o >> 6;

        /*
         * Position of the shape's bit inside its long.
         */
        o -= idx << 6;

        /*
         * Mask that turns off the shape's bit.
         */
        long mask = ~(1L << o);

        for (int i = x1; i <= x2; i++) {

            /*
             * Clears the shape's bit in the horizontal cells.
             */
            horizBits[hc + idx] &= mask;

            /*
             * Get access to the next bit in the bitfield using the offset for grid.
             */
            hc += stride;
        }

        for (int i = y1; i <= y2; i++) {

            /*
             * Clears the shape's bit in the vertical cells.
             */
            vertBits[vc + idx] &= mask;

            /*
             * We access the next bit to bitfield column grid using the offset.
             */
            vc += stride;
        }
    }

    /**
     * Moves a shape from its old rectangle to its new one (fixed-point
     * coordinates); the grid is only updated when the covered cells change.
     */
    public final void moveRectangle(int o, int oax, int oay, int obx, int oby, int nax, int nay, int nbx, int nby) {

        // Converts fixed-point coordinates to cell indices before comparing, so movement within a
        // cell costs nothing.
        oax >>= 15;
        oay >>= 15;
        obx >>= 15;
        oby >>= 15;

        nax >>= 15;
        nay >>= 15;
        nbx >>= 15;
        nby >>= 15;

        /*
         * The shape moves only if changes even a row or a column.
         */
        if (oax != nax || oay != nay || obx != nbx || oby != nby) {

            /*
             * It removes the shape from the previous position.
             */
            clearRect(o, oax, oay, obx, oby);

            /*
             * Mark the position occupied by the shape.
             */
            setRect(o, nax, nay, nbx, nby);
        }
    }

    /**
     * Marks a shape's rectangle (fixed-point x1, y1, x2, y2) on the grid.
     */
    public final void setRectangle(int o, final int[] a) {
        // Expects the array to hold at least four values: x1, y1, x2, y2.
        setRect(o, a[0] >> 15, a[1] >> 15, a[2] >> 15, a[3] >> 15);
    }

    /**
     * Collects the shapes whose rectangles share cells with a rectangle.
     *
     * The returned array has as the first element the
     * number of identifiers found, followed by the identifiers.
     * They are gathered by doing a logical AND of the bit fields.
     *
     * @param o      Only identifiers greater than this are collected; -1 collects all.
     * @param active If zero, nothing is collected.
     * @param a      Rectangle (fixed-point x1, y1, x2, y2).
     * @param useAlt Whether to use the alternate buffer.
     *
     * @return The buffer holding the count and the identifiers.
     */
    public final int[] collectHits(final int o, final int active, final int[] a, final boolean useAlt) {

        // The returned array is reused. The next call using the same buffer overwrites it.
        int[] result = buffer;

        /*
         * If necessary, uses the alternate buffer to return the values.
         */
        if (useAlt) {
            result = altBuffer;
        }

        /*
         * void Map and no collection.
         */
        if (active == 0 || stride == 0) {
            // Both an inactive query and a map with no words yield count 0.
            result[0] = 0;
        } else {

            int x1 = a[0] >> 15;
            int y1 = a[1] >> 15;

            int x2 = a[2] >> 15;
            int y2 = a[3] >> 15;

            /*
             * Limit to the boundary of the grid.
             */
            int hc1 = (x1 < 0 ? 0 : x1) * stride;
            int vc1 = (y1 < 0 ? 0 : y1) * stride;

            int hc2 = (x2 >= cellsX ? cellsX - 1 : x2) * stride;
            int vc2 = (y2 >= cellsY ? cellsY - 1 : y2) * stride;

            int n = 0;

            // Skips whole words below the word of o. The mask drops bits up to and including o
            // within that word.
            int ox = (o == -1 ? 0 : o >> 6);
            int ob = (o == -1 ? 0 : o - (ox << 6));

            /*
             * Mask of the bits up to and including o within its word;
             * those identifiers are skipped. No mask when o is -1.
             */
            long mask;
            if (o == -1) {
                mask = 0L;
            } else if (ob == 63) {
                // For bit 63 the shift would wrap around, so the whole word is masked instead.
                mask = -1L;
            } else {
                mask = (1L << (ob + 1)) - 1L;
            }

            /*
             * Lookup by bitfield order, starting at the word of o.
             */
            for (int i = ox; i != stride; i++) {

                /*
                 * Collection of horizontal field information.
                 */
                long hField = 0L;

                // ORs every column in range, then every row. A shape is reported when it covers
                // any of the columns and any of the rows.
                for (int k = hc1; k <= hc2; k += stride) {
                    hField |= horizBits[k + i];
                }

                /*
                 * Collection of vertical information field.
                 */
                long vField = 0L;

                for (int k = vc1; k <= vc2; k += stride) {
                    vField |= vertBits[k + i];
                }

                /*
                 * Identifies the positions occupied in both fields
                 * and extracts that occurrence identifier.
                 */
                for (long field = hField & vField; field != 0L; field ^= field & -field) {
                    long flags = field & -field;

                    /*
                     * Skip identifiers not greater than o.
                     */
                    if ((flags & mask) != 0L && i == ox) {
                        continue;
                    }

                    // index of the lowest set bit
                    int j = 0;

                    // Binary search for the index of the single set bit. For example, bit 40 gives
                    // j = 32 + 8.
                    if ((0xFFFFFFFFL & flags) == 0L) {
                        j += 32;
                    }
                    if ((0xFFFFL << j & flags) == 0L) {
                        j += 16;
                    }
                    if ((0xFFL << j & flags) == 0L) {
                        j += 8;
                    }
                    if ((0xFL << j & flags) == 0L) {
                        j += 4;
                    }
                    if ((0x3L << j & flags) == 0L) {
                        j += 2;
                    }
                    if ((0x1L << j & flags) == 0L) {
                        j += 1;
                    }

                    // Rebuilds the shape id from the word index and the bit position.
                    result[++n] = j + (i << 6);
                }
            }

            result[0] = n;
        }

        return result;
    }

    /**
     * Removes a rectangle on the nodes of the grid.
     * It is mainly used in the move operation.
     *
     * Parameters initial and final form a rectangle arranged axially
     * to the grid with an origin the upper-left and lower corner opposite.
     *
     * @param o  Shape identifier.
     * @param a Rectangle (fixed-point x1, y1, x2, y2).
     */
    public final void clearRectangle(int o, int[] a) {
        clearRect(o, a[0] >> 15, a[1] >> 15, a[2] >> 15, a[3] >> 15);
    }

    /**
     * Height of the map matrix cells.
     */
    private int cellsY;

    /**
     * Width of the map matrix cells.
     */
    private int cellsX;

    /**
     * Number of manageable shapes.
     */
    private int capacity;

    /**
     * Bitfields per row and per column of the grid.
     */
    private long[] vertBits;

    private long[] horizBits;

    /**
     * Number of longs raw for bitfield.
     */
    private int stride;

    /**
     * Housing buffers response.
     */
    private int[] buffer;

    private int[] altBuffer;
}
