/*
 * Builds and draws one module of the level as a body of nodes and constraints. The constructor
 * only records a kind and a cell position; setupLevel turns the kind into a fixed-point outline, a
 * drawing style and a new Body; draw renders the body's current node positions through the shared
 * renderer chosen by style. The calls depend on order: draw and finish read body, so setupLevel
 * must run first. finish sets phase to 2, which makes draw skip the module. Positions carry 10
 * fractional bits, and one cell is 32768 units, which becomes 32 after the >> 10 used for drawing.
 */
package unnamed;

public final class TrackView
{
    /** Body phase of this module. */
    public byte phase;
    /** Physical representation of this module (composed of points and vectors). */
    public Body body;
    /** Drawing style of this module. */
    private byte style;
    /** Whether this module has been deactivated. */
    public boolean finished;
    /** Animation value. */
    private int animTick;
    /** Type of this module. */
    public byte kind;
    /** Horizontal coordinate of the module (in screen cells). */
    public int originX;

    /** Vertical coordinate of the module (in screen cells). */
    public int originY;

    /**
     * Only stores the parameters. The Body is not created until setupLevel runs, so body stays
     * null until then.
     */
    public TrackView(GameState game, byte type, int cellX, int cellY) {
        this.game = game;
        this.kind = type;
        this.originX = cellX;
        this.originY = cellY;
    }

	/**
	 * Shared game state: setupLevel reads its recorder, draw reads hud and loader, and finish
	 * reads bots and hud.
	 */
	GameState game;
	
	/**
	 * Builds the body for the current kind and resets phase, animTick and finished, so calling it
	 * again on a finished module makes it drawable again.
	 */
	public final void setupLevel() {
	    phase = 0;
	    animTick = -1;
	    finished = false;
	    /*
	     * Prepare the module's physical representation (Body) and specify its view.
	     */
	    int x0 = originX << 15;
	    int y0 = originY << 15;
	    // For example, originX 3 gives x0 98304, which draw's >> 10 turns into 96.
	    Vector2[] localNodes;
	    // Each kind picks an outline and a style; styles 0, 1, 2 and 4 are drawn as outlined
	    // polygons, and style 3 (kind 5 only) goes through the circle path in draw.
	    switch (kind) {
	        case 2:
	            localNodes = FixedMath.rectPoints(96, 32, false);
	            style = 1;
	            break;

	        case 11:
	            localNodes = FixedMath.rectPoints(256, 32, false);
	            style = 1;
	            break;

	        case 8:
	            localNodes = FixedMath.rectPoints(128, 32, false);
	            style = 1;
	            break;

	        case 10:
	            localNodes = new Vector2[] { new Vector2(32, -96), new Vector2(32, 32), new Vector2(0, 32), new Vector2(0, -96) };
	            // The hand-built outlines are converted before the loop below adds x0 and y0,
	            // which are already in fixed point.
	            FixedMath.toFixedAll(localNodes);
	            style = 1;
	            break;

	        case 6:
	            localNodes = new Vector2[] { new Vector2(33, -63), new Vector2(31, 31), new Vector2(0, 32), new Vector2(0, -64) };
	            FixedMath.toFixedAll(localNodes);
	            style = 1;
	            break;

	        case 5:
	            localNodes = FixedMath.circlePoints(16, 10);
	            style = 3;
	            // The circle's origin moves right by 16384 units, half a cell.
	            x0 += 16384;
	            break;

	        case 3:
	            localNodes = new Vector2[] { new Vector2(32, -64), new Vector2(32, 32), new Vector2(0, 32), new Vector2(0, -64) };
	            FixedMath.toFixedAll(localNodes);
	            style = 1;
	            break;

	        case 0:
	            localNodes = FixedMath.squarePoints(32);
	            style = 0;
	            break;

	        case 1:
	            localNodes = FixedMath.rectPoints(96, 32, false);
	            style = 1;
	            break;

	        case 7:
	            localNodes = FixedMath.rectPoints(64, 32, false);
	            style = 0;
	            break;

	        case 4:
	            localNodes = new Vector2[] { new Vector2(2, 2), new Vector2(62, 2), new Vector2(62, 62), new Vector2(1, 62) };
	            FixedMath.toFixedAll(localNodes);
	            style = 2;
	            // The origin moves up by 32768 units, one whole cell.
	            y0 -= 32768;
	            break;

	        case 9:
	            localNodes = FixedMath.rectPoints(96, 21, false);
	            style = 4;
	            break;

	        default:
	            // An unknown kind leaves localNodes null, so the offset loop below throws
	            // NullPointerException; kind must be one of the cases above.
	            localNodes = null;
	            break;
	    }

	    /*
	     * Configure the module's physical representation as a rigid composite body.
	     */
	    // A new Body is built on every call, so anything still holding the old one keeps a stale
	    // reference.
	    body = new Body(kind == 5 ? 100000 : 0, false, false, kind == 2 || kind == 8 || kind == 11, kind == 0 || kind == 4 || kind == 7 || kind == 9);
	    // Kinds 2, 8 and 11 get 4 iterations, and every other kind gets 3.
	    body.iterations = kind == 2 || kind == 8 || kind == 11 ? 4 : 3;
	    if (kind == 9) {
	        body.stiffness = 2;
	    }
	    body.track = this;
	    if (kind != 5) {
	        // -3 equals ~2, so the else branch clears only the bit of value 2 that the other kinds
	        // set.
	        body.flags |= 2;
	    } else {
	        body.flags &= -3;
	    }
	    // Shifts the local outline to the module's origin, changing the shared Vector2 objects in
	    // place.
	    for (int i = 0; i < localNodes.length; i++) {
	        localNodes[i].x += x0;
	        localNodes[i].y += y0;
	    }

	    // Kind 4 passes 51200 to addLoop; every other kind passes 2048.
	    body.addLoop(localNodes, kind == 4 ? 51200 : 2048);
	    if (kind != 5) {
	        body.addFrame(1024, 1024, -512, -512);
	        // link opposing corners
	        // Each node i is tied to node i + n/2, which for a four-corner loop are the opposite
	        // corners. This uses nodeList before build() runs.
	        int halfCornerCount = body.nodeList.size() >> 1;
	        for (int i = 0; i < halfCornerCount; i++) {
	            body.addConstraint(new Constraint((Node) body.nodeList.elementAt(i), (Node) body.nodeList.elementAt(halfCornerCount + i), 1024, -512, -1));
	        }
	    } else {
	        body.addFrame(1024, 512, -512, -512);
	    }
	    // The mass change below is applied after build(), so it acts on the built nodes array.
	    body.build();
	    if (kind == 6) {
	        body.nodes[2].mass = Integer.MAX_VALUE;
	    }

	    // The new body is recorded only when a recorder exists and is recording.
	    if (game.recorder != null && game.recorder.recording) {
	        game.recorder.record(body);
	    }
	}

	/**
	 * Draws nothing unless phase is 0. Reads the body built by setupLevel, so it needs that call
	 * first.
	 */
	public final void draw(Graphics g) {
	    if (phase == 0) {
	        Body module = body;

	        if (module.prevNodes != null) {
	            boolean moved;

	            moved = false;
	            // Positions are compared after >> 10, and a node counts as moved when it shifted
	            // more than one unit on either axis; for example, 10240 against 7168 gives 10 - 7
	            // = 3, so it moved. The loop stops at the first moved node.
	            for (int i = 0; !moved && i < module.nodes.length; i++) {
	                int dx = module.nodes[i].position.x >> 10;
	                int dy = module.nodes[i].position.y >> 10;
	                dx -= module.prevNodes[i].position.x >> 10;
	                dy -= module.prevNodes[i].position.y >> 10;
	                moved |= dx < -1 || dx > 1 || dy < -1 || dy > 1;
	            }

	            if (moved) {
	                // Once any node has moved, all node positions are copied into prevNodes.
	                for (int i = 0; i < module.nodes.length; i++) {
	                    module.prevNodes[i].position.x = module.nodes[i].position.x;
	                    module.prevNodes[i].position.y = module.nodes[i].position.y;
	                }
	            }
	        }

	        /*
	         * Module rendering.
	         */
	        if (kind == 5) {
	            // Only kind 5 reaches this branch, so style is 3 here.
	            renderers[style].triangulate(body.getNodes(), null);
	            renderers[style].draw(g, 0);

	            module.draw(g, Vector2.ZERO, 3612695);

	            Vector2 center = module.position();
	            // animTick -1 means idle with image 140. A start happens only on frames where
	            // hud.frame is a multiple of 8 and randomInRange(0, 3) returns 0. Then ticks 0 and
	            // 2 draw image 141, tick 1 draws neither image, and reaching 3 returns to idle.
	            if (animTick == -1) {
	                g.drawImage(game.loader.loadImage(140), center.x >> 10, (center.y >> 10) - 2, 96);
	                if ((game.hud.frame & 7) == 0 && FixedMath.randomInRange(0, 3) == 0) {
	                    animTick = 0;
	                }
	            } else {
	                if (animTick != 1) {
	                    g.drawImage(game.loader.loadImage(141), center.x >> 10, (center.y >> 10) - 2, 96);
	                }
	                animTick++;
	                if (animTick == 3) {
	                    animTick = -1;
	                }
	            }
	        } else {
	            /*
	             * Drawing style configuration.
	             */
	            int fillColor = style == 2 ? -14408668 : (style == 4 ? -12630984 : (game.hud.level == 0 ? -9215145 : -12699344));
	            // Styles 2 and 4 have fixed colors; the other styles that reach here (0 and 1)
	            // pick one of two colors by whether hud.level is 0.
	            int outlineColor = style == 2 ? -14009814 : (style == 4 ? -11117743 : (game.hud.level == 0 ? -6715787 : -14212321));

	            /*
	             * Actual rendering.
	             */
	            renderers[style].triangulate(body.getNodes(), null);
	            renderers[style].draw(g, fillColor);

	            Node[] points = body.getNodes();

	            int pointCount = points.length;

	            // pointCache is shared by all modules and only grows: a 4-node module allocates 4
	            // rows, and a later smaller one reuses them.
	            if (pointCache == null || pointCache.length < pointCount) {
	                pointCache = new int[pointCount][2];
	            }

	            for (int i = 0; i < pointCount; i++) {
	                pointCache[i][0] = points[i].position.x >> 10;
	                pointCache[i][1] = points[i].position.y >> 10;
	            }

	            g.setColor(outlineColor);
	            // prevIdx starts at the last node, so the first edge joins node 0 to the last one
	            // and closes the outline.
	            int prevIdx = pointCount - 1;
	            for (int i = 0; i < pointCount; i++) {
	                g.drawLine(pointCache[i][0], pointCache[i][1], pointCache[prevIdx][0], pointCache[prevIdx][1]);
	                prevIdx = i;
	            }

	            /*
	             * Draw additional module-specific details.
	             */
	            if (game.hud.level > 1) {
	                // The details index points 0 to 3, so these styles need at least four nodes.
	                // In expressions like a + (b - a >> 2), subtraction binds before the shift, so
	                // this is a quarter of the edge; for example, a = 10 and b = 106 give 10 + 24
	                // = 34.
	                if (style == 0 || style == 2) {
	                    g.setColor(3026983);

	                    g.drawLine(pointCache[0][0] + (pointCache[1][0] - pointCache[0][0] >> 2), pointCache[0][1] + (pointCache[1][1] - pointCache[0][1] >> 2), pointCache[3][0] - (pointCache[3][0] - pointCache[2][0] >> 2),
	                            pointCache[3][1] - (pointCache[3][1] - pointCache[2][1] >> 2));

	                    g.drawLine(pointCache[1][0] - (pointCache[1][0] - pointCache[0][0] >> 2), pointCache[1][1] - (pointCache[1][1] - pointCache[0][1] >> 2), pointCache[2][0] + (pointCache[3][0] - pointCache[2][0] >> 2),
	                            pointCache[2][1] + (pointCache[3][1] - pointCache[2][1] >> 2));

	                    g.drawLine(pointCache[0][0] + (pointCache[3][0] - pointCache[0][0] >> 2), pointCache[0][1] + (pointCache[3][1] - pointCache[0][1] >> 2), pointCache[1][0] + (pointCache[2][0] - pointCache[1][0] >> 2),
	                            pointCache[1][1] + (pointCache[2][1] - pointCache[1][1] >> 2));

	                    g.drawLine(pointCache[3][0] - (pointCache[3][0] - pointCache[0][0] >> 2), pointCache[3][1] - (pointCache[3][1] - pointCache[0][1] >> 2), pointCache[2][0] - (pointCache[2][0] - pointCache[1][0] >> 2),
	                            pointCache[2][1] - (pointCache[2][1] - pointCache[1][1] >> 2));

	                    g.setColor(style == 2 ? 2767402 : 2564895);

	                    g.drawLine((pointCache[0][0] + pointCache[1][0]) >> 1, (pointCache[0][1] + pointCache[1][1]) >> 1, (pointCache[2][0] + pointCache[3][0]) >> 1, (pointCache[2][1] + pointCache[3][1]) >> 1);

	                    g.drawLine((pointCache[0][0] + pointCache[3][0]) >> 1, (pointCache[0][1] + pointCache[3][1]) >> 1, (pointCache[2][0] + pointCache[1][0]) >> 1, (pointCache[2][1] + pointCache[1][1]) >> 1);
	                } else if (style == 1) {
	                    g.setColor(3026983);

	                    // Style 1 insets its first two lines by an eighth of the edge (>> 3)
	                    // rather than a quarter.
	                    g.drawLine(pointCache[0][0] + (pointCache[1][0] - pointCache[0][0] >> 3), pointCache[0][1] + (pointCache[1][1] - pointCache[0][1] >> 3), pointCache[3][0] - (pointCache[3][0] - pointCache[2][0] >> 3),
	                            pointCache[3][1] - (pointCache[3][1] - pointCache[2][1] >> 3));

	                    g.drawLine(pointCache[1][0] - (pointCache[1][0] - pointCache[0][0] >> 3), pointCache[1][1] - (pointCache[1][1] - pointCache[0][1] >> 3), pointCache[2][0] + (pointCache[3][0] - pointCache[2][0] >> 3),
	                            pointCache[2][1] + (pointCache[3][1] - pointCache[2][1] >> 3));

	                    g.drawLine(((pointCache[0][0] + pointCache[1][0]) >> 1) + (pointCache[1][0] - pointCache[0][0] >> 3), ((pointCache[0][1] + pointCache[1][1]) >> 1) + (pointCache[1][1] - pointCache[0][1] >> 3),
	                            ((pointCache[2][0] + pointCache[3][0]) >> 1) - (pointCache[3][0] - pointCache[2][0] >> 3), ((pointCache[2][1] + pointCache[3][1]) >> 1) - (pointCache[3][1] - pointCache[2][1] >> 3));

	                    g.drawLine(((pointCache[0][0] + pointCache[1][0]) >> 1) - (pointCache[1][0] - pointCache[0][0] >> 3), ((pointCache[0][1] + pointCache[1][1]) >> 1) - (pointCache[1][1] - pointCache[0][1] >> 3),
	                            ((pointCache[2][0] + pointCache[3][0]) >> 1) + (pointCache[3][0] - pointCache[2][0] >> 3), ((pointCache[2][1] + pointCache[3][1]) >> 1) + (pointCache[3][1] - pointCache[2][1] >> 3));

	                    g.drawLine(pointCache[0][0] + (pointCache[3][0] - pointCache[0][0] >> 2), pointCache[0][1] + (pointCache[3][1] - pointCache[0][1] >> 2), pointCache[1][0] + (pointCache[2][0] - pointCache[1][0] >> 2),
	                            pointCache[1][1] + (pointCache[2][1] - pointCache[1][1] >> 2));

	                    g.drawLine(pointCache[3][0] - (pointCache[3][0] - pointCache[0][0] >> 2), pointCache[3][1] - (pointCache[3][1] - pointCache[0][1] >> 2), pointCache[2][0] - (pointCache[2][0] - pointCache[1][0] >> 2),
	                            pointCache[2][1] - (pointCache[2][1] - pointCache[1][1] >> 2));

	                    g.setColor(2564895);
	                    g.drawLine((pointCache[0][0] + pointCache[1][0]) >> 1, (pointCache[0][1] + pointCache[1][1]) >> 1, (pointCache[2][0] + pointCache[3][0]) >> 1, (pointCache[2][1] + pointCache[3][1]) >> 1);

	                    g.drawLine((pointCache[0][0] + pointCache[3][0]) >> 1, (pointCache[0][1] + pointCache[3][1]) >> 1, (pointCache[2][0] + pointCache[1][0]) >> 1, (pointCache[2][1] + pointCache[1][1]) >> 1);

	                    g.drawLine(pointCache[0][0] + (pointCache[1][0] - pointCache[0][0] >> 2), pointCache[0][1] + (pointCache[1][1] - pointCache[0][1] >> 2), pointCache[3][0] - (pointCache[3][0] - pointCache[2][0] >> 2),
	                            pointCache[3][1] - (pointCache[3][1] - pointCache[2][1] >> 2));

	                    g.drawLine(pointCache[1][0] - (pointCache[1][0] - pointCache[0][0] >> 2), pointCache[1][1] - (pointCache[1][1] - pointCache[0][1] >> 2), pointCache[2][0] + (pointCache[3][0] - pointCache[2][0] >> 2),
	                            pointCache[2][1] + (pointCache[3][1] - pointCache[2][1] >> 2));
	                } else if (style == 4) {
	                    // Style 4 draws two quarter-inset lines and one midline across the shape.
	                    g.setColor(-11117743);

	                    g.drawLine(pointCache[0][0] + (pointCache[3][0] - pointCache[0][0] >> 2), pointCache[0][1] + (pointCache[3][1] - pointCache[0][1] >> 2), pointCache[1][0] + (pointCache[2][0] - pointCache[1][0] >> 2),
	                            pointCache[1][1] + (pointCache[2][1] - pointCache[1][1] >> 2));

	                    g.drawLine(pointCache[3][0] - (pointCache[3][0] - pointCache[0][0] >> 2), pointCache[3][1] - (pointCache[3][1] - pointCache[0][1] >> 2), pointCache[2][0] - (pointCache[2][0] - pointCache[1][0] >> 2),
	                            pointCache[2][1] - (pointCache[2][1] - pointCache[1][1] >> 2));

	                    g.drawLine((pointCache[0][0] + pointCache[3][0]) >> 1, (pointCache[0][1] + pointCache[3][1]) >> 1, (pointCache[2][0] + pointCache[1][0]) >> 1, (pointCache[2][1] + pointCache[1][1]) >> 1);
	                }
	            }

	            // Kinds 2, 8 and 11 get a filled 8-by-8 circle centered on the body position.
	            if (kind == 2 || kind == 8 || kind == 11) {
	                g.setColor(2564895);
	                Vector2 center = body.position();
	                g.fillArc((center.x >> 10) - 4, (center.y >> 10) - 4, 8, 8, 0, 360);
	            }
	        }
	    }
	}

	/**
	 * Deactivates this module.
	 */
	public final void finish() {
	    // Phase 2 makes draw skip this module. Every bot is detached from the body, and every
	    // constraint is released.
	    phase = 2;
	    for (int i = 0; i < game.bots.length; i++) {
	        game.bots[i].detachFrom(body);
	    }

	    if (body.constraints != null) {
	        for (int i = 0; i < body.constraints.length; i++) {
	            body.constraints[i].release();
	        }
	    }
	    Vector2 center = body.position();
	    // The body center is passed to hud.placeStart in drawing units, after >> 10.
	    game.hud.placeStart(center.x >> 10, center.y >> 10, 0);
	}

	/**
	 * Indexed by style 0 to 4; it must be filled before draw runs.
	 */
	public static Effects[] renderers;
	/**
	 * Shared by every TrackView and overwritten on each draw.
	 */
	private static int[][] pointCache;
}
