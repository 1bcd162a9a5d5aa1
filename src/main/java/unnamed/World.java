/*
 * Runs a two-dimensional soft-body physics world in fixed point, where 1024 stands for 1.0:
 * polygon bodies made of nodes, free edges, and round hitboxes around single particles. Objects
 * added before build wait in queues. build sizes fixed arrays and three CollisionMap spatial
 * indexes, then moves the queued objects in. On each step, resolveContacts calls refreshQueries to
 * list the bodies and hitboxes in the active region. It then pushes their nodes out of the
 * tile-grid shapes and the edges, reporting touched cells to the listener. resolvePenetration and
 * resolveCollision settle one pair of bodies at a time, and every removal is a swap-remove that
 * keeps indices and the cached lists consistent.
 */
package unnamed;

import java.util.Vector;

public final class World {
    /**
     * Base-two logarithm of a grid cell's size in world units; build sets it to 15, so a
     * coordinate shifted right by it gives a cell index, and each cell spans 32768 units.
     */
    private int cellShift;
    /**
     * Number of entries of hitCells filled for the body that resolveContacts is currently
     * handling; it is reset to zero for every body.
     */
    private int hitCount;
    /**
     * Queues that hold edges, bodies and hitboxes added before build. build empties them and sets
     * them to null, and from then on the add methods write straight into the arrays.
     */
    public Vector pendingEdges;
    public Vector pendingBodies;
    public Vector pendingHitboxes;
    /**
     * Set by build only when a cell grid is given; until then every add method only queues.
     */
    public boolean built;
    /**
     * Dense array of edges in slots 0 to edgeCount - 1, where each edge's index equals its slot
     * and is also its key in edgeIndex.
     */
    public Edge[] edges;
    public int edgeCount;
    /**
     * Dense array of bodies in slots 0 to bodyCount - 1. Each body's index field must equal its
     * slot, because removeBodyAt and the caches rely on it.
     */
    public Body[] bodies;
    public int bodyCount;
    /**
     * Dense array of hitboxes in slots 0 to hitboxCount - 1, where each hitbox's slot field equals
     * its position.
     */
    public Hitbox[] hitboxes;
    public int hitboxCount;
    /**
     * Cell grid indexed [x][y], where each entry picks a shape from shapes and -1 marks an empty
     * cell that resolveContacts skips.
     */
    public byte[][] cellShapes;
    /**
     * Per-cell index into cellSolid, read only when cellSolid is not null.
     */
    public byte[][] cellFlagIds;
    /**
     * Point lists of the cell shapes, in cell-local coordinates; a null entry ends one polyline,
     * and the next one starts after it.
     */
    public Vector2[][] shapes;
    /**
     * When null, or when true for a cell's id, node contacts with that cell use the body's
     * friction and may add a snap constraint; when false, the first projection uses zero friction
     * and no constraint is added.
     */
    public boolean[] cellSolid;
    public int reserved;
    /**
     * Told about each distinct cell a body touched and each cell a hitbox touched; it may stay
     * null.
     */
    public BodyListener listener;
    /**
     * Spatial indexes created by build and sized to the grid's extent in world units, keyed by the
     * slot of each body, edge or hitbox.
     */
    public CollisionMap bodyIndex;
    public CollisionMap edgeIndex;
    public CollisionMap hitboxIndex;
    /**
     * Holds one query rectangle, regions[0], which refreshQueries passes to collectHits to pick
     * the active bodies and hitboxes.
     */
    public int[][] regions;
    /**
     * Lists of active body and hitbox slots, with the count in element 0 and the slots from
     * element 1 on. refreshQueries rebuilds a list only when it is null, and the remove methods
     * patch it in place.
     */
    public int[] bodyCache;
    public int[] hitboxCache;
    /**
     * Scratch list of up to 15 distinct (cx, cy) cells touched by one body, reported to the
     * listener once that body is done.
     */
    public int[][] hitCells;
    /**
     * Default capacities, replaced by the values passed to build. The arrays never grow, so adds
     * after build must stay within them.
     */
    private int edgeCapacity = 16;
    private int bodyCapacity = 32;
    private int hitboxCapacity = 32;
    public boolean debugMode = false;
    /** Whether the level's objects are put into this world. */
    public boolean enabled = true;
    /** Free particles that step with the hitboxes' particles. */
    public Vector particles = new Vector();

    /**
     * Makes the three pre-build queues, one query rectangle, and room for the 15 touched cells
     * that resolveContacts records per body.
     */
    public World() {
        pendingEdges = new Vector();
        pendingBodies = new Vector();
        pendingHitboxes = new Vector();
        regions = new int[1][4];
        hitCells = new int[15][2];
    }

    /**
     * Queues a node among the free particles; the world does not read particles itself.
     */
    public final void addParticle(Node node) {
        particles.addElement(node);
    }

    // Pushes nodes of body1 that lie inside body2 out past the nearest edge or vertex of body2.
    public static boolean resolvePenetration(Body body1, Body body2) {
        // Each node of body1 is walked with its neighbours (prevNode and nextNode wrap around), so
        // body1 needs at least two nodes.
        int count1 = body1.nodes.length;
        int count2 = body2.nodes.length;
        int[] bounds1 = body1.bounds();
        int[] bounds2 = body2.bounds();
        int frontNext = 0;
        int prevIndex = 0;
        int frontNx = 0;
        int segLenSq = 0;
        int nx = 0;
        int nextNode = 0;
        int nextIndex = 0;
        int ny = 0;
        int frontPrev = 0;
        int frontLenSq = 0;
        // current starts at the last node, with prevNode before it and nextNode at 0; each step
        // shifts all three forward by one.
        int current = count1 - 1;
        int prevNode = count1 - 2;
        boolean moved = false;
        int frontNy = 0;
        while (nextNode < count1) {
            Node inner = body1.nodes[current];
            Vector2 point = inner.position;
            // Anchored nodes (mass Integer.MAX_VALUE) are never pushed. The cheap bounding-box
            // test runs before the full contains test of body2.
            if (inner.mass != Integer.MAX_VALUE && FixedMath.containsPoint(bounds2, point) && body2.contains(point)) {
                // Perpendicular of the chord from the previous to the next neighbour, which acts
                // as this node's outward normal; it sorts body2's segments into front-facing and
                // back-facing ones.
                int normalX = body1.nodes[prevNode].position.y - body1.nodes[nextNode].position.y;
                int normalY = body1.nodes[nextNode].position.x - body1.nodes[prevNode].position.x;
                int backDist = Integer.MAX_VALUE;
                int segStart = count2 - 1;
                int contactProj = -1;
                int segEnd = 0;
                int backProj = -1;
                int contactDist = Integer.MAX_VALUE;
                // Walks each side of body2 from segStart to segEnd, keeping the nearest front
                // candidate and the nearest back candidate separately.
                while (segEnd < count2) {
                    Node end = body2.nodes[segEnd];
                    Node start = body2.nodes[segStart];
                    int maxX;
                    int minX;
                    if (start.position.x > end.position.x) {
                        maxX = start.position.x;
                        minX = end.position.x;
                    } else {
                        maxX = end.position.x;
                        minX = start.position.x;
                    }
                    // Sides whose box misses body1's bounds ([minX, minY, maxX, maxY]) are
                    // skipped.
                    if (maxX >= bounds1[0] && minX <= bounds1[2]) {
                        int maxY;
                        int minY;
                        if (start.position.y > end.position.y) {
                            maxY = start.position.y;
                            minY = end.position.y;
                        } else {
                            maxY = end.position.y;
                            minY = start.position.y;
                        }
                        if (maxY >= bounds1[1] && minY <= bounds1[3]) {
                            int segX = end.position.x - start.position.x;
                            int segY = end.position.y - start.position.y;
                            int relX = point.x - start.position.x;
                            int relY = point.y - start.position.y;
                            // dot is the point's position along the side, scaled so that it runs
                            // from 0 at segStart to lengthSq at segEnd.
                            int dot = (int) ((long) segX * relX + (long) segY * relY >> 10);
                            // Before the side's start, the candidate is the start vertex itself,
                            // with the raw vector from vertex to point as the push direction and
                            // contactProj -1 marking a vertex contact.
                            if (dot < 0) {
                                int dist = FixedMath.approxHypot(relX, relY);
                                // The side's normal (-segY, segX) dotted with the node normal
                                // decides whether the candidate counts as front-facing (positive)
                                // or back-facing.
                                if ((int) ((long) -segY * normalX + (long) segX * normalY >> 10) > 0) {
                                    if (dist < contactDist) {
                                        contactProj = -1;
                                        contactDist = dist;
                                        frontPrev = segStart;
                                        frontNx = relX;
                                        frontNy = relY;
                                    }
                                } else if (dist < backDist) {
                                    ny = relY;
                                    backDist = dist;
                                    prevIndex = segStart;
                                    nx = relX;
                                    backProj = -1;
                                }
                            } else {
                                // Points past the side's end are ignored here, because the next
                                // side's start-vertex test covers them.
                                int lengthSq = (int) ((long) segX * segX + (long) segY * segY >> 10);
                                if (dot <= lengthSq) {
                                    int segLength = FixedMath.approxHypot(segX, segY);
                                    int dirX = (int) (((long) segX << 10) / segLength);
                                    int dirY = (int) (((long) segY << 10) / segLength);
                                    // Signed perpendicular distance to the side, using the side's
                                    // direction scaled to 1024; the stored push direction (-dirY,
                                    // dirX) is a unit normal.
                                    int dist = (int) ((long) dirX * relY - (long) dirY * relX >> 10);
                                    if ((int) ((long) -dirY * normalX + (long) dirX * normalY >> 10) > 0) {
                                        if (dist < contactDist) {
                                            frontNx = -dirY;
                                            contactProj = dot;
                                            frontNext = segEnd;
                                            frontLenSq = lengthSq;
                                            frontNy = dirX;
                                            contactDist = dist;
                                            frontPrev = segStart;
                                        }
                                    } else if (dist < backDist) {
                                        ny = dirX;
                                        nextIndex = segEnd;
                                        prevIndex = segStart;
                                        backDist = dist;
                                        backProj = dot;
                                        nx = -dirY;
                                        segLenSq = lengthSq;
                                    }
                                }
                            }
                        }
                    }
                    // Moves to the next side, with the old end becoming the new start.
                    segStart = segEnd++;
                }
                // The back candidate wins unless a front one exists that is under half its
                // distance. For example, back 100 against front 40 picks the front, since 40 < 50,
                // while front 60 keeps the back.
                if (backDist != Integer.MAX_VALUE
                        && (contactDist == Integer.MAX_VALUE || Math.abs(contactDist) >= Math.abs(backDist) >> 1)) {
                    contactProj = backProj;
                    contactDist = backDist;
                } else {
                    ny = frontNy;
                    nx = frontNx;
                    segLenSq = frontLenSq;
                    prevIndex = frontPrev;
                    nextIndex = frontNext;
                }
                // Vertex contact: the node and the body2 vertex move toward each other along their
                // joining vector.
                if (contactProj == -1) {
                    Node other = body2.nodes[prevIndex];
                    int ratio;
                    // ratio is the node's share of the pair's mass in 1/1024, with shortcuts for
                    // 1:1 (512), 2:1 (682) and 1:2 (341).
                    if (inner.mass == other.mass) {
                        ratio = 512;
                    } else if (inner.mass == other.mass << 1) {
                        ratio = 682;
                    } else if (inner.mass == other.mass >> 1) {
                        ratio = 341;
                    } else {
                        ratio = (int) (((long) inner.mass << 10) / (inner.mass + other.mass));
                    }
                    // share is negative, so the node moves back by (1024 - ratio)/1024 of the
                    // vector and the vertex moves forward by ratio/1024. Both end at vertex +
                    // ratio·rel, so the heavier one moves less.
                    int share = ratio - 1024;
                    if (nx != 0 || ny != 0) {
                        int friction = body1.friction + body2.friction >> 1;
                        if (friction != 0) {
                            // The tangential part of the relative velocity (position minus
                            // previous) along the contact, divided by the squared length of the
                            // direction so that the direction need not be unit; the two bodies'
                            // average friction then scales it.
                            long tangent = (((long) -ny * (inner.position.x - inner.previous.x - other.position.x + other.previous.x)
                                    + (long) nx * (inner.position.y - inner.previous.y - other.position.y + other.previous.y)) << 10)
                                    / ((long) nx * nx + (long) ny * ny);
                            if (friction != 1024) {
                                tangent = friction * tangent >> 10;
                            }
                            int fx = (int) (-ny * tangent >> 10);
                            int fy = (int) (tangent * nx >> 10);
                            // Changing previous rather than position changes the velocity implied
                            // by position - previous, which damps sliding without moving the node.
                            inner.previous.x -= fx * share >> 10;
                            inner.previous.y -= fy * share >> 10;
                            other.previous.x -= fx * ratio >> 10;
                            other.previous.y -= fy * ratio >> 10;
                        }
                    }
                    // Applies the separation, split by mass as described above.
                    inner.position.x += nx * share >> 10;
                    inner.position.y += share * ny >> 10;
                    other.position.x += nx * ratio >> 10;
                    other.position.y += ratio * ny >> 10;
                    // Bit 1 marks a node that was touched by a contact this step.
                    inner.flags |= 1;
                    other.flags |= 1;
                    // When either body has flag bit 1, the pair is linked by a constraint applied
                    // through the first body that has the flag. Bit 4 marks linked nodes, so this
                    // path does not link them again.
                    if (((body1.flags & 1) != 0 || (body2.flags & 1) != 0) && (inner.flags & 4) == 0 && (other.flags & 4) == 0) {
                        Constraint link = new Constraint(inner, other, 512, 10240, 0);
                        if ((body1.flags & 1) != 0 ? body1.applyConstraint(link) : body2.applyConstraint(link)) {
                            inner.flags |= 4;
                            other.flags |= 4;
                        }
                    }
                } else {
                    // Side contact: the node is pushed along the side's unit normal, and the push
                    // on the side is shared between its two end nodes.
                    Node next = body2.nodes[nextIndex];
                    Node prev = body2.nodes[prevIndex];
                    int ratio;
                    // An anchored node takes none of the move and an anchored start node gives the
                    // whole move to the node; otherwise the mass shares are computed as in the
                    // vertex case, using the side's mean end mass.
                    if (inner.mass == Integer.MAX_VALUE) {
                        ratio = 1024;
                    } else if (prev.mass == Integer.MAX_VALUE) {
                        ratio = 0;
                    } else if (inner.mass == prev.mass && prev.mass == next.mass) {
                        ratio = 512;
                    } else if (inner.mass == prev.mass << 1 && prev.mass == next.mass) {
                        ratio = 682;
                    } else if (inner.mass == prev.mass >> 1 && prev.mass == next.mass) {
                        ratio = 341;
                    } else {
                        ratio = (int) (((long) inner.mass << 10) / (inner.mass + (next.mass + prev.mass >> 1)));
                    }
                    int share = ratio - 1024;
                    int t;
                    if (segLenSq == 0) {
                        t = 0;
                    } else {
                        // t is where the contact lies along the side, in 1/1024 from the start
                        // node. For example, contactProj 300 on segLenSq 1200 gives t = 256.
                        t = (int) (((long) contactProj << 10) / segLenSq);
                    }
                    // The side's share is split as a lever: the start node takes (1024 - t)/1024
                    // and the end node t/1024, so with t = 256 they get 768 and 256.
                    int prevShare = 1024 - t;
                    if (nx != 0 || ny != 0) {
                        int friction = body1.friction + body2.friction >> 1;
                        if (friction != 0) {
                            int tangent = (inner.position.x - inner.previous.x - (prev.position.x + next.position.x >> 1)
                                    + (prev.previous.x + next.previous.x >> 1)) * -ny
                                    + (inner.position.y - inner.previous.y - (prev.position.y + next.position.y >> 1)
                                    + (prev.previous.y + next.previous.y >> 1)) * nx
                                    >> 10;
                            if (friction != 1024) {
                                tangent = friction * tangent >> 10;
                            }
                            int fx = -ny * tangent >> 10;
                            int fy = tangent * nx >> 10;
                            inner.previous.x -= fx * share >> 10;
                            inner.previous.y -= fy * share >> 10;
                            int edgeFx = fx * ratio >> 10;
                            int edgeFy = fy * ratio >> 10;
                            prev.previous.x -= edgeFx * prevShare >> 10;
                            prev.previous.y -= edgeFy * prevShare >> 10;
                            next.previous.x -= edgeFx * t >> 10;
                            next.previous.y -= edgeFy * t >> 10;
                        }
                    }
                    // The unit normal is scaled by the signed depth, so the equal-mass case (ratio
                    // 512) moves the node back by half the depth and the side forward by half.
                    nx = nx * contactDist >> 10;
                    ny = contactDist * ny >> 10;
                    inner.position.x += nx * share >> 10;
                    inner.position.y += share * ny >> 10;
                    int edgeX = nx * ratio >> 10;
                    int edgeY = ratio * ny >> 10;
                    prev.position.x += edgeX * prevShare >> 10;
                    prev.position.y += prevShare * edgeY >> 10;
                    next.position.x += edgeX * t >> 10;
                    next.position.y += edgeY * t >> 10;
                    inner.flags |= 1;
                    prev.flags |= 1;
                    next.flags |= 1;
                    if (((body1.flags & 1) != 0 || (body2.flags & 1) != 0) && (inner.flags & 4) == 0) {
                        // Links the node to the point at t between the side's end nodes instead of
                        // to a single node.
                        Constraint link = new Constraint(inner, new Link(prev, next, t), 512, 10240, 0);
                        if ((body1.flags & 1) != 0 ? body1.applyConstraint(link) : body2.applyConstraint(link)) {
                            inner.flags |= 4;
                        }
                    }
                }
                moved = true;
            }
            prevNode = current;
            current = nextNode++;
        }
        // True when at least one node of body1 was pushed.
        return moved;
    }

    /**
     * Separating-axis test between two polygon bodies, using every side normal of both. If an axis
     * separates them, it returns false and nothing moves. Otherwise both bodies' support nodes are
     * pushed apart along the axis of least overlap, split by mass, with friction applied to their
     * previous positions.
     */
    public boolean resolveCollision(Body body1, Body body2) {
        int n1 = body1.nodes.length;
        int n2 = body2.nodes.length;
        int totalAxes = n1 + n2;
        int[][] axes = new int[totalAxes][2];
        int[] dists = new int[totalAxes];
        int axisCount = 0;
        // Side normals of body1, from each node j to the next node i, unnormalized; testAxis may
        // flip a normal and fills its overlap in dists.
        for (int i = 0, j = n1 - 1; i < n1; i++) {
            axes[axisCount][0] = body1.nodes[j].position.y - body1.nodes[i].position.y;
            axes[axisCount][1] = body1.nodes[i].position.x - body1.nodes[j].position.x;
            if (!testAxis(body1.nodes, body2.nodes, axes, dists, axisCount)) return false;
            axisCount++;
            j = i;
        }
        // The same for body2's sides, written after body1's in axes and dists.
        for (int i = 0, j = n2 - 1; i < n2; i++) {
            Vector2 a = body2.nodes[i].position;
            Vector2 b = body2.nodes[j].position;
            axes[axisCount][0] = b.y - a.y;
            axes[axisCount][1] = a.x - b.x;
            if (!testAxis(body1.nodes, body2.nodes, axes, dists, axisCount)) return false;
            axisCount++;
            j = i;
        }
        Vector2 separation = new Vector2();
        int axisLen = 0;
        int bestAxis = -1;
        int[] bestDist = new int[1];
        // testAxis gives overlaps in units scaled by the axis length, so dividing by that length
        // makes them comparable; a zero-length axis never wins.
        for (int i = 0; i < axisCount; i++) {
            int len = FixedMath.approxHypot(axes[i][0], axes[i][1]);
            if (len == 0) {
                dists[i] = Integer.MAX_VALUE;
            } else {
                dists[i] = (int) (((long) dists[i] << 10) / len);
            }
            if (bestAxis == -1 || dists[i] < bestDist[0]) {
                bestDist[0] = dists[i];
                separation.x = axes[i][0];
                separation.y = axes[i][1];
                axisLen = len;
                bestAxis = i;
            }
        }
        // separation is the winning axis divided by its length, pointing the way testAxis chose,
        // and bestDist[0] is the overlap along it.
        if (axisLen != 0) separation.divFixed(axisLen);
        Node[] contactA = new Node[2];
        Node[] contactB = new Node[2];
        // Body1's deepest nodes along the axis and body2's deepest along the opposite direction,
        // one or two nodes each.
        int countA = findSupportNodes(separation, body1.nodes, contactA);
        int countB = findSupportNodes(separation.negate(), body2.nodes, contactB);
        // Mean mass and mean velocity (position - previous) of body1's support nodes; any anchored
        // node makes the whole side anchored.
        int avgMass1 = 0;
        int avgPrevX1 = 0;
        int avgPrevY1 = 0;
        for (int i = 0; i < countA; i++) {
            if (contactA[i].mass == Integer.MAX_VALUE) {
                avgMass1 = Integer.MAX_VALUE;
            } else {
                avgMass1 += contactA[i].mass;
            }
            avgPrevX1 += contactA[i].position.x - contactA[i].previous.x;
            avgPrevY1 += contactA[i].position.y - contactA[i].previous.y;
        }
        // Halves the sums when there are two support nodes, leaving an anchored mass as it is.
        if (countA == 2) {
            avgPrevX1 >>= 1;
            avgMass1 = (avgMass1 != Integer.MAX_VALUE) ? avgMass1 >> 1 : avgMass1;
            avgPrevY1 >>= 1;
        }
        int avgMass2 = 0;
        int avgPrevX2 = 0;
        int avgPrevY2 = 0;
        for (int i = 0; i < countB; i++) {
            if (contactB[i].mass == Integer.MAX_VALUE) {
                avgMass2 = Integer.MAX_VALUE;
            } else {
                avgMass2 += contactB[i].mass;
            }
            avgPrevX2 += contactB[i].position.x - contactB[i].previous.x;
            avgPrevY2 += contactB[i].position.y - contactB[i].previous.y;
        }
        if (countB == 2) {
            avgPrevX2 >>= 1;
            avgMass2 = (avgMass2 != Integer.MAX_VALUE) ? avgMass2 >> 1 : avgMass2;
            avgPrevY2 >>= 1;
        }
        // This is side 1's share of the mass, in 1/1024. Side 1 moves by 1024 - massRatio and side
        // 2 by -massRatio, so the heavier side moves less. The sum is taken in long, so an anchored
        // side does not overflow it.
        int massRatio = (int) (((long) avgMass1 << 10) / ((long) avgMass1 + avgMass2));
        // The two bodies' average friction, where 1024 is full strength and 0 is none.
        int frictionStrength = body1.friction + body2.friction >> 1;
        int fricImpulseX1 = 0, fricImpulseY1 = 0;
        int fricImpulseX2 = 0, fricImpulseY2 = 0;
        if (frictionStrength != 0) {
            // Projects the relative velocity on the tangent (-sep.y, sep.x) to get relVelY, then
            // splits that along the tangent by the same mass shares as the separation.
            int relVelX = (avgPrevX1 - avgPrevX2) * -separation.y;
            int relVelY = (avgPrevY1 - avgPrevY2) * separation.x + relVelX >> 10;
            int tanX = -separation.y * relVelY >> 10;
            int tanY = relVelY * separation.x >> 10;
            if (frictionStrength != 1024) {
                tanX = tanX * frictionStrength >> 10;
                tanY = tanY * frictionStrength >> 10;
            }
            fricImpulseX1 = (1024 - massRatio) * tanX >> 10;
            fricImpulseY1 = (1024 - massRatio) * tanY >> 10;
            fricImpulseX2 = tanX * -massRatio >> 10;
            fricImpulseY2 = tanY * -massRatio >> 10;
        }
        // The full separation vector, the unit axis times the overlap. For example, masses 1 and 3
        // give massRatio 256, so side 1 moves 768/1024 of it and side 2 moves back 256/1024.
        int sepX = separation.x * bestDist[0] >> 10;
        int sepY = separation.y * bestDist[0] >> 10;
        int moveX1 = sepX * (1024 - massRatio) >> 10;
        int moveY1 = sepY * (1024 - massRatio) >> 10;
        int moveX2 = sepX * -massRatio >> 10;
        int moveY2 = sepY * -massRatio >> 10;
        // t1 and t2 weigh the move between a side's two support nodes: node 0 takes t/1024 and
        // node 1 takes (1024 - t)/1024. The default 1024 gives a lone support node the whole move.
        int t1 = 1024;
        int t2 = 1024;
        // With two support nodes on each side, the midpoint of the overlap of the two contact
        // segments sets the weight t between the support nodes. If the other segment lies wholly
        // beyond one end, t is that end.
        if (countA == 2 && countB == 2) {
            t1 = Integer.MIN_VALUE;
            int segX = contactA[0].position.x - contactA[1].position.x;
            int segY = contactA[0].position.y - contactA[1].position.y;
            int segLenSq = (int) ((long) segX * segX + (long) segY * segY >> 10);
            if (segLenSq == 0) {
                t1 = 0;
            } else {
                // The projections of B's two nodes onto A's segment, where 0 is at contactA[1] and
                // 1024 is at contactA[0].
                int proj1 = (int) (((long) (contactB[0].position.x - contactA[1].position.x) * segX + (long) (contactB[0].position.y - contactA[1].position.y) * segY) / segLenSq);
                int proj2 = (int) (((long) (contactB[1].position.x - contactA[1].position.x) * segX + (long) (contactB[1].position.y - contactA[1].position.y) * segY) / segLenSq);
                // Both inside gives their mean. When one is inside, that projection is averaged
                // with the end the other passes, for example 200 and 1500 give (200 + 1024) / 2 =
                // 612. Both outside on opposite ends gives 512, and on the same end gives that
                // end.
                if (proj1 < 0 || proj1 > 1024 || proj2 < 0 || proj2 > 1024) {
                    if (proj1 < 0 || proj1 > 1024 || proj2 >= 0) {
                        if (proj1 < 0 || proj1 > 1024 || proj2 <= 1024) {
                            if (proj2 < 0 || proj2 > 1024 || proj1 >= 0) {
                                if (proj2 < 0 || proj2 > 1024 || proj1 <= 1024) {
                                    if ((proj1 >= 0 || proj2 <= 1024) && (proj1 <= 1024 || proj2 >= 0)) {
                                        t1 = proj1 < 0 ? 0 : 1024;
                                    } else {
                                        t1 = 512;
                                    }
                                } else {
                                    t1 = proj2 + 1024 >> 1;
                                }
                            } else {
                                t1 = proj2 >> 1;
                            }
                        } else {
                            t1 = proj1 + 1024 >> 1;
                        }
                    } else {
                        t1 = proj1 >> 1;
                    }
                } else {
                    t1 = proj1 + proj2 >> 1;
                }
            }
            // The same for body2's segment, with A's nodes projected onto it.
            t2 = Integer.MIN_VALUE;
            segX = contactB[0].position.x - contactB[1].position.x;
            segY = contactB[0].position.y - contactB[1].position.y;
            segLenSq = (int) ((long) segX * segX + (long) segY * segY >> 10);
            if (segLenSq == 0) {
                t2 = 0;
            } else {
                int proj1 = (int) (((long) (contactA[0].position.x - contactB[1].position.x) * segX + (long) (contactA[0].position.y - contactB[1].position.y) * segY) / segLenSq);
                int proj2 = (int) (((long) (contactA[1].position.x - contactB[1].position.x) * segX + (long) (contactA[1].position.y - contactB[1].position.y) * segY) / segLenSq);
                if (proj1 < 0 || proj1 > 1024 || proj2 < 0 || proj2 > 1024) {
                    if (proj1 < 0 || proj1 > 1024 || proj2 >= 0) {
                        if (proj1 < 0 || proj1 > 1024 || proj2 <= 1024) {
                            if (proj2 < 0 || proj2 > 1024 || proj1 >= 0) {
                                if (proj2 < 0 || proj2 > 1024 || proj1 <= 1024) {
                                    if ((proj1 >= 0 || proj2 <= 1024) && (proj1 <= 1024 || proj2 >= 0)) {
                                        t2 = proj1 < 0 ? 0 : 1024;
                                    } else {
                                        t2 = 512;
                                    }
                                } else {
                                    t2 = proj2 + 1024 >> 1;
                                }
                            } else {
                                t2 = proj2 >> 1;
                            }
                        } else {
                            t2 = proj1 + 1024 >> 1;
                        }
                    } else {
                        t2 = proj1 >> 1;
                    }
                } else {
                    t2 = proj1 + proj2 >> 1;
                }
            }
        } else if (countA == 2 && countB == 1) {
            // Two A nodes against one B node: t1 is B's projection clamped to A's segment, and B's
            // lone node keeps the full move.
            int segX = contactA[0].position.x - contactA[1].position.x;
            int segY = contactA[0].position.y - contactA[1].position.y;
            int segLenSq = (int) ((long) segX * segX + (long) segY * segY >> 10);
            if (segLenSq == 0) {
                t1 = 0;
                t2 = 1024;
            } else {
                t1 = (int) (((long) (contactB[0].position.x - contactA[1].position.x) * segX + (long) (contactB[0].position.y - contactA[1].position.y) * segY) / segLenSq);
                if (t1 < 0) t1 = 0;
                if (t1 > 1024) {
                    t1 = 1024;
                    t2 = 1024;
                }
            }
        } else if (countA == 1 && countB == 2) {
            // One A node against two B nodes: the same with the roles swapped, so A's lone node
            // keeps the full move.
            int segX = contactB[0].position.x - contactB[1].position.x;
            int segY = contactB[0].position.y - contactB[1].position.y;
            int segLenSq = (int) ((long) segX * segX + (long) segY * segY >> 10);
            if (segLenSq == 0) {
                t1 = 1024;
                t2 = 0;
            } else {
                t2 = (int) (((long) (contactA[0].position.x - contactB[1].position.x) * segX + (long) (contactA[0].position.y - contactB[1].position.y) * segY) / segLenSq);
                if (t2 < 0) t2 = 0;
                if (t2 > 1024) {
                    t1 = 1024;
                    t2 = 1024;
                }
            }
        }
        // An anchored support node gets none of its side's move, so the other node takes all of
        // it; a lone anchored node does not move.
        if (contactA[0].mass == Integer.MAX_VALUE) {
            t1 = 0;
        } else if (countA == 2 && contactA[1].mass == Integer.MAX_VALUE) {
            t1 = 1024;
        }
        if (contactB[0].mass == Integer.MAX_VALUE) {
            t2 = 0;
        } else if (countB == 2 && contactB[1].mass == Integer.MAX_VALUE) {
            t2 = 1024;
        }
        // Node 0 gets the t share and node 1 the complement; every support node also gets the same
        // friction change and flag bit 1.
        for (int i = 0; i < countA; i++) {
            if (i == 1) {
                contactA[i].position.x += (1024 - t1) * moveX1 >> 10;
                contactA[i].position.y += (1024 - t1) * moveY1 >> 10;
            } else {
                contactA[i].position.x += (moveX1 * t1) >> 10;
                contactA[i].position.y += (moveY1 * t1) >> 10;
            }
            if (frictionStrength != 0) {
                contactA[i].previous.x += fricImpulseX1;
                contactA[i].previous.y += fricImpulseY1;
            }
            contactA[i].flags |= 1;
        }
        for (int i = 0; i < countB; i++) {
            if (i == 1) {
                contactB[i].position.x += (1024 - t2) * moveX2 >> 10;
                contactB[i].position.y += (1024 - t2) * moveY2 >> 10;
            } else {
                contactB[i].position.x += (moveX2 * t2) >> 10;
                contactB[i].position.y += (moveY2 * t2) >> 10;
            }
            if (frictionStrength != 0) {
                contactB[i].previous.x += fricImpulseX2;
                contactB[i].previous.y += fricImpulseY2;
            }
            contactB[i].flags |= 1;
        }
        // Reaching here means every axis overlapped and the bodies were pushed apart.
        return true;
    }

    /**
     * Rebuilds the active body and hitbox lists when they are null, and leaves them untouched
     * otherwise.
     */
    public final void refreshQueries() {
        if (bodyCache == null) {
            // Bodies whose index rectangles meet the query rectangle, with the count in element 0.
            bodyCache = bodyIndex.collectHits(-1, bodyCount, regions[0], true);
            int len = bodyCache[0];
            // Bit 0x10 marks a body as listed, so a neighbour shared by several bodies is added
            // only once; a set 0x20 bit also keeps a neighbour out.
            for (int i = 1; i <= len; i++) bodies[bodyCache[i]].flags |= 0x10;
            // len grows inside the loop, so neighbours of added neighbours are scanned too and the
            // list closes over the neighbour links. Like the hitbox list, this writes past the
            // count returned by collectHits.
            for (int i = 1; i <= len; i++) {
                Body b = bodies[bodyCache[i]];
                if (b.neighbors != null) {
                    for (int j = 0; j < b.neighbors.length; j++) {
                        if ((b.neighbors[j].flags & 0x30) == 0) {
                            b.neighbors[j].flags |= 0x10;
                            len++;
                            bodyCache[len] = b.neighbors[j].index;
                        }
                    }
                }
            }
            // Stores the final count, including the added neighbours.
            bodyCache[0] = len;
        }
        if (hitboxCache == null) {
            // Hitboxes whose rectangles meet the query rectangle.
            hitboxCache = hitboxIndex.collectHits(-1, hitboxCount, regions[0], true);
            int len = hitboxCache[0];
            int i = 1;
            // Each listed hitbox's parent is appended unless already listed. Because len grows,
            // parents of appended parents are checked as well.
            while (i <= len) {
                Hitbox h = hitboxes[hitboxCache[i]];
                if (h.parent != null) {
                    int j = 1;
                    boolean found = false;
                    while (j <= len) {
                        // Every hitbox's parent index (its slot) is added if it is not already
                        // listed. This relies on the array returned by collectHits having room past
                        // its count.
                        if (i != j && hitboxCache[j] == h.parent.slot) {
                            found = true;
                            break;
                        }
                        j++;
                    }
                    if (!found) {
                        len++;
                        hitboxCache[len] = h.parent.slot;
                    }
                }
                i++;
            }
            hitboxCache[0] = len;
        }
    }

    /**
     * Swap-remove: the last body moves into the freed slot, so indices stay dense but body order
     * changes. Both the removed slot and the old last slot are cleared from bodyIndex, and the
     * moved body is registered again under its new index.
     */
    public final void removeBodyAt(int index) {
        bodyIndex.clearRectangle(index, bodies[index].bounds());
        bodyCount--;
        if (index != bodyCount) bodyIndex.clearRectangle(bodyCount, bodies[bodyCount].bounds());
        // last is read after the count drops, so it is the body being moved, or the removed body
        // itself when it was last.
        Body last = bodies[bodyCount];
        if (bodyCount > index) {
            bodies[index] = bodies[bodyCount];
            bodies[index].index = index;
            bodyIndex.setRectangle(index, bodies[index].bounds());
        }
        bodies[bodyCount] = null;
        // Patches the active list: the removed index is dropped by swapping in the list's final
        // entry, and any entry for the old last slot is renamed. For example, removing 1 from [3 |
        // 1, 4, 2] with bodyCount going to 4 gives [2 | 2, 1].
        if (bodyCache != null) {
            int removed = -1;
            for (int i = 1; i <= bodyCache[0]; i++) {
                if (bodyCache[i] == index) removed = i;
                if (bodyCache[i] == bodyCount) bodyCache[i] = last.index;
            }
            if (removed != -1) {
                if (removed < bodyCache[0]) bodyCache[removed] = bodyCache[bodyCache[0]];
                bodyCache[0]--;
            }
        }
    }

    /**
     * Removes the first hitbox whose particle equals the given node, and does nothing if there is
     * none.
     */
    public final void removeHitboxFor(Node particle) {
        for (int i = 0; i < hitboxCount; i++) {
            if (hitboxes[i].particle.equals(particle)) {
                removeHitboxAt(i);
                return;
            }
        }
    }

    /**
     * Before build this only queues. After build it appends at hitboxCount, so hitboxCount must be
     * below the capacity passed to build.
     */
    public final void addHitbox(Hitbox hitbox) {
        if (!built) {
            pendingHitboxes.addElement(hitbox);
        } else {
            hitboxes[hitboxCount] = hitbox;
            hitboxCount++;
            // A hitbox's slot is its index in hitboxes. removeHitboxAt keeps it up to date, and
            // refreshQueries treats a parent's slot as an index.
            hitbox.slot = hitboxCount - 1;
            if (hitboxIndex != null) hitboxIndex.setRectangle(hitboxCount - 1, hitbox.getBounds());
        }
    }

    /**
     * Queues the edge before build; afterwards it appends the edge, sets its index to its slot and
     * registers its bounds under that index.
     */
    public final void addEdge(Edge edge) {
        if (!built) {
            pendingEdges.addElement(edge);
        } else {
            edges[edgeCount] = edge;
            edgeCount++;
            edge.index = edgeCount - 1;
            if (edgeIndex != null) edgeIndex.setRectangle(edge.index, edge.bounds());
        }
    }

    /**
     * Queues the body before build; afterwards it appends the body with index equal to its slot
     * and registers its bounds.
     */
    public final void addBody(Body body) {
        if (!built) {
            pendingBodies.addElement(body);
        } else {
            // Clears the listed mark so that refreshQueries can add this body as someone's
            // neighbour.
            body.flags &= ~0x10;
            body.index = bodyCount;
            bodies[bodyCount] = body;
            bodyCount++;
            if (bodyIndex != null) bodyIndex.setRectangle(bodyCount - 1, body.bounds());
        }
    }

    /**
     * Sets up the world for a cell grid and moves in everything queued so far. With a null grid it
     * only stores the capacities, and everything stays queued with built false.
     */
    public final void build(byte[][] cellShapeGrid, byte[][] cellFlagIdGrid, Vector2[][] cellSegments,
                             boolean[] segmentSolid, int w, int bodyCap, int edgeCap, int hitboxCap) {
        bodyCapacity = bodyCap;
        edgeCapacity = edgeCap;
        hitboxCapacity = hitboxCap;
        cellShapes = cellShapeGrid;
        cellFlagIds = cellFlagIdGrid;
        if (cellShapes != null) {
            shapes = cellSegments;
            cellSolid = segmentSolid;
            cellShift = 15;
            // Each index spans the whole grid in world units, its cell count shifted left by
            // cellShift, and holds up to the matching capacity.
            bodyIndex = new CollisionMap(cellShapes.length << cellShift, cellShapes[0].length << cellShift, bodyCapacity);
            hitboxIndex = new CollisionMap(cellShapes.length << cellShift, cellShapes[0].length << cellShift, hitboxCapacity);
            edgeIndex = new CollisionMap(cellShapes.length << cellShift, cellShapes[0].length << cellShift, edgeCapacity);
            bodies = new Body[bodyCapacity];
            bodyCount = 0;
            edges = new Edge[edgeCapacity];
            edgeCount = 0;
            hitboxes = new Hitbox[hitboxCapacity];
            hitboxCount = 0;
            // built must be true before the queued items are re-added, or the add methods would
            // queue them again.
            built = true;
            int i, count;
            for (i = 0, count = pendingBodies.size(); i < count; i++) addBody((Body) pendingBodies.elementAt(i));
            for (i = 0, count = pendingEdges.size(); i < count; i++) addEdge((Edge) pendingEdges.elementAt(i));
            for (i = 0, count = pendingHitboxes.size(); i < count; i++) addHitbox((Hitbox) pendingHitboxes.elementAt(i));
            pendingBodies.removeAllElements();
            pendingEdges.removeAllElements();
            pendingHitboxes.removeAllElements();
            // The queues are dropped, so they must not be used after build.
            pendingBodies = null;
            pendingEdges = null;
            pendingHitboxes = null;
            // Registers every item's current bounds in its index under its slot.
            for (i = 0; i < bodyCount; i++) bodyIndex.setRectangle(i, bodies[i].bounds());
            for (i = 0; i < edgeCount; i++) edgeIndex.setRectangle(i, edges[i].bounds());
            for (i = 0; i < hitboxCount; i++) hitboxIndex.setRectangle(i, hitboxes[i].getBounds());
        }
    }

    /**
     * Swap-remove like removeBodyAt. The moved hitbox's slot is updated.
     */
    public final void removeHitboxAt(int index) {
        // Clears the removed hitbox from the index under its slot before anything moves.
        hitboxIndex.clearRectangle(index, hitboxes[index].getBounds());
        hitboxCount--;
        Hitbox last = hitboxes[hitboxCount];
        // When the removed hitbox was not last, the last one is cleared from its old slot, moved
        // into the hole, registered again, and given its new slot.
        if (index < hitboxCount) {
            hitboxIndex.clearRectangle(hitboxCount, hitboxes[hitboxCount].getBounds());
            hitboxes[index] = hitboxes[hitboxCount];
            hitboxIndex.setRectangle(index, hitboxes[index].getBounds());
            hitboxes[index].slot = index;
        }
        hitboxes[hitboxCount] = null;
        // Patches the active list the same way as removeBodyAt; last.slot already holds the new
        // slot, or the removed slot when nothing moved.
        if (hitboxCache != null) {
            int removed = -1;
            for (int i = 1; i <= hitboxCache[0]; i++) {
                if (hitboxCache[i] == index) removed = i;
                if (hitboxCache[i] == hitboxCount) hitboxCache[i] = last.slot;
            }
            if (removed != -1) {
                if (removed < hitboxCache[0]) hitboxCache[removed] = hitboxCache[hitboxCache[0]];
                hitboxCache[0]--;
            }
        }
    }

    /**
     * Finds the body by identity and swap-removes the first match; an unknown body is ignored.
     */
    public final void removeBody(Body body) {
        for (int i = 0; i < bodyCount; i++) {
            if (bodies[i] == body) { removeBodyAt(i); return; }
        }
    }

    /**
     * Resolves one step's contacts: active bodies against grid cells and edges, then active
     * hitboxes against cells and edges. It needs build to have run with a grid.
     */
    public final void resolveContacts(int dt) {
        refreshQueries();
        for (int ci = 1; ci <= bodyCache[0]; ci++) {
            // Each active body goes through four passes: nodes against cells, sides against cells,
            // nodes against edges, and sides against edges.
            Body body = bodies[bodyCache[ci]];
            int n = body.nodes.length;
            // Bounds are taken once, before this body's nodes are pushed, and both edge queries
            // use them.
            int[] bounds = body.bounds();
            hitCount = 0;
            for (int i = 0; i < n; i++) {
                Node node = body.nodes[i];
                // Anchored nodes are skipped in the node passes.
                if (node.mass == Integer.MAX_VALUE) continue;
                int cx = node.position.x >> cellShift;
                int cy = node.position.y >> cellShift;
                if (cx >= 0 && cy >= 0 && cx < cellShapes.length && cy < cellShapes[0].length) {
                    // Empty cells produce no contact.
                    if (cellShapes[cx][cy] == -1) continue;
                    // Projects the node, in cell-local coordinates, out of the cell's shape; null
                    // means the node was not inside it.
                    Vector2 contact = projectPoint(node,
                        shapes[cellShapes[cx][cy]],
                        node.position.x - (cx << cellShift),
                        node.position.y - (cy << cellShift),
                        (cellSolid == null || cellSolid[cellFlagIds[cx][cy]]) ? body.friction : 0);
                    if (contact == null) continue;
                    // Probes a point one unit (1024) against the returned normal from the pushed
                    // position. If it falls in another non-empty cell, the node is projected
                    // against that shape too, with the body's friction.
                    int cx2 = (node.position.x - contact.x) >> cellShift;
                    int cy2 = (node.position.y - contact.y) >> cellShift;
                    if ((cx2 != cx || cy2 != cy) && cx2 >= 0 && cy2 >= 0 && cx2 < cellShapes.length && cy2 < cellShapes[0].length && cellShapes[cx2][cy2] != -1) {
                        projectPoint(node,
                            shapes[cellShapes[cx2][cy2]],
                            body.nodes[i].position.x - (cx2 << cellShift),
                            node.position.y - (cy2 << cellShift),
                            body.friction);
                    }
                } else {
                    // A node outside the grid is projected against the shape at index 14, using
                    // coordinates relative to its out-of-range cell. It gets no flags, constraint
                    // or recorded cell.
                    projectPoint(node,
                        shapes[14],
                        node.position.x - (cx << cellShift),
                        node.position.y - (cy << cellShift),
                        body.friction);
                    continue;
                }
                // Bits 1 and 2 mark a node that touched a cell.
                node.flags |= 3;
                // The snap constraint pins the node at its pushed position, only on solid cells,
                // for bodies with flag bit 1, and for nodes not already linked (bit 4); success
                // sets bits 4 and 8.
                if ((cellSolid == null || cellSolid[cellFlagIds[cx][cy]]) && (body.flags & 1) != 0 && (node.flags & 0x4) == 0) {
                    Constraint snap = new Constraint(node, new Vector2(node.position), 204, 10240, 0);
                    if (body.applyConstraint(snap)) node.flags |= 0xc;
                }
                // Distinct touched cells are kept for the listener; once 15 are recorded, further
                // ones are dropped.
                body.contactFlags |= 7;
                // at most 15 touched cells are recorded per body
                if (hitCount != 15) {
                    boolean seen = false;
                    for (int k = 0; k < hitCount; k++) {
                        if (hitCells[k][0] == cx && hitCells[k][1] == cy) { seen = true; break; }
                    }
                    if (!seen) {
                        hitCells[hitCount][0] = cx;
                        hitCells[hitCount][1] = cy;
                        hitCount++;
                    }
                }
            }
            // Each side, from node j to node i, is tested against every non-empty cell under its
            // bounding box, so thin shape corners poking into a side are found even when no node
            // is inside.
            int j = n - 1;
            for (int i = 0; i < n; j = i++) {
                Node other = body.nodes[i];
                Node node = body.nodes[j];
                int minCx = (other.position.x < node.position.x ? other.position.x : node.position.x) >> cellShift;
                int minCy = (other.position.y < node.position.y ? other.position.y : node.position.y) >> cellShift;
                int maxCx = (other.position.x > node.position.x ? other.position.x : node.position.x) >> cellShift;
                int maxCy = (other.position.y > node.position.y ? other.position.y : node.position.y) >> cellShift;
                for (int cx2 = minCx; cx2 <= maxCx; cx2++)
                    for (int cy2 = minCy; cy2 <= maxCy; cy2++)
                        if (cx2 >= 0 && cy2 >= 0 && cx2 < cellShapes.length && cy2 < cellShapes[0].length && cellShapes[cx2][cy2] != -1)
                            if (resolveEdgeContact(node, other,
                                    shapes[cellShapes[cx2][cy2]],
                                    node.position.x - (cx2 << cellShift),
                                    node.position.y - (cy2 << cellShift),
                                    other.position.x - (cx2 << cellShift),
                                    other.position.y - (cy2 << cellShift),
                                    body.friction,
                                    (body.flags & 2) != 0)) {
                                other.flags |= 3;
                                node.flags |= 3;
                                body.contactFlags |= 7;
                                if (hitCount != 15) {
                                    boolean seen = false;
                                    for (int k = 0; k < hitCount; k++) {
                                        if (hitCells[k][0] == cx2 && hitCells[k][1] == cy2) { seen = true; break; }
                                    }
                                    if (!seen) {
                                        hitCells[hitCount][0] = cx2;
                                        hitCells[hitCount][1] = cy2;
                                        hitCount++;
                                    }
                                }
                            }
            }
            // The listener hears each distinct touched cell once per body, after both cell passes.
            if (listener != null) {
                for (int k = 0; k < hitCount; k++)
                    listener.onBodyTouchesCell(body, hitCells[k][0], hitCells[k][1]);
            }
            // Edges whose index rectangles meet the body's bounds, with the count in element 0.
            int[] edgeCandidates = edgeIndex.collectHits(-1, edgeCount, bounds, false);
            for (int k = 0; k < edgeCandidates[0]; k++) {
                Edge edge = edges[edgeCandidates[k + 1]];
                int[] ebounds = edge.bounds();
                if (FixedMath.intersects(bounds, ebounds)) {
                    for (int i = 0; i < n; i++) {
                        Node node = body.nodes[i];
                        if (FixedMath.containsPoint(ebounds, node.position)) {
                            // Edge points are relative to edge.offset, so the node is moved into
                            // the edge's frame.
                            Vector2 contact = projectPoint(node, edge.points,
                                node.position.x - edge.offset.x,
                                node.position.y - edge.offset.y,
                                body.friction);
                            if (contact != null) {
                                // Edge contacts add bit 0x40 to the node flags and 0x8 to the
                                // body's contact flags, beside the bits used for cells.
                                node.flags |= 0x43;
                                body.contactFlags |= 0xb;
                                // A successful snap also records its rest point on the edge
                                // through addAnchor.
                                if ((body.flags & 1) != 0 && (node.flags & 0x4) == 0) {
                                    Vector2 rest = new Vector2(node.position);
                                    Constraint snap = new Constraint(node, rest, 512, 5120, 0);
                                    if (body.applyConstraint(snap)) {
                                        node.flags |= 0xc;
                                        edge.addAnchor(rest);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Queried again with the same bounds, for the side-against-edge pass.
            int[] movedEdgeCandidates = edgeIndex.collectHits(-1, edgeCount, bounds, false);
            for (int k = 0; k < movedEdgeCandidates[0]; k++) {
                Edge edge = edges[movedEdgeCandidates[k + 1]];
                if (FixedMath.intersects(bounds, edge.bounds())) {
                    j = n - 1;
                    for (int i = 0; i < n; j = i++) {
                        Node other = body.nodes[i];
                        Node node = body.nodes[j];
                        if (resolveEdgeContact(node, other,
                                edge.points,
                                node.position.x - edge.offset.x,
                                node.position.y - edge.offset.y,
                                other.position.x - edge.offset.x,
                                other.position.y - edge.offset.y,
                                body.friction,
                                (body.flags & 2) != 0)) {
                            other.flags |= 0x43;
                            node.flags |= 0x43;
                            body.contactFlags |= 0xb;
                        }
                    }
                }
            }
        }
        // Hitboxes are pushed out as circles of the given radius around their particle, and
        // anchored particles are skipped.
        for (int hi = 1; hi <= hitboxCache[0]; hi++) {
            Hitbox hitbox = hitboxes[hitboxCache[hi]];
            Node node = hitbox.particle;
            if (node.mass == Integer.MAX_VALUE) continue;
            // Cell range covered by the circle's bounding box, clipped to the grid in the loop
            // below.
            int minCx = (node.position.x - hitbox.radius) >> cellShift;
            int minCy = (node.position.y - hitbox.radius) >> cellShift;
            int maxCx = (node.position.x + hitbox.radius) >> cellShift;
            int maxCy = (node.position.y + hitbox.radius) >> cellShift;
            for (int cx = minCx; cx <= maxCx; cx++)
                for (int cy = minCy; cy <= maxCy; cy++)
                    if (cx >= 0 && cy >= 0 && cx < cellShapes.length && cy < cellShapes[0].length && cellShapes[cx][cy] != -1)
                        if (projectRadius(node, hitbox.radius,
                                shapes[cellShapes[cx][cy]],
                                node.position.x - (cx << cellShift),
                                node.position.y - (cy << cellShift),
                                hitbox.index) != null) {
                            hitbox.particle.flags |= 3;
                            if (listener != null) listener.onHitboxTouchesCell(hitbox, cx, cy);
                        }
            // Every edge is tested against the circle's box directly, without edgeIndex.
            for (int ei = 0; ei < edgeCount; ei++) {
                Edge edge = edges[ei];
                int[] eb = edge.bounds();
                if (node.position.x - hitbox.radius <= eb[2] &&
                        node.position.x + hitbox.radius >= eb[0] &&
                        node.position.y - hitbox.radius <= eb[3] &&
                        node.position.y + hitbox.radius >= eb[1] &&
                        projectRadius(node, hitbox.radius, edge.points,
                            node.position.x - edge.offset.x,
                            node.position.y - edge.offset.y,
                            hitbox.index) != null)
                    hitbox.particle.flags |= 0x41;
            }
        }
    }

    // Picks up to two nodes lying within one unit of the lowest projection on direction,
    // keeping the outermost ones across it.
    private static int findSupportNodes(Vector2 direction, Node[] nodes, Node[] result) {
        // Projections of all nodes on direction in 1/1024, and the lowest of them.
        int[] proj = new int[nodes.length];
        // nodes must not be empty; the result array must hold two entries.
        int minProj = proj[0] = (int) ((long) nodes[0].position.x * direction.x + (long) nodes[0].position.y * direction.y >> 10);
        for (int i = 1; i < nodes.length; i++) {
            proj[i] = (int) ((long) nodes[i].position.x * direction.x + (long) nodes[i].position.y * direction.y >> 10);
            if (proj[i] < minProj) minProj = proj[i];
        }
        int[] perpProj = new int[2];
        int found = 0;
        int maxIdx = 0;
        for (int i = 0; i < nodes.length; i++) {
            // Nodes within 1024, one unit, of the lowest projection are support candidates.
            if (proj[i] < minProj + 1024) {
                int perp = (int) ((long) nodes[i].position.x * -direction.y + (long) nodes[i].position.y * direction.x >> 10);
                // The first two candidates fill the slots, and maxIdx marks the one further along
                // the perpendicular.
                if (found < 2) {
                    perpProj[found] = perp;
                    result[found] = nodes[i];
                    found++;
                    if (found > 1) maxIdx = (perpProj[1] > perpProj[0]) ? 1 : 0;
                } else {
                    // Later candidates replace whichever slot they pass outward, so the two kept
                    // nodes are the extreme ones across the direction.
                    int minIdx = maxIdx ^ 1;
                    if (perp < perpProj[minIdx]) {
                        perpProj[minIdx] = perp;
                        result[minIdx] = nodes[i];
                    } else if (perp > perpProj[maxIdx]) {
                        perpProj[maxIdx] = perp;
                        result[maxIdx] = nodes[i];
                    }
                }
            }
        }
        // One or two, since the lowest node always qualifies.
        return found;
    }

    /**
     * Projects both node sets on the axis and widens body2's interval by body1's half-extent,
     * shifted by body1's centre. The two overlap exactly when the result spans zero, and the side
     * nearer zero gives the push depth.
     */
    private static boolean testAxis(Node[] nodes1, Node[] nodes2, int[][] axes, int[] dists, int axisIndex) {
        int[] axis = axes[axisIndex];
        int center = 0;
        int half = 0;
        int mn = 0;
        int mx = 0;
        for (int pass = 0; pass < 2; pass++) {
            Node[] nodes = (pass == 0) ? nodes1 : nodes2;
            Vector2 p0 = nodes[0].position;
            mx = mn = (int) ((long) p0.x * axis[0] + (long) p0.y * axis[1] >> 10);
            for (int i = 1, len = nodes.length; i < len; i++) {
                Vector2 p = nodes[i].position;
                int val = (int) ((long) p.x * axis[0] + (long) p.y * axis[1] >> 10);
                if (val < mn) mn = val;
                else if (val > mx) mx = val;
            }
            // For example, body1 on [0, 10] gives half 5 and centre 5, and body2 on [8, 20]
            // becomes [-2, 20].
            if (pass == 0) {
                half = mx - mn >> 1;
                center = mx + mn >> 1;
            } else {
                mn = mn - half - center;
                mx = mx + half - center;
            }
        }
        // Zero outside the interval means a separating axis.
        if (mn > 0 || mx < 0) return false;
        // With [-2, 20], |mn| is smaller, so the axis is flipped and the depth is 2, the real
        // overlap 10 - 8; otherwise mx is kept with the axis as it is.
        if (Math.abs(mn) < Math.abs(mx)) {
            axis[0] = -axis[0];
            axis[1] = -axis[1];
            dists[axisIndex] = -mn;
        } else {
            dists[axisIndex] = mx;
        }
        return true;
    }

    /**
     * Pushes a body side from p1 to p2, given in the shape's frame, onto the shape's vertex that
     * pierces it. Both nodes move by the same vector; anchored nodes stay. Returns false when no
     * vertex crosses the side.
     */
    private static boolean resolveEdgeContact(Node node1, Node node2, Vector2[] segments,
                                               int p1x, int p1y, int p2x, int p2y,
                                               int friction, boolean hard) {
        // Unnormalized normal of the side from p1 to p2.
        int edgeDx = p1y - p2y;
        int edgeDy = p2x - p1x;
        int bestProj = Integer.MAX_VALUE;
        int startIdx;
        // A polyline whose last point repeats its first is closed, so its first vertex is tested
        // with the next-to-last point as its predecessor; an open polyline starts at its second
        // point.
        if (segments[0].x == segments[segments.length - 1].x && segments[0].y == segments[segments.length - 1].y) {
            startIdx = 0;
        } else {
            startIdx = 1;
        }
        int prevIdx = (startIdx == 0) ? (segments.length - 2) : (startIdx - 1);
        for (int i = startIdx; i < segments.length - 1; i = prevIdx + 1) {
            // a null entry separates polylines; the next one starts after it
            if (segments[i + 1] == null) {
                prevIdx = i + 2;
                continue;
            }
            Vector2 curr = segments[prevIdx];
            Vector2 seg = segments[i];
            Vector2 next = segments[i + 1];
            // Vertices behind the side (negative projection) are ignored; among the rest, the
            // least projection wins.
            int proj = (int) ((long) edgeDx * (seg.x - p1x) + (long) edgeDy * (seg.y - p1y) >> 10);
            if (proj >= 0 && proj < bestProj) {
                int midX = curr.x + next.x >> 1;
                int midY = curr.y + next.y >> 1;
                // A vertex counts only when the segment from the midpoint of its two neighbours to
                // it crosses the side. p1 and p2 lie on opposite sides of that segment, and cross3
                // + cross2 - cross1 equals the orientation of the vertex against the side, which
                // must differ in sign from the midpoint's.
                int cross1 = (int) (((long) (midX - p2x) * (seg.y - p2y) - (long) (midY - p2y) * (seg.x - p2x)) >> 10);
                int cross2 = (int) (((long) (midX - p1x) * (seg.y - p1y) - (long) (midY - p1y) * (seg.x - p1x)) >> 10);
                if ((cross1 ^ cross2) < 0) {
                    int cross3 = (int) (((long) (p1x - midX) * (p2y - midY) - (long) (p1y - midY) * (p2x - midX)) >> 10);
                    if ((cross3 ^ (cross3 + cross2 - cross1)) < 0) {
                        bestProj = proj;
                    }
                }
            }
            prevIdx = i;
        }
        if (bestProj == Integer.MAX_VALUE) return false;
        // The separation is the vertex offset projected on the side normal, so afterwards the
        // side's line passes through that vertex.
        long edgeLenSq = (long) edgeDx * edgeDx + (long) edgeDy * edgeDy >> 10;
        int sepX = (int) ((long) edgeDx * bestProj / edgeLenSq);
        int sepY = (int) ((long) edgeDy * bestProj / edgeLenSq);
        if (node1.mass != Integer.MAX_VALUE) {
            node1.position.x += sepX;
            node1.position.y += sepY;
        }
        if (node2.mass != Integer.MAX_VALUE) {
            node2.position.x += sepX;
            node2.position.y += sepY;
        }
        if (friction != 0) {
            // In hard mode only the tangential velocity of the side's midpoint is reduced by the
            // friction fraction, half to each node's previous position.
            if (hard) {
                int edgeLen = FixedMath.approxHypot(edgeDx, edgeDy);
                int nx = (int) (((long) edgeDx << 10) / edgeLen);
                int ny = (int) (((long) edgeDy << 10) / edgeLen);
                int velX = (node1.position.x + node2.position.x >> 1) - (node1.previous.x + node2.previous.x >> 1);
                int velY = (node1.position.y + node2.position.y >> 1) - (node1.previous.y + node2.previous.y >> 1);
                int dot = velX * -ny + velY * nx >> 10;
                if (friction != 1024) {
                    dot = dot * friction >> 10;
                }
                int fricX = -ny * dot >> 10;
                int fricY = nx * dot >> 10;
                node1.previous.x += fricX >> 1;
                node1.previous.y += fricY >> 1;
                node2.previous.x += fricX >> 1;
                node2.previous.y += fricY >> 1;
            } else if (friction == 1024) {
                node1.previous.x = node1.position.x;
                node1.previous.y = node1.position.y;
                node2.previous.x = node2.position.x;
                node2.previous.y = node2.position.y;
            } else {
                // Otherwise previous moves toward position by friction/1024, so 512 halves the
                // velocity.
                node1.previous.x += (node1.position.x - node1.previous.x) * friction >> 10;
                node1.previous.y += (node1.position.y - node1.previous.y) * friction >> 10;
                node2.previous.x += (node2.position.x - node2.previous.x) * friction >> 10;
                node2.previous.y += (node2.position.y - node2.previous.y) * friction >> 10;
            }
        }
        return true;
    }

    /**
     * Treats the shape as convex: a point on the outer side of any segment gives null with no
     * change. Otherwise the point is moved out across the nearest segment, and that segment's
     * normal is returned in a new Vector2.
     */
    private static Vector2 projectPoint(Node particle, Vector2[] segments, int px, int py, int friction) {
        int bestProj = Integer.MAX_VALUE;
        Vector2 normal = new Vector2();
        int nx = 0;
        int ny = 0;
        Vector2 prev = segments[0];
        for (int i = 1; i < segments.length; i++) {
            Vector2 next;
            // A null entry ends a polyline; the point after it starts the next one.
            if (segments[i] == null) {
                prev = segments[i + 1];
                i++;
                continue;
            }
            next = segments[i];
            normal.x = prev.y - next.y;
            normal.y = next.x - prev.x;
            int dx = px - prev.x;
            int dy = py - prev.y;
            // Leaves early on the first segment that puts the point outside, before any move.
            if ((long) dx * normal.x + (long) dy * normal.y < 0L) return null;
            normal.snapToUnit();
            // Distance inside across this segment along its snapped normal; the smallest one sets
            // the exit.
            int proj = dx * normal.x + dy * normal.y >> 10;
            if (proj < bestProj) {
                bestProj = proj;
                nx = normal.x;
                ny = normal.y;
            }
            prev = next;
        }
        // Subtracting the normal moves the point out through the nearest segment.
        particle.position.x -= nx * bestProj >> 10;
        particle.position.y -= ny * bestProj >> 10;
        // Friction damps the velocity (position - previous) the same way as the soft case in
        // resolveEdgeContact.
        if (friction != 0) {
            if (friction == 1024) {
                particle.previous.x = particle.position.x;
                particle.previous.y = particle.position.y;
            } else {
                particle.previous.x += (particle.position.x - particle.previous.x) * friction >> 10;
                particle.previous.y += (particle.position.y - particle.previous.y) * friction >> 10;
            }
        }
        // Returns the chosen normal, the one resolveContacts offsets its second-cell probe
        // against.
        normal.x = nx;
        normal.y = ny;
        return normal;
    }

    /**
     * Pushes a circle of radius r, centred at the particle given in the shape's frame, off the
     * polylines, along the smallest overlap found among vertices and segments. It returns null
     * when there is no overlap, or when the centre lies more than r beyond a segment's normal
     * side.
     */
    private static Vector2 projectRadius(Node particle, int r, Vector2[] segments, int px, int py, int friction) {
        int bestProj = Integer.MAX_VALUE;
        Vector2 normal = new Vector2();
        int nx = 0;
        int ny = 0;
        Vector2 prev = segments[0];
        for (int i = 1; i < segments.length; i++) {
            Vector2 next;
            if (segments[i] == null) { prev = segments[i + 1]; i++; continue; }
            next = segments[i];
            int ex = next.x - prev.x;
            int ey = next.y - prev.y;
            int ax = px - prev.x;
            int ay = py - prev.y;
            int dot = (int) ((long) ex * ax + (long) ey * ay >> 10);
            // Before a segment's start, the circle is tested against the start vertex, with the
            // push normal pointing from the centre to the vertex; a gap (negative overlap) is
            // skipped.
            if (dot < 0) {
                int dist = FixedMath.approxHypot(ax, ay);
                int proj = r - dist;
                if (proj < 0) { prev = next; continue; }
                if (proj < bestProj) {
                    bestProj = proj;
                    nx = (int) (((long) (-ax) << 10) / dist);
                    ny = (int) (((long) (-ay) << 10) / dist);
                }
                prev = next;
                continue;
            } else if (dot <= (int) ((long) ex * ex + (long) ey * ey >> 10)) {
                normal.x = -ey; normal.y = ex;
                normal.snapToUnit();
                int proj = normal.x * ax + ay * normal.y >> 10;
                proj += r;
                // A negative value there rejects the whole shape at once.
                if (proj < 0) return null;
                if (proj < bestProj) {
                    bestProj = proj;
                    nx = normal.x; ny = normal.y;
                }
                prev = next;
                continue;
            }
            // past the segment's end: only the last point of a polyline counts as a corner
            if (i != segments.length - 1 && segments[i + 1] != null) { prev = next; continue; }
            // Beyond the end, only the last point of a polyline is checked as a corner, because
            // otherwise the next segment's start test covers it.
            ax = px - next.x; ay = py - next.y;
            int dist2 = FixedMath.approxHypot(ax, ay);
            int proj = r - dist2;
            if (proj < 0 || proj >= bestProj) { prev = next; continue; }
            bestProj = proj;
            nx = (int) (((long) (-ax) << 10) / dist2);
            ny = (int) (((long) (-ay) << 10) / dist2);
            prev = next;
        }
        // When nothing overlapped, bestProj is still Integer.MAX_VALUE and there is no contact.
        if (bestProj == Integer.MAX_VALUE) return null;
        // Moves the centre back along the chosen normal by the overlap, then damps the velocity as
        // in projectPoint.
        particle.position.x -= (nx * bestProj) >> 10;
        particle.position.y -= (ny * bestProj) >> 10;
        if (friction != 0) {
            if (friction == 1024) {
                particle.previous.x = particle.position.x;
                particle.previous.y = particle.position.y;
            } else {
                particle.previous.x += ((particle.position.x - particle.previous.x) * friction) >> 10;
                particle.previous.y += ((particle.position.y - particle.previous.y) * friction) >> 10;
            }
        }
        normal.x = nx; normal.y = ny;
        return normal;
    }
}
