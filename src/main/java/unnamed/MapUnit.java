/*
 * Simulates and draws the enemy units kept in GameState.units, where each slot is reused through
 * activate and freed by returning to state 2. activate builds one or two physics hitboxes for the
 * unit's kind and registers them with level.output. update then runs once per tick: it advances
 * the animation from the static frame and tick tables, applies buoyancy and impact kills, picks
 * the nearest living bot as target, and moves, attacks or spawns other units. deactivate starts
 * the death sequence that update finishes, and draw renders the current frame from the shared
 * sprite table, which loadSprites must fill first. Per-kind arrays are indexed by kind directly,
 * while sprite and animation tables go through typeIndex.
 */
package unnamed;

/**
 * Enemy unit with type-specific behavior and hitbox.
 */
public final class MapUnit {
    /**
     * Shared by all units. Indexed by sprite row (typeIndex), then by a column chosen by
     * stateIndex or an extra overlay column 4, then by frame image. A row stays null when its
     * first resource is missing.
     */
    private static Image[][][] sprites;
    /**
     * Resource ids per sprite row and column, offset by 256 when loaded; -1 marks a column with no
     * images.
     */
    private static final int[][] spriteIds = {
            {279, 280, 288, 293},
            {218, 219, 230, 234, 227},
            {238, -1, 239, 242, 248},
            {251, -1, 256, 252, 304},
            {297, 306},
            {300}
    };
    /**
     * Frame counts handed to the loader and to releaseSprites for each id in spriteIds.
     */
    private static final int[][] spriteFrameCounts = {
            {1, 8, 4, 4, 0},
            {1, 8, 4, 4, 3},
            {1, 0, 3, 6, 3},
            {1, 0, 3, 4, 2},
            {3, 2},
            {4},
    };
    /**
     * Frames each animation plays, indexed by typeIndex row and stateIndex column, before it loops
     * or, in state 1, ends; draw shows nothing once frame reaches this limit.
     */
    private static final byte[][] frameLimits = {
            {1, 8, 4, 4, 0},
            {1, 8, 4, 4, 0},
            {1, 0, 3, 6, 3},
            {8, 0, 3, 4, 0},
            {4, 0, 12, 2, 0},
            {4, 0, 10, 0, 0}
    };
    /**
     * Updates spent on each frame before update advances to the next; a limit of 0 advances on
     * every update.
     */
    private static final byte[][] tickLimits = {
            {0, 2, 2, 4, 0},
            {0, 2, 4, 6, 0},
            {0, 0, 4, 4, 0},
            {2, 0, 4, 4, 0},
            {4, 0, 2, 0, 0},
            {4, 0, 2, 0, 0}
    };

    /**
     * Frame of the attack animation on which a melee hit or a spawn happens, indexed by kind.
     */
    private static int[] attackFrame = {3, 1, 4, -1, 2, 1, 1};
    public static final int[] typeIndex = {0, 1, 2, -1, 3, 4, 5};
    /**
     * Squared-distance limits indexed by kind and compared with lengthSq10 results for keeping or
     * acquiring a target; engageRange and sightRange use the same scale.
     */
    private static final int[] chaseRange = {52428800, 1048576000, 1048576000, -1, Integer.MAX_VALUE,
            Integer.MAX_VALUE, Integer.MAX_VALUE};
    /**
     * Horizontal push per update for walkers; for kind 4 it is the base that body.index speed
     * builds toward.
     */
    private static final int[] moveSpeed = {500, 400, 250, 0, 2764, 0, 0};
    private static final int[] engageRange = {3145728, 2621440, Integer.MAX_VALUE, -1, 5242880,
            Integer.MAX_VALUE, 3145728};
    private static int[] sightRange = {1992294, 2621440, 0, -1, 6291456, -1, 3145728};
    /**
     * Horizontal movement per update, in position units, that separates standing from walking.
     */
    private static final int[] walkThreshold = {500, 300, 200, 0, 0, 0, 0};
    public static final int[] damage = {10240, 20480, 0, -1, 2560, 512, 512};
    private static final int[] impactLimit = {3072, 3072, 0, -1, 0};

    /**
     * Main physics body. body.index is reused per kind: a speed for kind 4, an arm step from 0 to
     * 3 for kind 5, and the extended length for kind 6.
     */
    public Hitbox body;
    /**
     * Second hitbox linked to body through parent, created only for kind 1 and held at
     * partnerOffsetY from the body by update.
     */
    public Hitbox partner;
    public byte kind;
    /**
     * Updates left before update deactivates the unit, or -1 for none; while it is set, deactivate
     * and the melee hit play no sound.
     */
    public int countdown;
    private int partnerOffsetY;
    /**
     * 2 is a free slot skipped by update and draw, 1 the death sequence, 5 the partner fade-out, 3
     * walking, 4 attacking, 0 standing, 6 a kind 5 pose.
     */
    public byte state;
    private boolean facingRight;
    /**
     * Bot being chased; cleared when it dies, leaves chaseRange, or on deactivate.
     */
    private Bot target;
    private byte frame;
    private byte tick;
    /**
     * Whether the body overlapped water on the previous update, so a splash is emitted only on
     * entry.
     */
    private boolean inWater;
    private boolean canWalk;
    /**
     * For most kinds, a countdown decremented each update that holds off attacking. For kind 6 it
     * is a signed segment count: its magnitude sets the column length and its sign the direction.
     */
    private int delay;
    /**
     * Cached array returned by getBounds; every call overwrites it, so callers must not keep the
     * result.
     */
    private int[] bounds;
    private GameState level;

    /**
     * A new unit starts as a free slot (state 2) until activate is called.
     */
    public MapUnit(GameState owner) {
        level = owner;
        state = 2;
    }

    /**
     * Changes state and restarts the animation. For kinds 2 and 5 entering state 4, it first looks
     * for a free slot (state 2, kind 0). Without one the state stays as it is, but kind 5 still
     * gets delay 100, which postpones its next attempt by 100 updates. Kind 2 gets delay 45 only
     * when the switch goes through.
     */
    private void setState(byte value) {
        // Attacking spawners only switch state while a free unit slot exists
        if ((kind == 2 || kind == 5) && value == 4) {
            int count = level.units.length;
            boolean hasDrop = false;
            for (int i = 0; i < count; i++) {
                if (level.units[i].state == 2 && level.units[i].kind == 0) {
                    hasDrop = true;
                    break;
                }
            }
            if (kind == 5) delay = 100;
            if (hasDrop && kind == 2) delay = 45;
            if (!hasDrop) return;
        }
        state = value;
        frame = 0;
        tick = 0;
    }

    /**
     * Activates units[index] as a kind 6 column beside this unit. In level 32, slots 0 and 1 go to
     * fixed offsets on either side. Otherwise a coin flip chooses an air drop, which starts higher
     * and extends downward, or an upward column. A random tile offset is then redrawn while
     * another active kind 6 unit sits on that tile, for up to 100 attempts.
     */
    private void deployUnit(int index) {
        MapUnit unit = level.units[index];
        // Tile coordinates; positions carry 15 fraction bits per tile, as the << 15 below converts
        // back.
        int baseX = body.particle.position.x >> 15;
        int baseY = body.particle.position.y >> 15;
        boolean airDrop = false;
        Vector2 spawnPos;
        if (level.level == 32 && index <= 1) {
            int offset = index == 0 ? -3 : 3;
            spawnPos = body.particle.position.plus(new Vector2(offset << 15, 311296));
        } else {
            airDrop = FixedMath.randomInRange(0, 1) == 1;
            // Moves the tile row checked for occupancy up by 3 for air drops.
            if (airDrop) baseY -= 3;
            int attempts = 0;
            int offset;
            while (true) {
                if (level.level == 32) {
                    // In level 32, even slots deploy to the left and odd slots to the right.
                    if ((index & 1) == 0) {
                        offset = FixedMath.randomInRange(-6, -2);
                    } else {
                        offset = FixedMath.randomInRange(2, 6);
                    }
                } else {
                    if (airDrop) {
                        offset = FixedMath.randomInRange(-8, 1);
                    } else {
                        offset = FixedMath.randomInRange(-7, -2);
                    }
                }
                boolean blocked = false;
                for (int i = 0; i < level.units.length; i++) {
                    MapUnit other = level.units[i];
                    if (other.kind == 6 && !other.isIdle()
                            && (other.body.particle.position.x >> 15) == baseX + offset
                            && (other.body.particle.position.y >> 15) == baseY) {
                        blocked = true;
                    }
                }
                attempts++;
                if (!blocked) break;
                // After 100 attempts the last offset is kept even if that tile is occupied.
                if (attempts >= 100) break;
            }
            spawnPos = body.particle.position.plus(new Vector2(offset << 15,
                    16384 - (airDrop ? 131072 : 0)));
        }
        unit.activate((byte) 6, spawnPos, true);
        // In level 28, deployed columns deactivate after 200 updates.
        if (level.level == 28) unit.countdown = 200;
        if (airDrop) {
            unit.body.particle.position.y += unit.body.radius << 1;
            // A negative delay makes the column extend downward in draw, getBounds and update; its
            // magnitude, 1 or 2, is the number of 32-pixel segments.
            unit.delay = -FixedMath.randomInRange(1, 2);
        } else if (level.level == 32 && index <= 1) {
            unit.delay = 2;
        } else {
            unit.delay = FixedMath.randomInRange(1, 2);
        }
    }

    /**
     * Loads images for every sprite row whose first resource exists. The outer table is allocated
     * only once, so repeated calls refill the same array.
     */
    public static void loadSprites(ResourceLoader loader) {
        if (sprites == null) sprites = new Image[spriteIds.length][][];
        for (int i = 0; i < sprites.length; i++) {
            if (loader.find(spriteIds[i][0] + 256) == null) {
                sprites[i] = null;
            } else {
                sprites[i] = new Image[spriteIds[i].length][];
                for (int j = 0; j < sprites[i].length; j++) {
                    if (spriteIds[i][j] != -1) {
                        // The last argument is true only for the first two rows.
                        sprites[i][j] = loader.loadImages(spriteIds[i][j] + 256,
                                spriteFrameCounts[i][j], i < 2);
                    }
                }
            }
        }
    }

    /**
     * Releases every frame resource of one sprite row. id is a row index, and each frame is its
     * own resource numbered consecutively from the column's id + 256. The sprites array itself is
     * left untouched.
     */
    public static void releaseSprites(ResourceLoader loader, int id) {
        for (int j = 0; j < spriteIds[id].length; j++) {
            if (spriteIds[id][j] != -1) {
                for (int frameIndex = 0; frameIndex < spriteFrameCounts[id][j]; frameIndex++) {
                    loader.release(spriteIds[id][j] + 256 + frameIndex);
                }
            }
        }
    }

    /**
     * Maps state to the animation column: 3 gives 1, 1 gives 2, 4 gives 3, 5 gives 4, and 0, 2 and
     * 6 fall through to column 0.
     */
    private int stateIndex() {
        switch (state) {
            case 1:
                return 2;
            case 3:
                return 1;
            case 4:
                return 3;
            case 5:
                return 4;
            case 6:
                break;
        }
        return 0;
    }

    /**
     * Reinitializes this slot as a unit of the given kind at position. activate does not register
     * kind 4's body with level.output, and deactivate skips removing it. Kind 1 gets a body plus a
     * partner linked to it through parent. The other kinds get a single body.
     */
    public final void activate(byte type, Vector2 position, boolean facingLeft) {
        kind = type;
        state = 0;
        facingRight = false;
        inWater = false;
        body = null;
        partner = null;
        frame = 0;
        tick = 0;
        countdown = -1;
        delay = 0;
        if (kind == 4) {
            body = new Hitbox(new Node(position, 0), 39936);
            body.index = 0;
            canWalk = false;
        } else {
            if (kind == 0) {
                body = new Hitbox(new Node(position, 6144), 12288);
                canWalk = true;
            } else if (kind == 1) {
                // This changes the caller's vector itself, so both kind 1 hitboxes start from the
                // shifted point.
                position.y += 3072;
                body = new Hitbox(new Node(position, 16384), 13312);
                // The partner starts one tile (32768) above the body.
                partner = new Hitbox(new Node(position.minus(new Vector2(0, 32768)), 16384), 14336);
                partner.contactCount = 2;
                partner.userData = this;
                body.contactCount = 5;
                body.userData = this;
                partner.index = 0;
                if (level.output != null && level.output.enabled) level.output.addHitbox(partner);
                // Stored so update can keep the pair at this vertical distance.
                partnerOffsetY = partner.particle.position.y - body.particle.position.y;
                partner.parent = body;
                body.parent = partner;
                canWalk = true;
            } else if (kind == 2) {
                // The large second Node argument gives kinds 2, 5 and 6 an effectively immovable
                // body, compared with the small values for 0 and 1.
                body = new Hitbox(new Node(position, 1000000), 15360);
                canWalk = false;
            } else if (kind == 5) {
                body = new Hitbox(new Node(position.minus(new Vector2(0, 32768)),
                        Integer.MAX_VALUE), 45056);
                body.index = 0;
                delay = 40;
                canWalk = false;
            } else if (kind == 6) {
                body = new Hitbox(new Node(position.minus(new Vector2(0, 13312)),
                        Integer.MAX_VALUE), 13312);
                body.index = 0;
                canWalk = false;
            }
            // Single-body kinds point userData back at this unit, as kind 1 does for both of its
            // hitboxes.
            if (partner == null) {
                body.contactCount = 2;
                body.userData = this;
            }
            // Kinds 5 and 6 keep index 0 because update uses body.index as their counter.
            if (kind != 5 && kind != 6) body.index = 102;
            if (level.output != null && level.output.enabled) level.output.addHitbox(body);
        }
    }

    /**
     * Draws at the pixel position (position >> 10). A free slot draws nothing. Once frame reaches
     * the animation's frame limit, only the kind 1 partner marker below is still drawn.
     */
    public final void draw(Graphics g) {
        if (state == 2) return;
        int stateIdx = stateIndex();
        if (frame < frameLimits[typeIndex[kind]][stateIdx]) {
            int px = body.particle.position.x >> 10;
            int py = body.particle.position.y >> 10;
            if (kind == 4) {
                Image ref = sprites[typeIndex[kind]][0][0];
                int flipFrame = frame;
                // Standing kind 4 bobs instead of animating. Frames 0 to 3 give y offsets -4, -2,
                // 0, 2, and frames 4 to 7 give 2, 0, -2, -4, while sprite frame 0 is shown
                // throughout.
                if (stateIdx == 0) {
                    if (frame < 4) {
                        py += (frame << 1) - 4;
                        flipFrame = 0;
                    } else {
                        py += ((7 - frame) << 1) - 4;
                        flipFrame = 0;
                    }
                }
                // The x shift centers frames of a different width against the first standing
                // frame, mirrored by facing.
                ResourceLoader.drawSprite(g, sprites[typeIndex[kind]][stateIdx],
                        px + (sprites[typeIndex[kind]][stateIdx][flipFrame].bitmap.getWidth()
                                - ref.bitmap.getWidth() >> 1)
                                * (facingRight ? 1 : -1),
                        py + (ref.bitmap.getHeight() >> 1), flipFrame, !facingRight, false, 66);
                if (state == 0 || state == 3) {
                    int spriteIdx = -1;
                    // The column 4 overlay follows the HUD input bits. When bit 0x10 is clear, a
                    // direction field of 0 or 2 selects image 0, 1 selects image 1, and any other
                    // value draws nothing.
                    if ((level.hud.inputBits & 0x10) == 0) {
                        int dir = level.hud.inputBits >> 1 & 15;
                        if (dir != 0 && dir != 2) {
                            if (dir == 1) spriteIdx = 1;
                        } else {
                            spriteIdx = 0;
                        }
                    }
                    if (spriteIdx != -1) {
                        ResourceLoader.drawSprite(g, sprites[typeIndex[kind]][4],
                                px + (facingRight ? 1 : -1) * 11, py - 15, spriteIdx, !facingRight,
                                false, 96);
                    }
                }
            } else if (kind == 5) {
                py += 48;
                // In state 1 the kind 5 sprite sinks as frames advance: 7 pixels per frame in
                // level 32 and 10 elsewhere.
                if (state == 1) {
                    if (level.level == 32) {
                        py += frame * 7;
                    } else {
                        py += frame * 10;
                    }
                }
                Image[] images = sprites[typeIndex[kind]][0];
                g.drawImage(images[0], px, py, 66);
                int spriteIdx = -1;
                if ((level.hud.inputBits & 0x10) == 0) {
                    int dir = level.hud.inputBits >> 1 & 15;
                    if (dir != 0 && dir != 2) {
                        if (dir == 1) spriteIdx = 1;
                    } else {
                        spriteIdx = 0;
                    }
                }
                if (state == 6) spriteIdx = 1;
                if (spriteIdx != -1) {
                    g.drawImage(sprites[typeIndex[kind]][1][spriteIdx], px, py, 66);
                }
                ResourceLoader.drawSprite(g, images, px - 16, py, 2, false, false, 10);
                ResourceLoader.drawSprite(g, images, px + 16, py, 2, true, false, 6);
                int yOffset = py - 37;
                // armFrame is this row's standing frame count (4), so frames 0 to 3 give arm
                // swings ax of 0, 2, 0 and -2.
                int armFrame = frameLimits[typeIndex[kind]][0];
                int ax = 0;
                if (!isIdle()) {
                    if (frame << 1 < armFrame >> 1) {
                        ax = frame << 1;
                    } else {
                        ax = armFrame - (frame << 1);
                    }
                }
                // The arms spread with body.index, from -2 at index 0 to 16 at index 3. Once the
                // index is above 0, the swing goes into x instead of y.
                int xOffset = body.index * 6 - 2;
                if (body.index > 0) {
                    xOffset += ax;
                    ax = 0;
                }
                if (state == 6) {
                    yOffset += 5;
                    xOffset = -10;
                    ax = -3;
                }
                ResourceLoader.drawSprite(g, images, px - xOffset, yOffset + (armFrame >> 1) - ax,
                        1, false, false, 10);
                ResourceLoader.drawSprite(g, images, px + xOffset, yOffset + ax, 1, true,
                        false, 6);
            } else if (kind == 6) {
                // Draws count segments of 32 pixels stacked from baseDy in the column's direction.
                // baseDy = py + direction * (count*32 - body.index + radius in pixels), so the
                // column slides out as body.index grows. With count 2, index 0 offsets by 64 plus
                // the radius, while index 64 offsets by the radius alone.
                int count = delay < 0 ? -delay : delay;
                int direction = delay < 0 ? -1 : 1;
                int baseDy = py + direction * ((count * 32 - body.index << 5) / 32
                        + (body.radius >> 10));
                for (int i = 0; i < count; i++) {
                    g.drawImage(sprites[typeIndex[kind]][0][frame], px, baseDy - (i << 5) * direction,
                            (delay < 0 ? 16 : 2) | 0x40);
                }
            } else if (kind == 2) {
                // Kind 2 is drawn 16 pixels low. On attack frames 3 to 5, an extra column 4 image
                // (frame - 3) is drawn 14 pixels above.
                g.drawImage(sprites[typeIndex[kind]][stateIdx][frame], px, py + 16, 66);
                if (stateIdx == 3 && frame >= 3 && frame <= 5) {
                    g.drawImage(sprites[typeIndex[kind]][4][frame - 3], px, py - 14, 66);
                }
            } else {
                if (kind == 0) {
                    py += 12;
                } else if (kind == 1) {
                    py += 13;
                }
                ResourceLoader.drawSprite(g, sprites[typeIndex[kind]][stateIdx], px, py, frame,
                        facingRight, true, 66);
            }
        }
        if (partner != null) {
            if (state == 5) {
                // The fading partner shrinks as a dark disc, from full radius at frame 0 to
                // nothing at frame 5. For example, radius 14336 at frame 2 gives 14336*3/5 >> 10 =
                // 8 pixels.
                int fade = partner.radius * (5 - frame) / 5 >> 10;
                g.setColorRgb(49, 49, 49);
                g.fillArc((partner.particle.position.x >> 10) - fade,
                        (partner.particle.position.y >> 10) - fade, fade << 1, fade << 1, 0, 360);
            } else {
                // The marker icon is 2 while attacking or dying and 1 otherwise. It becomes 0 when
                // the target is above and more vertical than horizontal, and only icons 1 and 2
                // are mirrored.
                int icon = state != 4 && state != 1 ? 1 : 2;
                if (target != null) {
                    Vector2 delta = target.body.position().minus(partner.particle.position);
                    if (delta.y < 0) {
                        int horizontal = delta.x < 0 ? -delta.x : delta.x;
                        if (horizontal < -delta.y) icon = 0;
                    }
                }
                ResourceLoader.drawSprite(g, sprites[kind][4],
                        partner.particle.position.x >> 10,
                        partner.particle.position.y >> 10, icon,
                        icon != 0 && facingRight, true, 96);
            }
        }
    }

    /**
     * Returns min x, min y, max x, max y. For kind 6 the box covers the body plus |delay| tiles in
     * the column's direction, at full length even while the column is still extending. For kind 1
     * it is the partner's box extended downward by 38912.
     */
    public final int[] getBounds() {
        if (kind == 6) {
            if (bounds == null) bounds = new int[4];
            bounds[0] = body.particle.position.x - body.radius;
            bounds[2] = body.particle.position.x + body.radius;
            bounds[3] = bounds[1] = body.particle.position.y + body.radius * (delay < 0 ? -1 : 1);
            if (delay < 0) {
                bounds[3] += -delay << 15;
            } else {
                bounds[1] -= delay << 15;
            }
            return bounds;
        }
        if (partner == null) return body.getBounds();
        if (bounds == null) bounds = new int[4];
        int[] pBounds = partner.getBounds();
        bounds[0] = pBounds[0];
        bounds[1] = pBounds[1];
        bounds[2] = pBounds[2];
        bounds[3] = pBounds[3];
        if (kind == 1) bounds[3] += 38912;
        return bounds;
    }

    /**
     * The death sequence, the free slot and the fade-out count as idle. deactivate returns early
     * for these, and level 32 kind 5 uses this to see whether slots 0 and 1 are gone.
     */
    public final boolean isIdle() {
        return state == 1 || state == 2 || state == 5;
    }

    /**
     * Runs one tick. The animation advances before behavior runs, and state 1 returns right after
     * the animation step, so dying units neither move nor attack.
     */
    public final void update() {
        if (state == 2) return;
        // A dying kind 6 column retracts by 3 per update. It then frees its slot by resetting to
        // kind 0, which is what spawners search for.
        if (kind == 6 && state == 1) {
            body.index -= 3;
            if (body.index <= 0) {
                state = 2;
                kind = 0;
            }
            return;
        }
        int stateIdx = stateIndex();
        // The partner fade advances a frame every second update. At frame 5 it frees the slot and
        // removes the partner hitbox; deactivate has already removed the body.
        if (stateIdx == 4) {
            if (tick == 1) {
                tick = 0;
                frame++;
                if (frame == 5) {
                    state = 2;
                    level.output.removeHitboxAt(partner.slot);
                }
            } else {
                tick++;
            }
            return;
        }
        // tick is checked before it is incremented. With a limit of 2, the frame advances after
        // the third update and then every second update. tick is 1 on the update a new frame
        // begins, which the attack code uses to act once per frame.
        if (tick >= tickLimits[typeIndex[kind]][stateIdx]) {
            tick = 0;
            frame++;
            if (state == 1) {
                if (partner != null) {
                    // Kind 1 waits at least 15 frames, and until partner flag 2 is set, before
                    // fading out.
                    if (frame >= 15 && (partner.particle.flags & 2) != 0) {
                        state = 5;
                        frame = 0;
                        tick = 0;
                        return;
                    }
                } else if (frame == frameLimits[typeIndex[kind]][stateIdx]) {
                    state = 2;
                    if (kind == 4 || kind == 5) level.hud.stage = 6;
                    if (kind == 5) {
                        state = 1;
                        frame--;
                    }
                    return;
                }
            } else if (frame == frameLimits[typeIndex[kind]][stateIdx]) {
                frame = 0;
                // An attack cycle that ends with delay still pending returns to standing.
                if (stateIdx == 3 && delay > 0) {
                    setState((byte) 0);
                }
            }
        }
        tick++;
        if (state == 1) return;
        if (level.level != 5 && (body.particle.flags & 2) != 0
                && (body.particle.flags & 64) != 0) {
            // A body in contact that moves farther than impactLimit up or down in one tick is
            // destroyed. Every bot gains 30 points. impactLimit only has entries for kinds 0 to 4.
            int speedY = body.particle.position.y - body.particle.previous.y;
            if (speedY > impactLimit[kind] || speedY < -impactLimit[kind]) {
                for (int i = 0; i < level.bots.length; i++) level.scores[i] += 30;
                Vector2 pos = body.particle.position;
                level.hud.mark(pos.x >> 10, pos.y >> 10, 30, 30);
                deactivate();
                return;
            }
        }
        // Kind 2 falling below the level's bottom row is freed directly, without the death
        // sequence.
        if (kind == 2 && body.getBounds()[1] >= level.height << 15) {
            state = 2;
            return;
        }
        int waterRow = level.waterRow(body.getBounds());
        if (waterRow != -1) {
            // A splash is emitted only on the update the body enters water, and only while
            // hitsLeft > 0 and the body overlaps hud.bounds.
            if (!inWater && level.hud.hitsLeft > 0
                    && FixedMath.intersects(level.hud.bounds, body.getBounds())) {
                level.hud.emit(body.particle.position.x >> 10, waterRow << 5, 2);
            }
            inWater = true;
            // relY is the fraction of the body below the water line, in units of 1/1024, capped at
            // 1. The push upward scales up to 400 at full depth, minus a damping term based on its
            // vertical motion in the last tick.
            int relY = (int) ((((long) (body.bounds[3] - (waterRow << 15)) << 10)
                    / (body.bounds[3] - body.bounds[1])));
            if (relY > 1024) relY = 1024;
            if (relY > 0) {
                // A half-submerged body gives relY 512 and impulse -200*512 >> 9 = -200; full
                // depth gives -400. The damping term subtracts 1/64 of the last update's vertical
                // movement.
                int impulse = (int) (-200L * relY >> 9);
                int damping = body.particle.position.y - body.particle.previous.y >> 6;
                body.push(new Vector2(0, impulse - damping));
            }
        } else {
            inWater = false;
        }
        // Keeps kind 1's pair together. Both hitboxes take the average x, and half the deviation
        // from partnerOffsetY is taken out of each. For example, a stored offset of -32768 with an
        // actual offset of -30720 moves the partner up 1024 and the body down 1024, restoring
        // -32768 exactly.
        if (partner != null) {
            int alignX = partner.particle.position.x + body.particle.position.x >> 1;
            partner.particle.position.x = alignX;
            body.particle.position.x = alignX;
            int offsetY = partner.particle.position.y - body.particle.position.y - partnerOffsetY >> 1;
            partner.particle.position.y -= offsetY;
            body.particle.position.y += offsetY;
        }
        int distSq;
        Vector2 position;
        // Level 0 is scripted. The unit is pushed left at quarter speed while hud.stage is at most
        // 1, then right at double speed until tile column 19, and it is held in the walking state.
        // This branch dereferences partner, so it needs a two-hitbox unit.
        if (level.level == 0) {
            int speed;
            if (level.hud.stage <= 1) {
                speed = -moveSpeed[kind] >> 2;
                facingRight = false;
            } else {
                if (body.particle.position.x >> 15 >= 19) {
                    speed = -moveSpeed[kind] >> 2;
                } else {
                    speed = moveSpeed[kind] << 1;
                }
                facingRight = true;
            }
            body.push(new Vector2(speed, 0));
            if (state != 3) setState((byte) 3);
            // Once the partner drops below the level, the stage advances, and the level drops its
            // tracks, constraints and units. The two particles are handed to output and the HUD is
            // reset and triggered.
            if (partner.particle.position.y >> 15 >= level.height) {
                level.hud.stage++;
                level.output.removeBody(level.tracks[0].body);
                level.output.removeBody(level.tracks[1].body);
                level.output.addParticle(body.particle);
                level.output.addParticle(partner.particle);
                level.tracks = new TrackView[0];
                level.constraints = new Constraint[0];
                level.units = new MapUnit[0];
                level.hud.reset();
                level.hud.trigger(15);
            }
        } else {
            position = body.particle.position;
            if (target != null) {
                if (target.isDead()) {
                    target = null;
                } else if (target.body.position().minus(position).lengthSq10() > chaseRange[kind]) {
                    target = null;
                }
            }
            if (target == null) {
                // Picks the nearest living bot within chaseRange; negative squared lengths are
                // rejected.
                for (int i = 0; i < level.bots.length; i++) {
                    if (!level.bots[i].isDead()) {
                        distSq = level.bots[i].body.position().minus(position).lengthSq10();
                        if (distSq >= 0 && distSq <= chaseRange[kind]) {
                            if (target == null
                                    || distSq < target.body.position().minus(position).lengthSq10()) {
                                target = level.bots[i];
                            }
                        }
                    }
                }
            }
            if (target != null) {
                Vector2 direct = target.body.position().minus(position);
                // Kind 4 flies: position is moved directly rather than pushed, and it stops
                // approaching within half of sightRange. body.index speed grows by moveSpeed/60
                // (46) while below half of moveSpeed (1382), so it can settle at 1426.
                if (kind == 4) {
                    if (level.level != -1 && level.level != 20) {
                        if (level.hud.stage == 0) {
                            facingRight = true;
                            return;
                        }
                        if (level.hud.stage == 4) {
                            level.hud.stage = 5;
                            deactivate();
                        }
                        if (direct.lengthSq10() > sightRange[kind] / 2) {
                            direct.normalize();
                            if (body.index < moveSpeed[kind] / 2) {
                                body.index += moveSpeed[kind] / 60;
                            }
                            direct.scale(body.index);
                            position.add(direct);
                            facingRight = direct.x >= 0;
                            body.boundsDirty = true;
                        }
                        if (level.hud.stage == 3
                                && FixedMath.containsRect(level.hud.bounds, body.getBounds())) {
                            level.hud.stage = 4;
                            level.hud.trigger(92);
                        }
                    } else {
                        // In levels -1 and 20, speed ramps by moveSpeed/30 up to full moveSpeed.
                        // Stage 3 ends when a tile of value 30 lies in the surrounding 3x3 tiles.
                        // The update returns unless the stage is 1, so the attack code below runs
                        // only in stage 1.
                        if (level.level == -1) level.hud.stage = 1;
                        if (level.hud.stage == 0) {
                            facingRight = true;
                            return;
                        }
                        if (direct.lengthSq10() > sightRange[kind] / 2) {
                            direct.normalize();
                            if (body.index < moveSpeed[kind]) {
                                body.index += moveSpeed[kind] / 30;
                            }
                            direct.scale(body.index);
                            position.add(direct);
                            facingRight = direct.x >= 0;
                            body.boundsDirty = true;
                        }
                        if (level.hud.stage == 3) {
                            int px = position.x >> 15;
                            int py = position.y >> 15;
                            boolean active = false;
                            for (int tx = px - 1; tx <= px + 1; tx++) {
                                for (int ty = py - 1; ty <= py + 1; ty++) {
                                    if (tx >= 0 && ty >= 0 && tx < level.width && ty < level.height) {
                                        if (level.tiles[0][tx][ty] == 30) active = true;
                                    }
                                }
                            }
                            if (active) {
                                level.hud.stage = 4;
                                return;
                            }
                        }
                        if (level.hud.stage == 4) {
                            level.hud.stage = 5;
                            deactivate();
                        }
                        if (level.hud.stage != 1) return;
                    }
                } else {
                    // The ±5120 dead zone stops facing from flipping while the target is nearly
                    // straight above or below.
                    if (direct.x < -5120) facingRight = false;
                    if (direct.x > 5120) facingRight = true;
                    // Walkers push only while farther than sightRange, and only when in water or
                    // when body flag 1 is set.
                    if (direct.lengthSq10() > sightRange[kind] && canWalk
                            && (inWater || (body.particle.flags & 1) != 0)) {
                        int speed;
                        if ((body.particle.flags & 1) != 0 && inWater) {
                            // Chase speed is halved when on the ground in water, reduced to
                            // 1/16 when in water but off the ground, and full when on the ground
                            // out of water.
                            speed = moveSpeed[kind] >> 1;
                        } else if (inWater) {
                            speed = moveSpeed[kind] >> 4;
                        } else {
                            speed = moveSpeed[kind];
                        }
                        body.push(new Vector2(facingRight ? speed : -speed, 0));
                    }
                }
            }
            // In state 4, kind 2 keeps attacking without a target, while other kinds stand down
            // once the target is lost. Outside engageRange, non-walkers stand and walkers walk.
            if (state == 4) {
                if (target == null && kind != 2) {
                    setState((byte) 0);
                } else if (target == null
                        || target.body.position().minus(position).lengthSq10() <= engageRange[kind]) {
                    if (kind != 2 && kind != 5 || level.level == 67) {
                        // The hit lands once per cycle, on the update the attack frame begins, and
                        // only within sightRange; kind 4 then loses its built-up speed.
                        if (frame == attackFrame[kind] && tick == 1 && target != null
                                && target.body.position().minus(position).lengthSq10() <= sightRange[kind]) {
                            if (countdown == -1
                                    && FixedMath.intersects(level.hud.bounds, getBounds())) {
                                level.runner.playSound(10, false);
                            }
                            target.damage(damage[kind]);
                            if (kind == 4) body.index = 0;
                        }
                    } else if (frame == attackFrame[kind] && tick == 1) {
                        // Spawners use the first free slot (state 2, kind 0).
                        int count = level.units.length;
                        for (int i = 0; i < count; i++) {
                            MapUnit slot = level.units[i];
                            if (slot.state == 2 && slot.kind == 0) {
                                if (kind == 2) {
                                    if (FixedMath.intersects(level.hud.bounds, getBounds())) {
                                        level.runner.playSound(11, false);
                                    }
                                    // Kind 2 launches a kind 0 unit above itself. Its motion is
                                    // set through previous, since position minus previous is the
                                    // per-update movement: 1 to 2 pixels toward facing and 2 to 5
                                    // upward. countdown 60 deactivates it after 60 updates.
                                    slot.activate((byte) 0, position.plus(new Vector2(0, -23552)), true);
                                    slot.countdown = 60;
                                    slot.body.particle.previous.x = slot.body.particle.position.x
                                            + ((facingRight ? -1 : 1)
                                            * FixedMath.randomInRange(1, 2) << 10);
                                    slot.body.particle.previous.y = slot.body.particle.position.y
                                            + (FixedMath.randomInRange(2, 5) << 10);
                                    break;
                                }
                                // In level 32, slots 0 and 1 are reserved for the fixed
                                // deployments, so the loop moves on to the next free slot.
                                if (level.level != 32 || i > 1) {
                                    deployUnit(i);
                                    break;
                                }
                            }
                        }
                    }
                } else if (!canWalk) {
                    setState((byte) 0);
                } else {
                    setState((byte) 3);
                }
            } else if (kind == 5) {
                // In level 28 at stage 2, kind 5 deactivates once its box lies fully inside
                // hud.bounds.
                if (level.level == 28 && level.hud.stage == 2
                        && FixedMath.containsRect(level.hud.bounds, getBounds())) {
                    deactivate();
                    return;
                }
                // Level 32 opens by deploying every slot but the last, then sets stage 1 so this
                // happens once.
                if (level.level == 32 && level.hud.stage == 0) {
                    for (int i = 0; i < level.units.length - 1; i++) deployUnit(i);
                    level.hud.stage = 1;
                }
                // An attack starts only with the arm step at 0 and delay expired. delay is 40
                // after activate and 100 after each attack attempt.
                if (state == 0 && level.hud.stage == 1 && body.index == 0 && delay == 0) {
                    setState((byte) 4);
                }
                if (state == 0 && target != null
                        && (level.level == -1 || level.level == 32)) {
                    // body.index steps toward 3 while the target is within one tile horizontally.
                    // At 3 the hitbox is removed, and it is re-added when the index drops from 3.
                    // deactivate skips removal at index 3 because the hitbox is already out.
                    int dx = body.particle.position.x - target.body.position().x;
                    boolean aligned = (dx < 0 ? -dx : dx) < 32768;
                    // Alignment is cancelled when slots 0 and 1 are both idle and the target's
                    // bottom is above this body's top.
                    if (level.units[0].isIdle() && level.units[1].isIdle()
                            && target.body.bounds()[3] < body.particle.position.y - body.radius) {
                        aligned = false;
                    }
                    if (aligned && body.index < 3) {
                        body.index++;
                        if (body.index == 3) {
                            level.output.removeHitboxAt(body.slot);
                        }
                    } else if (!aligned && body.index > 0) {
                        if (body.index-- == 3) level.output.addHitbox(body);
                    }
                }
                if (state == 0 && level.level == 32 && body.index == 0
                        && level.units[0].isIdle() && level.units[1].isIdle() && target != null
                        && target.body.position().y < body.particle.position.y + body.radius) {
                    setState((byte) 6);
                    level.hud.trigger(118);
                    target.moveMode = 2;
                }
            } else if (kind == 6) {
                // A kind 6 column extends by 3 per update up to 32 per segment. It damages the
                // target on every update their boxes overlap, not once per attack cycle.
                int length = (delay < 0 ? -delay : delay) * 32;
                if (body.index < length) {
                    body.index += 3;
                    if (body.index > length) body.index = length;
                }
                if (target != null && FixedMath.intersects(target.body.bounds(), getBounds())) {
                    target.damage(damage[kind]);
                }
            } else if (kind == 2 || target != null && delay == 0
                    && target.body.position().minus(position).lengthSq10() <= engageRange[kind]) {
                setState((byte) 4);
            } else if (state == 3) {
                // Walking turns to standing when the last update's horizontal movement is inside
                // ±walkThreshold. For kind 0, a movement of 499 against 500 stops the walk.
                int dx = body.particle.position.x - body.particle.previous.x;
                if (dx > -walkThreshold[kind] && dx < walkThreshold[kind]) setState((byte) 0);
            } else if (canWalk && state == 0) {
                int dx = body.particle.position.x - body.particle.previous.x;
                if (dx <= -walkThreshold[kind] || dx >= walkThreshold[kind]) setState((byte) 3);
            }
            // delay counts down for every kind but 6, where it holds the segment count instead.
            if (kind != 6 && delay > 0) delay--;
            if (countdown != -1) {
                countdown--;
                if (countdown == 0) deactivate();
            }
        }
    }

    /**
     * Starts the death sequence. It plays a sound when visible and no countdown is set (for kind 5
     * only in level 32), enters state 1, drops the target and removes the body hitbox. For kind 5
     * it edits layer 1 tiles in levels 28 and 32. On an idle unit it does nothing.
     */
    public final void deactivate() {
        if (isIdle()) return;
        if ((kind != 5 || level.level == 32) && countdown == -1
                && FixedMath.intersects(level.hud.bounds, getBounds())) {
            level.runner.playSound(kind == 1 ? 8 : 4, false);
        }
        setState((byte) 1);
        target = null;
        // activate does not register kind 4's body, and kind 5 at arm step 3 has already had its
        // hitbox removed.
        if (kind != 4 && !(kind == 5 && body.index == 3)) {
            level.output.removeHitboxAt(body.slot);
        }
        if (kind == 5) {
            // Level 28 clears the three tiles under the unit. Level 32 sets the tile two rows
            // below to 69. Each changed tile is refreshed in the view.
            if (level.level == 28) {
                int x = body.particle.position.x >> 15;
                int y = body.particle.position.y >> 15;
                level.tiles[1][x][y + 1] = -1;
                level.tiles[1][x - 1][y + 1] = -1;
                level.tiles[1][x + 1][y + 1] = -1;
                level.view.refresh(x - 1, y + 1);
                level.view.refresh(x, y + 1);
                level.view.refresh(x + 1, y + 1);
            } else if (level.level == 32) {
                int x = body.particle.position.x >> 15;
                int y = body.particle.position.y >> 15;
                level.tiles[1][x][y + 2] = 69;
                level.view.refresh(x, y + 2);
            }
        }
        // Breaks the parent links so neither hitbox refers to the other any more.
        body.parent = null;
        if (partner != null) partner.parent = null;
    }
}
