/*
 * Simulates one soft-body blob per frame, either the player's (kind 0) or a scripted one (kind 1).
 * reset builds a circular Body, sized by difficulty, around a fixed-point origin and registers it
 * with world.output. update reads the tiles under the body, handles water, runs the kind-1 scripts
 * and turns the want, steer, throttle and inputFlags inputs into node velocity changes for push,
 * jump and turning. render draws the body and advances several animation counters (emote, alert,
 * marker, flash, heading), so those states only change when render runs. damage lowers energy; at
 * zero it moves eligible blobs to phase 1, where the body is swapped in output for one hitbox per
 * node and update only steps it frozen.
 */
package unnamed;

import com.hardwire.blob.Main;

public final class Bot {
	// A blob on the level: kind 0 is the player's, kind 1 blobs are driven by the scripts in update().
	public byte kind;
	/**
	 * prevMode is the mode actually in effect. update copies moveMode into it once per frame, and
	 * it decides gravity (mode 1 turns it off) and grip flag 0x1 (mode 2). Leaving mode 2 releases
	 * the body's links.
	 */
	public byte prevMode;
	public byte moveMode;
	public byte difficulty;
	/**
	 * The public want flags, steerInput, throttle and inputFlags are consumed by update each
	 * frame. For kind 1 with a nonzero difficulty, the script clears and rewrites them first, so
	 * values set from outside are lost.
	 */
	public boolean wantsDown;
	public boolean wantsUp;
	/**
	 * steerInput and throttle are analog axes divided by 0x7f in update, so a magnitude of 127
	 * gives the same push as the matching key. A negative throttle means up, a positive one means
	 * down.
	 */
	public int steerInput;
	public int throttle;
	public boolean attacking;

	// Fixed-point angle of the (0, 1) direction: PI / 2 with 20 fraction bits.
	private static final int UPRIGHT_HEADING = 1647099;
	/**
	 * One in the 10-bit fixed point used for positions: x >> 10 gives pixels and x >> 15 gives
	 * tiles, so a tile is 32 pixels wide.
	 */
	private static final int VEC_UNIT = 0x400;

	/**
	 * No cooldown is running. update decrements cooldown only when it differs from this value,
	 * because decrementing Integer.MIN_VALUE would wrap to Integer.MAX_VALUE. Being below -20, it
	 * also lets the first attack press arm at once.
	 */
	private static final int COOLDOWN_SENTINEL = Integer.MIN_VALUE;

	/**
	 * Starts false, so a low throttle only counts as a jump after it has been back at -100 or
	 * above, or after clearInputs.
	 */
	private boolean throttleReleased;
	/**
	 * Energy uses 10 fraction bits. Full is 0x19000, which reset sets and which tile 0x8 refills
	 * up to; damage clamps it at zero.
	 */
	public int energy;
	/**
	 * Shared by two phases. In phase 1, update counts dead frames with it. In phase 0, render uses
	 * it to count the frames the blob has been upright in the air before starting the marker
	 * animation.
	 */
	private int phaseTimer;
	/**
	 * -1 when idle. render raises it to 1 while cooldown is positive and lowers it back to -1
	 * afterwards; while it is not -1, it selects the alert sprite.
	 */
	private int alertState;
	private GameState world;

	/**
	 * Indexed by kind. loadSprites must run before render reaches drawHeading, which reads
	 * spriteSets[kind].
	 */
	private static Image[][] spriteSets;
	/**
	 * RGB triples indexed [playerState.mode][kind], used for the goal marker dots. Only modes 0 to
	 * 2 and kinds 0 and 1 have entries.
	 */
	private static final int[][][] markerColors = { { { 50, 49, 20 }, { 200, 200, 200 } },
			{ { 58, 49, 20 }, { 200, 200, 200 } }, { { 38, 30, 10 }, { 200, 200, 200 } } };
	/**
	 * Capacity of the parallel hitZones and hitZoneMeta arrays; damage stops adding drops once
	 * hitZoneCount reaches it.
	 */
	private static final int MAX_HIT_ZONES = 16;
	public int team;

	public boolean wantsLeft;

	/**
	 * Outline colour for kind 0, indexed by team; kind 1 uses its own fixed colour in render.
	 */
	private static int[] teamColors = new int[] { -16777216, -15592170 };

	/**
	 * 0 while alive and 1 after death. reset, update, render and setTarget all branch on it.
	 */
	private byte phase;
	/**
	 * Drops spawned by damage. hitZoneMeta[i] holds {age, fade} for hitZones[i], and entries 0 to
	 * hitZoneCount-1 are packed. Removal moves the last entry into the gap, so the order is not
	 * stable.
	 */
	private Hitbox[] hitZones;
	private int[][] hitZoneMeta;
	private int hitZoneCount;
	/**
	 * Set to 2 when damage spawns drops and counted down in update, so a new batch needs at least
	 * two updates in between.
	 */
	private int hitZoneCooldown;
	public int cooldown;
	private int bodySize;
	private int flashFrame;
	/**
	 * Eased face angle in the same fixed-point angle units as UPRIGHT_HEADING. Integer.MAX_VALUE
	 * means unset, and the first easing frame in render then snaps it straight to the facing.
	 */
	private int heading;
	/**
	 * Set from outside. While it is set in mode 2, update treats the blob as gripping even with no
	 * attached link, and update clears it at the end of every frame.
	 */
	public boolean pathDirty;
	public Body body;
	/**
	 * Goal-marker cache keyed by the tile under the body centre. cacheX -1 means empty, and the
	 * cache is written only when a goal was found.
	 */
	private int cacheX;
	private int cacheY;
	private int cachedGoalX;
	private int cachedGoalY;
	/**
	 * Body picked by setTarget for the next attack. It expires after targetTimer updates or when
	 * an attack, mode change or detach uses or drops it.
	 */
	private Body target;
	/**
	 * 0 when no jump is pending. Otherwise it counts frames of a delayed jump, started at 1 when
	 * body flag 0x2 is set.
	 */
	private int jumpDelay;
	/**
	 * wantsUp from the previous frame, so holding up starts only one jump.
	 */
	private boolean wasJumping;
	private PlayerState playerState;
	/**
	 * Frames of damage flash left. damage sets it to 2, and render counts it down while cycling
	 * flashFrame.
	 */
	private int flashTimer;
	private int targetTimer;
	/**
	 * emoteState is -1 when idle or 0 to 4 while the idle emote plays. emoteTimer is the wait
	 * before the next emote chance.
	 */
	private int emoteState;
	private int emoteTimer;
	/**
	 * -1 when idle. It runs 0, 1, 2, waits at 2 until the body is grounded, then runs 3, 4, 5 and
	 * returns to -1.
	 */
	private int markerState;
	public boolean wantsRight;
	public boolean wantsAttack;
	/**
	 * Extra input bits read by update: 0x82 pushes right, 0x44 pushes left, 0xc0 or 0x8 push up,
	 * and 0x20 or 0x10 steer left or right. It is cleared at the end of the control block.
	 */
	public int inputFlags;
	/**
	 * Outline effect triangulated from the body nodes every render. Its size comes from the
	 * outline point count built in reset.
	 */
	private Effects overlay;
	/**
	 * True while the last update found a water row under the bounds. It gates the splash and
	 * lowers push and lift values.
	 */
	private boolean inWater;

	/**
	 * x and y are in pixels; reset shifts them into fixed point. heading starts unset so the first
	 * render takes the body's facing.
	 */
	public Bot(GameState world, byte kind, byte difficulty, int x, int y) {
		this.heading = Integer.MAX_VALUE;
		this.world = world;
		this.kind = kind;
		this.difficulty = difficulty;
		this.playerState = this.world.hud;
		this.reset(x, y);
		if (this.kind == 0x1) {
			// Kind 1 preloads resource ids 516 to 530, a range that includes the frames render and
			// loadSprites ask for kind 1.
			for (int id = 516; id <= 530; ++id) {
				this.world.loader.preload(id);
			}
		}

	}

	/**
	 * Builds a fresh body. If one already exists, its current position replaces the given origin,
	 * so the blob is rebuilt where it stands. Every counter, energy and hit-zone store is reset
	 * and the blob returns to phase 0.
	 */
	private void reset(int x, int y) {
		Vector2 origin = new Vector2(x << 0xa, y << 0xa);
		if (this.body != null) {
			if (this.phase == 0x1) {
				// A dead blob is in output as per-node hitboxes, not as a body, so those are what
				// must be removed.
				origin = this.body.position();
				int nodeCount = this.body.nodes.length;
				if (this.world.output != null && this.world.output.enabled) {
					for (int n = 0; n < nodeCount; ++n) {
						this.world.output.removeHitboxFor(this.body.nodes[n]);
					}
				}
			} else {
				origin = this.body.position();
				if (this.world.output != null && this.world.output.enabled) {
					this.world.output.removeBody(this.body);
				}
			}
			// The old body's arrays are dropped after its nodes' hitboxes (when dead) or the body
			// (when alive) are removed from output.
			this.body.anchors = null;
			this.body.nodes = null;
			this.body.cells = null;
			this.body.cellRows = null;
			this.body.links = null;
			this.body.contactsA = null;
			this.body.contactsB = null;
			this.body.contactBuffer = null;
			this.body.mask = null;
			this.body.sensors = null;
		}

		// Everything below runs for a first build and a rebuild alike, restoring full energy, no
		// cooldown, idle animations and an empty goal cache.
		this.phase = 0x0;
		this.jumpDelay = 0x0;
		this.inputFlags = 0x0;
		this.pathDirty = false;
		this.inWater = false;
		this.flashTimer = 0x0;
		this.energy = 0x19000;
		this.cooldown = COOLDOWN_SENTINEL;
		this.emoteState = -0x1;
		this.emoteTimer = 0x14;
		this.markerState = -0x1;
		this.alertState = -0x1;
		this.flashFrame = -0x1;
		// New arrays with a zero count. Drops from before the reset are no longer tracked here.
		this.hitZones = new Hitbox[MAX_HIT_ZONES];
		this.hitZoneMeta = new int[MAX_HIT_ZONES][2];
		this.hitZoneCount = 0;
		this.hitZoneCooldown = 0x0;
		this.cacheX = -0x1;
		this.body = new Body(0x0, true, true, false, false);
		// Team 1 plus owner let setTarget and the attack code cast body.owner back to Bot when
		// they meet this body.
		this.body.team = 0x1;
		this.body.owner = this;
		this.body.shape = 0x2;
		// Default radius 24 with 18 sides. Difficulty 1 gives 20 with 14 sides, difficulty 2 gives
		// 26 and difficulty 3 gives 30, both with 18 sides. bodySize is reused by the early-jump
		// height test in update.
		this.bodySize = 0x18;
		int sides = 0x12;
		if (this.difficulty == 1) {
			this.bodySize = 0x14;
			sides = 0xe;
		} else if (this.difficulty == 2) {
			this.bodySize = 0x1a;
		} else if (this.difficulty == 3) {
			this.bodySize = 0x1e;
		}

		Vector2[] outline = FixedMath.circlePoints(this.bodySize, sides);

		// circlePoints is centred on zero, so each point is moved to the fixed-point origin.
		for (int n = 0; n < outline.length; ++n) {
			outline[n].add(origin);
		}

		// Loop, frame, relax and build run in this order before the body goes to output, so output
		// receives a fully built body.
		this.body.addLoop(outline, VEC_UNIT);
		this.body.addFrame(VEC_UNIT, VEC_UNIT, -0x1, -0x1);
		this.body.relax();
		this.body.build();
		if (this.world.output != null && this.world.output.enabled) {
			this.world.output.addBody(this.body);
		}

		this.overlay = new Effects((byte) 0x4, outline.length);
		this.prevMode = 0x0;
		this.moveMode = 0x0;
	}

	/**
	 * Set 0 always loads frames 0x6e. Set 1 is loaded only when image 0x204 exists and is
	 * otherwise left null.
	 */
	public static void loadSprites(ResourceLoader res) {
		spriteSets = new Image[0x2][];
		spriteSets[0x0] = res.loadFrames(0x6e, true);
		if (res.loadImage(0x204) == null) {
			spriteSets[0x1] = null;
		} else {
			spriteSets[0x1] = res.loadFrames(0x204, true);
		}

	}

	/**
	 * One simulation step. In phase 0 it runs the tile scan, timers, water, scripts, control and
	 * squash check in that order. In phase 1 it only steps the frozen body. Both phases then age
	 * the hit zones and clear pathDirty.
	 */
	public final void update() {
		// Recomputed from scratch every frame; the tile scan below can still turn it on through
		// tile 0xd.
		this.attacking = this.playerState.stage == 0x6
				&& (this.world.level == 0x14 || this.world.level == 0x17 || this.world.level == 0x1c || this.world.level == 0x20)
				|| this.playerState.stage == 0x2 && this.world.level == 0x22;
		if (this.phase == 0x0) {
			// On level 0x1c a score of 180 or more at stage 1 fires trigger 0x6e, moves to stage 2
			// and deactivates every unit of kind 6.
			if (this.world.level == 0x1c && this.playerState.stage == 0x1 && this.world.scores[this.team] >= 0xb4) {
				this.playerState.trigger(0x6e);
				this.playerState.stage++;

				for (int u = 0x0; u < this.world.units.length; ++u) {
					if (this.world.units[u].kind == 0x6) {
						this.world.units[u].deactivate();
					}
				}
			}

			// On level 0x20, when units 0 and 1 are idle and the last unit is not, a blob in the
			// last unit's tile column at or below its row is pushed up by 0x1388 and switched to
			// mode 1, which turns gravity off.
			if (this.world.level == 0x20 && this.world.units[0x0].isIdle() && this.world.units[0x1].isIdle()
					&& !this.world.units[this.world.units.length - 0x1].isIdle()
					&& this.body.position().x >> 0xf == this.world.units[this.world.units.length - 1].body.particle.position.x >> 0xf
					&& this.body.position().y >> 0xf >= this.world.units[this.world.units.length - 1].body.particle.position.y >> 0xf) {
				this.body.applyForce(new Vector2(0x0, -0x1388));
				this.moveMode = 0x1;
			}

			// Bounds are fixed point; the shifts by 15 below turn them into an inclusive tile
			// range.
			int[] bounds = this.body.bounds();
			// Only the player's blob and difficulty-0 bots collect or trigger tiles.
			if (this.kind != 0x1 || this.difficulty == 0x0) {
				int minX = bounds[0x0] >> 0xf;
				int minY = bounds[0x1] >> 0xf;
				int maxX = bounds[0x2] >> 0xf;
				int maxY = bounds[0x3] >> 0xf;
				// The range is clamped to the map; minX is clamped in the loop start instead.
				if (minY < 0) {
					minY = 0;
				}

				if (maxX >= this.world.width) {
					maxX = this.world.width - 1;
				}

				if (maxY >= this.world.height) {
					maxY = this.world.height - 1;
				}

				Vector2 cellCenter = new Vector2();

				for (int tx = minX < 0 ? 0 : minX; tx <= maxX; ++tx) {
					for (int ty = minY; ty <= maxY; ++ty) {
						byte tile = this.world.tiles[0x1][tx][ty];
						// Tiles 0x8, 0x9 and 0x46 act only when the tile centre lies inside the
						// body (else branch). The others act as soon as the bounding box touches
						// their tile.
						if (tile != 0x8 && tile != 0x9 && tile != 0x46) {
							if (tile == 0xd) {
								this.attacking = true;
							} else if (tile == 0x2b && this.world.mode == 0x1) {
								this.world.pickups[this.team]++;
								this.world.tiles[0x1][tx][ty] = -0x1;
								int[] positions;
								if (this.world.runner.spawnSlots == null) {
									positions = new int[] { 0x0 };
								} else {
									positions = null;

									for (int slot = 0x0; slot < this.world.runner.spawnSlots.length; ++slot) {
										if (this.world.runner.spawnSlots[slot][0x0] == tx
												&& this.world.runner.spawnSlots[slot][0x1] == ty) {
											positions = this.world.runner
													.slot(LevelUtil.levelIndex(this.world.level), slot);
										}
									}
								}

								if (this.team == 0x0) {
									this.playerState.collect(positions);
								}
							} else if (this.world.colOpen[tx] && this.world.rowOpen[ty]) {
								boolean triggered = false;

								// Only the first marker at this tile is handled; the break below
								// ends the search whether or not it fired.
								for (int mk = 0x0; mk < this.world.markerCount; ++mk) {
									if (this.world.markers[mk][0x0] != tx || this.world.markers[mk][0x1] != ty) {
										continue;
									}

									short markerId = this.world.markers[mk][0x2];
									// On level 0x23, marker 0x83 fires only at stage 0, and marker
									// 0x3 sets the stage back to 0 without firing. Neither is
									// consumed.
									boolean gated = this.world.level == 0x23 && markerId == 0x83;
									boolean resets = this.world.level == 0x23 && markerId == 0x3;

									if (resets) {
										this.playerState.stage = 0x0;
									} else if (!gated || this.playerState.stage == 0x0) {
										triggered = true;
										if (this.team == 0x0) {
											this.playerState.trigger(markerId);
										}

										if (!gated && !resets) {
											// Consume every marker with the same id in the 9x9 neighbourhood.
											for (int other = 0x0; other < this.world.markerCount; ++other) {
												if (this.world.markers[other][0x2] == markerId
														&& this.world.markers[other][0x0] >= tx - 0x4
														&& this.world.markers[other][0x0] <= tx + 0x4
														&& this.world.markers[other][0x1] >= ty - 0x4
														&& this.world.markers[other][0x1] <= ty + 0x4) {
													// Removal moves the last marker into this slot and
													// decrements other, so the moved marker is checked
													// too. Clearing the flags can also clear a column or
													// row still used by another marker.
													this.world.colOpen[this.world.markers[other][0x0]] = this.world.rowOpen[this.world.markers[other][0x1]] = false;
													--this.world.markerCount;
													if (other != this.world.markerCount) {
														this.world.markers[other] = this.world.markers[this.world.markerCount];
													}

													this.world.markers[this.world.markerCount] = null;
													--other;
												}
											}
										}
									}
									break;
								}

								// Clearing flags above may have hidden markers that share a column
								// or row, so after any trigger every remaining marker sets its
								// flags again.
								if (triggered) {
									for (int mk = 0x0; mk < this.world.markerCount; ++mk) {
										this.world.colOpen[this.world.markers[mk][0x0]] = this.world.rowOpen[this.world.markers[mk][0x1]] = true;
									}
								}
							}
						} else {
							// 0x4000 is half of a 1 << 15 tile, so cellCenter is the tile centre
							// in fixed point.
							cellCenter.x = (tx << 0xf) + 0x4000;
							cellCenter.y = (ty << 0xf) + 0x4000;
							if (this.body.contains(cellCenter)) {
								switch (tile) {
								case 0x8:
									if (this.team == 0x0) {
										this.world.runner.playSound(0x1, false);
										this.playerState.emit(cellCenter.x >> 0xa, cellCenter.y >> 0xa, 0x5);
									}

									// Adds 10 << 10 energy. For example, 0x18000 becomes 0x1A800
									// and is capped back to 0x19000.
									this.energy += 0x2800;
									if (this.energy > 0x19000) {
										this.energy = 0x19000;
									}
									break;
								case 0x9:
									if (this.team == 0x0) {
										this.world.runner.playSound(0x2, false);
										this.playerState.emit(cellCenter.x >> 0xa, cellCenter.y >> 0xa, 0x4);
									}

									// Tile 0x9 adds 10 to this team's score and shows the mark at
									// the tile centre in pixels.
									this.world.scores[this.team] += 0xa;
									this.playerState.mark(cellCenter.x >> 0xa, cellCenter.y >> 0xa, 0xa, 0xa);
									break;
								case 0x46: {
									if (this.team == 0x0) {
										this.world.runner.playSound(0x2, false);
									}

									// Tile 0x46 ends the level. It records slot -1, builds the
									// text block from rows 0x55 by replacing the last row with
									// that row, a space and the level label, draws it and asks for
									// scene 6.
									int levelIndex = LevelUtil.levelIndex(this.world.level);
									this.world.runner.slot(levelIndex, -0x1);
									this.world.tiles[0x1][tx][ty] = -0x1;
									byte[][] rows = this.world.dataSource.readRows(0x55);
									byte[][] text = new byte[rows.length][];
									System.arraycopy(rows, 0x0, text, 0x0, rows.length - 0x1);
									text[text.length - 0x1] = LevelUtil.joinRows(
											new byte[][] { rows[rows.length - 0x1],
													{ LevelUtil.charCode(0x3, ' ') },
													LevelUtil.charRow(0x3, Main.levelLabels[levelIndex]) });
									this.playerState.offsetX = 0x0;
									this.playerState.offsetY = -0xb;
									this.world.loader.drawText(text, 0x3, 0x3, -11579569,
											ResourceLoader.screenWidth / 0x2 - 0x14);
									this.world.nextScene = 0x6;
									break;
								}
								default:
									break;
								}

								// Every tile handled in this branch is erased, so it fires once.
								this.world.tiles[0x1][tx][ty] = -0x1;
							}
						}
					}
				}
			}

			// After an attack sets cooldown to 0 or 56, it keeps falling one per frame into
			// negative values, which the arming test below reads.
			if (this.cooldown != COOLDOWN_SENTINEL) {
				--this.cooldown;
			}

			// A target set by setTarget lasts three updates; reaching zero drops it.
			if (this.target != null) {
				--this.targetTimer;
				if (this.targetTimer == 0) {
					this.target = null;
				}
			}

			// -1 means no water row under the bounds.
			int waterRow = this.world.waterRow(bounds);
			if (waterRow != -0x1) {
				// Splash effects are shown only when the body's bounds meet playerState.bounds,
				// and the splash sound only on entry with lengthSq10 above 0x2800.
				if (FixedMath.intersects(this.playerState.bounds, bounds)) {
					if (!this.inWater && this.body.velocity().lengthSq10() > 0x2800) {
						this.world.runner.playSound(0x7, false);
						if (this.playerState.progress > 0x0 && !GameState.autoPlay) {
							// The splash uses the body centre column if it is water. Otherwise it
							// searches left as far as the left edge, then right as far as the
							// right edge. With centre column 10 dry and column 9 wet, splashX is 9
							// * 32 + 16 = 304 pixels, the middle of column 9.
							int splashX = this.body.position().x >> 0xa;
							int column = splashX >> 0x5;
							if (!this.world.isWater(column, waterRow)) {
								int leftEdge = this.body.bounds()[0x0] >> 0xf;

								int leftColumn;
								for (leftColumn = column - 0x1; leftColumn >= leftEdge
										&& !this.world.isWater(leftColumn, waterRow); --leftColumn) {
									;
								}

								if (!this.world.isWater(leftColumn, waterRow)) {
									int rightEdge = this.body.bounds()[0x2] >> 0xf;

									for (column = column + 0x1; column <= rightEdge
											&& !this.world.isWater(column, waterRow); ++column) {
										;
									}
								} else {
									column = leftColumn;
								}

								splashX = (column << 0x5) + 0x10;
							}

							this.playerState.emit(splashX, waterRow << 0x5, 0x2);
						}
					}

					// Bubbles are emitted while the top of the body is above the water row, at the
					// water line below the centre.
					if (this.playerState.progress > 0x1 && this.body.bounds()[0x1] >> 0xf < waterRow) {
						this.playerState.burst(this.body.position().x >> 0xa, waterRow << 0x5, 0x10, 0x1);
					}
				}

				this.inWater = true;
				this.body.seek(waterRow << 0xf, 0xc8, 0x5, false);
				// In autoPlay, water costs 0x800 energy per frame, so a full 0x19000 lasts 50
				// frames.
				if (GameState.autoPlay) {
					this.damage(0x800);
				}
			} else {
				this.inWater = false;
			}

			// Scripts start from cleared inputs each frame, so they fully replace any input set
			// from outside. difficulty selects the script.
			if (this.kind == 0x1 && this.difficulty > 0) {
				this.clearInputs();
				switch (this.difficulty) {
				case 0x1: {
					Vector2 ownPos = this.body.position();
					// Standing on tile 0xd fires trigger 0x43 on every frame the centre is there.
					if (this.world.tiles[0x1][ownPos.x >> 0xf][ownPos.y >> 0xf] == 0xd) {
						this.playerState.trigger(0x43);
					}

					// Difficulty 1 follows a fixed route, a stage machine on playerState.stage
					// that advances at tile-column or row thresholds. Stages 4 and 5 return to
					// stage 2, and stage 8 to stage 7, when the blob has fallen back below the
					// climb.
					switch (this.playerState.stage) {
					case 0x0:
						if (this.body.position().x >> 0xf < 0x7) {
							this.wantsRight = true;
						} else if (this.body.position().x >> 0xf > 0x7) {
							this.wantsLeft = true;
						}
						break;
					case 0x1:
						this.moveMode = 0x0;
						this.wantsRight = true;
						if (this.body.position().x >> 0xf >= 0xa) {
							++this.playerState.stage;
						}
						break;
					case 0x2:
						this.moveMode = 0x2;
						this.wantsRight = true;
						if (this.body.position().x >> 0xf >= 0xd) {
							++this.playerState.stage;
						}
						break;
					case 0x3:
						this.moveMode = 0x0;
						this.wantsRight = true;
						if (this.body.position().x >> 0xf > 0x1c) {
							++this.playerState.stage;
						}
						break;
					case 0x4:
						this.moveMode = 0x2;
						this.wantsRight = true;
						this.wantsUp = true;
						if (this.body.position().y >> 0xf <= 0x5) {
							++this.playerState.stage;
						} else if (this.body.position().x >> 0xf < 0x1d && this.body.position().y >> 0xf >= 0xa) {
							this.playerState.stage = 0x2;
						}
						break;
					case 0x5:
						this.moveMode = 0x2;
						this.wantsLeft = true;
						this.wantsUp = true;
						if (this.body.position().x >> 0xf < 0x1b) {
							++this.playerState.stage;
						} else if (this.body.position().x >> 0xf < 0x1d && this.body.position().y >> 0xf >= 0xa) {
							this.playerState.stage = 0x2;
						}
						break;
					case 0x6:
						this.moveMode = 0x0;
						this.wantsDown = true;
						this.wantsLeft = true;
						if (this.body.position().x >> 0xf <= 0x16) {
							++this.playerState.stage;
						}
						break;
					case 0x7:
						this.moveMode = 0x2;
						this.wantsUp = true;
						this.wantsLeft = true;
						if (this.body.position().y >> 0xf <= 0x1) {
							++this.playerState.stage;
						}
						break;
					case 0x8:
						this.moveMode = 0x0;
						this.wantsRight = true;
						if (this.body.position().y >> 0xf >= 0x12) {
							++this.playerState.stage;
						} else if (this.body.position().x >> 0xf <= 0x1e && this.body.position().y >> 0xf >= 0x5) {
							this.playerState.stage = 0x7;
						}
						break;
					case 0x9:
						this.moveMode = 0x2;
						this.wantsRight = true;
						break;
					default:
						break;
					}
					break;
				}
				// Difficulty 2 leaves stage 0 at once and chases bots[0] in grip mode. When the
				// leader is higher, and both are within the row limits, it climbs while moving
				// towards the side of column 7 the leader is on, staying between columns 1 and 13.
				// Otherwise it steers straight at the leader.
				case 0x2:
					if (this.playerState.stage == 0x0) {
						this.playerState.stage = 0x1;
					}

					if (this.playerState.stage == 0x1) {
						Bot leader = this.world.bots[0x0];
						this.moveMode = 0x2;
						Vector2 leaderPos = leader.body.position();
						Vector2 ownPos = this.body.position();
						Vector2 offset = leaderPos.minus(ownPos);
						if (leaderPos.y < ownPos.y && ownPos.y >> 0xf > 0x1 && leaderPos.y >> 0xf < 0xf) {
							int leaderColumn = leaderPos.x >> 0xf;
							int ownColumn = ownPos.x >> 0xf;
							if (leaderColumn < 0x7) {
								if (ownColumn > 0x1) {
									this.wantsLeft = true;
								}

								this.wantsUp = true;
							} else if (leaderColumn > 0x7) {
								if (ownColumn < 0xd) {
									this.wantsRight = true;
								}

								this.wantsUp = true;
							}
						} else {
							if (offset.x > 0x0) {
								this.wantsRight = true;
							} else if (offset.x < 0x0) {
								this.wantsLeft = true;
							}

							if (offset.y > 0x0) {
								this.wantsDown = true;
							} else if (offset.y < 0x0) {
								this.wantsUp = true;
							}
						}
					}
					break;
				// Difficulty 3 holds both platforms still at stage 0. At any other stage it sets
				// stage 1, restarts the platforms if they stopped, chases bots[0] sideways and
				// climbs while it has no target and is below row 5.
				case 0x3:
					if (this.playerState.stage == 0x0) {
						this.world.platforms[0x0].running = false;
						this.world.platforms[0x1].running = false;
					} else {
						this.playerState.stage = 0x1;
						if (!this.world.platforms[0x0].running) {
							this.world.platforms[0x0].setDirection((byte) 0x0, 0x0);
							this.world.platforms[0x1].setDirection((byte) 0x0, 0x0);
						}

						Bot leader = this.world.bots[0x0];
						this.moveMode = 0x2;
						Vector2 leaderPos = leader.body.position();
						Vector2 ownPos = this.body.position();
						Vector2 offset = leaderPos.minus(ownPos);
						if (offset.x > 0x0) {
							this.wantsRight = true;
						} else if (offset.x < 0x0) {
							this.wantsLeft = true;
						}

						if (this.target == null && ownPos.y >> 0xf > 0x5) {
							this.wantsUp = true;
						} else {
							if (offset.y > 0x0) {
								this.wantsDown = true;
							} else if (offset.y < 0x0) {
								this.wantsUp = true;
							}
						}
					}
					break;
				default:
					break;
				}
			}

			control: {
				// Level 0 scripts any blob, not only kind 1. It drives right in grip mode to
				// column 7, where it moves to stage 1 and fires trigger 9, stops at stage 2, and
				// resets playerState from stage 3 on.
				if (this.world.level == 0x0) {
					if (this.playerState.stage == 0x0) {
						this.wantsRight = true;
						this.moveMode = 0x2;
						if (this.body.position().x >> 0xf >= 0x7) {
							++this.playerState.stage;
							this.playerState.trigger(0x9);
						}
					} else if (this.playerState.stage == 0x1) {
						this.wantsRight = true;
					} else if (this.playerState.stage == 0x2) {
						this.moveMode = 0x0;
						this.wantsRight = false;
					} else if (this.playerState.stage >= 0x3) {
						this.playerState.reset();
						this.wantsRight = true;
					}
				} else if (this.world.level == 0xe && this.kind == 0x0) {
					// Once the player passes the x threshold at stage 0, every node's previous
					// position is set to its current one before trigger 0x3d fires.
					if (this.playerState.stage == 0x0 && this.body.position().x > 206438) {
						this.playerState.stage = 0x1;

						for (int n = 0x0; n < this.body.nodes.length; ++n) {
							this.body.nodes[n].previous.copyFrom(this.body.nodes[n].position);
						}

						this.playerState.trigger(0x3d);
					}
				} else {
					if (this.world.level == 0x22 && this.playerState.stage == 0x0) {
						// On level 34 (0x22) at stage 0 all steering, attack, jump and push
						// handling is skipped for this frame, and inputFlags keeps its value.
						break control;
					}

					// These level stages clear whatever was set above and force their own walk
					// right, with up added on level 0x1c.
					if (this.world.level == 0x23 && this.playerState.stage == 0x2) {
						this.clearInputs();
						this.wantsRight = true;
						this.moveMode = 0x0;
					} else if (this.world.level == 0x1c && this.playerState.stage == 0x2) {
						this.clearInputs();
						this.wantsRight = true;
						this.wantsUp = true;
						this.moveMode = 0x0;
					}
				}

				// An attack needs both the button and a live target. The target is pushed along
				// the unit direction to it, with force 57 * 100 for a difficulty-2 bot, 28 * 100
				// for other bots and 114 * 100 for non-bot bodies. The same vector, scaled again
				// by -0x400, -0x200 or -0x100, becomes this blob's recoil.
				if (this.wantsAttack && this.target != null) {
					if (this.team == 0x0) {
						this.world.runner.playSound(0x0, false);
					}

					Vector2 power = this.target.position().minus(this.body.position());
					power.normalize();
					boolean hitsBot = this.target.team == 0x1;
					boolean hitsMedium = hitsBot && ((Bot) this.target.owner).difficulty == 0x2;
					boolean hitsLarge = hitsBot && ((Bot) this.target.owner).difficulty == 0x3;
					// A bot that is hit loses all its links, so it cannot stay attached through
					// the blow.
					if (hitsBot) {
						((Bot) this.target.owner).body.releaseLinks();
					}

					power.scale((hitsMedium ? 0x39 : (hitsBot ? 0x1c : 0x72)) * 0x64);
					this.target.applyForce(power);
					power.scale(!hitsMedium && !hitsLarge ? (hitsBot ? -0x400 : -0x100) : -0x200);
					this.body.applyForce(power);
					this.body.releaseLinks();
					this.target = null;
					// After an attack hit, cooldown counts down from 0. A new attack is armed only
					// once it is below -20, giving at least 20 frames between hits. Arming sets 56
					// frames of positive cooldown, during which handleHit breaks units on any
					// movement.
					this.cooldown = 0x0;
				}

				if (this.wantsAttack && this.cooldown < -0x14) {
					this.cooldown = 0x38;
				}

				// When grip mode (2) ends, links are released and the target is dropped, since
				// non-bot targets are only accepted in mode 2.
				if (this.moveMode != this.prevMode) {
					if (this.moveMode != 0x2 && this.prevMode == 0x2) {
						this.body.releaseLinks();
						this.target = null;
					}

					this.prevMode = this.moveMode;
				}

				boolean jump = false;
				Vector2 facing = this.body.facing();
				// A jump starts when up is pressed fresh, or the throttle drops below -100
				// after being released. The body must be grounded with its facing in the downward
				// quarter (y > |x|). If flag 0x2 is set, the jump is delayed through jumpDelay
				// instead.
				if (this.jumpDelay == 0 && (this.wantsUp && !this.wasJumping || this.throttleReleased && this.throttle < -0x64)
						&& (this.body.flags & 0x1) != 0 && facing.x < facing.y
						&& facing.x > -facing.y && facing.y > 0x0) {
					this.throttleReleased = false;
					if ((this.body.flags & 0x2) == 0x0) {
						jump = true;
					} else {
						this.jumpDelay = 0x1;
					}
				} else if (!this.wantsUp && this.throttle >= -0x64) {
					this.jumpDelay = 0x0;
				}

				if (this.jumpDelay > 0x0) {
					int[] box = this.body.bounds();
					++this.jumpDelay;
					// On the second delayed frame the jump happens early if the body's height is
					// under 1.4 times bodySize (in 1024 units). Otherwise it happens after 10
					// frames.
					if (this.jumpDelay > 0xa || this.jumpDelay == 0x2
							&& box[0x3] - box[0x1] < (this.bodySize << 0xa) * 0xe / 0xa) {
						jump = true;
						this.jumpDelay = 0x0;
					}
				}

				this.wasJumping = this.wantsUp;
				// throttleReleased is an edge detector. It is true once the throttle has come back to
				// -100 or above, so holding the stick down triggers only once.
				if (!this.throttleReleased && this.throttle >= -0x64) {
					this.throttleReleased = true;
				} else if (this.throttleReleased && this.throttle < -0x64) {
					this.throttleReleased = false;
				}

				// Gravity and grip follow prevMode, which was just synced with moveMode, so a mode
				// change takes effect this frame.
				if (this.prevMode == 0x1) {
					this.body.gravity = 0x0;
				} else {
					this.body.gravity = VEC_UNIT;
				}

				if (this.prevMode == 0x2) {
					this.body.gripFlags |= 0x1;
				} else {
					this.body.gripFlags &= ~0x1;
				}

				// Each projection is minus the node's y, so higher nodes get larger values. After
				// subtracting the minimum, the lowest node gets 0 and each free node gets an
				// upward kick that grows with its height. The kick is scaled by groundedCount /
				// (span * nodeCount), so a tall body does not gain more speed.
				if (jump && !facing.isZero()) {
					// Kick the free nodes upward in proportion to their height above the lowest node.
					Vector2 up = new Vector2(0x0, -0x400);
					int maxProjection = Integer.MIN_VALUE;
					int nodeCount = this.body.nodes.length;
					int[] projections = new int[nodeCount];
					int groundedCount = 0;
					int minProjection = Integer.MAX_VALUE;

					for (int n = 0x0; n < nodeCount; ++n) {
						projections[n] = this.body.nodes[n].position.x * up.x
								+ this.body.nodes[n].position.y * up.y >> 0xa;
						if (projections[n] < minProjection) {
							minProjection = projections[n];
						}

						if (projections[n] > maxProjection) {
							maxProjection = projections[n];
						}

						if ((this.body.nodes[n].flags & 0x1) != 0) {
							++groundedCount;
						}
					}

					int span = maxProjection - minProjection;
					// A zero span or no grounded node gives no kick, which also avoids dividing by
					// zero below.
					if (span != 0x0 && groundedCount > 0x0) {
						if (this.team == 0x0) {
							this.world.runner.playSound(0x0, false);
						}

						up.scale(0x61a8);
						up.scale((int) (((long) groundedCount << 20) / ((long) span * nodeCount)));

						for (int n = 0x0; n < nodeCount; ++n) {
							if ((this.body.nodes[n].flags & 0x1) == 0x0) {
								projections[n] -= minProjection;
								Vector2 velocity = this.body.nodes[n].velocity;
								velocity.x = (int) (velocity.x + ((long) up.x * projections[n] >> 0xa));
								velocity.y = (int) (velocity.y + ((long) up.y * projections[n] >> 0xa));
							}
						}
					}

					// Jumping in grip mode releases the links so the body can leave what it holds.
					if (this.prevMode == 0x2) {
						this.body.releaseLinks();
					}
				}

				// Grip only counts in mode 2, and then only if a link has an attachment or
				// pathDirty was set this frame.
				boolean gripping;
				if (this.prevMode == 0x2) {
					if (!this.pathDirty) {
						boolean attached = false;

						for (int l = 0x0; l < this.body.linkCount; ++l) {
							if (this.body.links[l].attachment != null) {
								attached = true;
								break;
							}
						}

						gripping = attached;
					} else {
						gripping = true;
					}
				} else {
					gripping = false;
				}

				// Pushes add straight to node velocities, and y grows downward, so up pushes are
				// negative. Key input comes first, and analog input is used only if the keys gave
				// no push.
				Vector2 push = new Vector2();
				if (this.wantsLeft || this.wantsRight) {
					// Sideways push is 150 while gripping, 100 in water but not wholly under it (flag
					// 0x2), and 50 otherwise.
					push.translate((this.wantsLeft ? -0x1 : (this.wantsRight ? 0x1 : 0x0)) * (gripping ? 0x96
							: (this.inWater && (this.body.flags & 0x2) == 0x0 ? 0x64 : 0x32)), 0x0);
				}

				if (this.wantsUp) {
					if (gripping) {
						if (facing.y < 0x0) {
							push.translate(0x0, -0x15e);
						} else if (!facing.isZero()) {
							// While gripping with the facing not upward, the up push is scaled
							// by |facing.x| / |facing|. A sideways-facing body gets the full 350;
							// a downward-facing one gets none.
							push.translate(0x0, (int) (-0x15eL * (facing.x < 0x0 ? -facing.x : facing.x)
									/ facing.length()));
						}
					} else if (!this.inWater) {
						push.translate(0x0, -0x64);
					}
				}

				// While a jump is pending, nodes are pushed down by 1000 each frame. A body
				// already below the height test above jumps on the second frame. Down lift is 500
				// with body flag 0x2, 400 in water and 100 otherwise.
				int lift;
				if (this.jumpDelay > 0x0) {
					lift = 1000;
					push.translate(0x0, lift);
				} else if (this.wantsDown) {
					if ((this.body.flags & 0x2) != 0x0) {
						lift = 0x1f4;
					} else if (this.inWater) {
						lift = 0x190;
					} else {
						lift = 0x64;
					}

					push.translate(0x0, lift);
				}

				// Analog push uses the same strengths scaled by value / 127. For example,
				// steerInput 64 while gripping gives 64 * 150 / 127 = 75, and throttle -127 while
				// not gripping and out of water gives 127 * -100 / 127 = -100.
				if (push.isZero()) {
					if (this.steerInput != 0) {
						push.translate(this.steerInput * (gripping ? 0x96
								: (this.inWater && (this.body.flags & 0x2) == 0x0 ? 0x64 : 0x32)) / 0x7f, 0x0);
					}

					if (this.throttle < 0x0) {
						if (gripping) {
							if (facing.y < 0x0) {
								push.translate(0x0, -this.throttle * -0x15e / 0x7f);
							} else if (!facing.isZero()) {
								push.translate(0x0,
										-this.throttle
												* (int) (-0x15eL * (facing.x < 0x0 ? -facing.x : facing.x)
														/ facing.length())
												/ 0x7f);
							}
						} else if (!this.inWater) {
							push.translate(0x0, -this.throttle * -0x64 / 0x7f);
						}
					}

					if (this.throttle > 0x0) {
						push.translate(0x0, this.throttle
								* ((this.body.flags & 0x2) != 0x0 ? 0x1f4 : (this.inWater ? 0x190 : 0x64)) / 0x7f);
					}
				}

				// inputFlags pushes add to everything above, even when keys or analog axes also
				// pushed.
				if ((this.inputFlags & 0x82) != 0x0) {
					push.translate(0x96, 0x0);
				}

				if ((this.inputFlags & 0x44) != 0x0) {
					push.translate(-0x96, 0x0);
				}

				if ((this.inputFlags & 0xc0) != 0x0) {
					push.translate(0x0, -0x15e);
				} else if ((this.inputFlags & 0x8) != 0x0) {
					push.translate(0x0, -0x2bc);
				}

				// Difficulty 1 and difficulties 2 and 3 scale the whole push by their own factors;
				// difficulty 0 keeps it unscaled.
				if (this.difficulty == 0x1) {
					push.scale(1945);
				} else if (this.difficulty == 0x2 || this.difficulty == 0x3) {
					push.scale(1331);
				}

				if (!push.isZero()) {

					for (int n = 0x0; n < this.body.nodes.length; ++n) {
						Node node = this.body.nodes[n];
						// Nodes with flag bits 0x5 set, or with infinite mass, are left alone, so
						// pinned nodes are not moved by input.
						if ((node.flags & 0x5) == 0x0 && node.mass != Integer.MAX_VALUE) {
							node.velocity.x += push.x;
							node.velocity.y += push.y;
						}
					}
				}

				// Turning needs body flag 0x1, the same flag the jump test requires.
				if ((this.body.flags & 0x1) != 0x0) {
					// The wanted direction comes from keys and inputFlags 0x20 (left) and 0x10
					// (right). Left wins over right and up over down, and the analog axes are used
					// only if no key is held.
					Vector2 wanted = new Vector2(
							!this.wantsLeft && (this.inputFlags & 0x20) == 0x0
									? (!this.wantsRight && (this.inputFlags & 0x10) == 0x0 ? 0x0 : 0x1)
									: -0x1,
							this.wantsUp ? -0x1 : (this.wantsDown ? 0x1 : 0x0));
					boolean analog = false;
					if (wanted.isZero()) {
						wanted.setXY(this.steerInput, this.throttle);
						analog = true;
					}

					// Turning is skipped when the only input is up and the body already faces
					// into the downward quarter. That keeps the up key from spinning the blob away
					// from the jump position.
					if (!wanted.isZero() && !facing.isZero() && (wanted.x != 0x0 || wanted.y != -0x1
							|| facing.y <= 0x0 || facing.x >= facing.y || facing.x <= -facing.y)) {
						// The sign of the cross product picks the spin direction towards wanted.
						// Torque is 200 when grounded and not gripping, 300 otherwise, with analog
						// input scaled by length / 127.
						int cross = facing.cross(wanted);
						int spin;
						if (cross > 0x0) {
							spin = -0x1;
						} else if (cross < 0x0) {
							spin = 0x1;
						} else {
							spin = 0x0;
						}

						Vector2 center = this.body.position();
						int torque;
						if (analog) {
							int strength = wanted.length();
							torque = (!gripping && this.body.isGrounded() ? 0xc8 : 0x12c) * spin
									* strength / 0x7f << 0xa;
						} else {
							torque = (!gripping && this.body.isGrounded() ? 0xc8 : 0x12c) * spin << 0xa;
						}

						int nodeCount = this.body.nodes.length;

						// Each node gets a velocity along its arm turned a quarter turn, and
						// factor divides by the arm length, so every node gains about torque >> 10
						// in speed. For example, torque 200 << 10 with arm length 20480 gives
						// factor 10, and 20480 * 10 >> 10 = 200. Nodes with either arm component
						// zero are skipped.
						for (int n = 0; n < nodeCount; ++n) {
							Node node = this.body.nodes[n];
							int armX = -node.position.y + center.y;
							int armY = node.position.x - center.x;
							if (armX != 0x0 && armY != 0x0) {
								int factor = torque / FixedMath.approxHypot(armX, armY);
								node.velocity.x += armX * factor >> 0xa;
								node.velocity.y += armY * factor >> 0xa;
							}
						}
					}
				}

				this.inputFlags = 0x0;
			}

			if (this.world.level != 0x20) {
				int area = this.body.area();
				// Outside level 32 (0x20), an area under half the body size deals full-energy
				// damage (0x19000 = 100 << 10).
				if ((area < 0x0 ? -area : area) < this.body.size >> 0x1) {
					this.damage(0x19000);
				}
			}
		} else if (this.phase == 0x1) {
			this.body.frozen = true;
			this.body.step();
			this.body.settle();
			if (this.phaseTimer++ >= 0x64) {
				if (this.kind == 0x0) {
					this.world.nextScene = 0x2;
				} else if (this.difficulty == 0x3 && this.world.bots[0x0].phase == 0x0
						&& !this.world.bots[0x0].attacking) {
					this.playerState.trigger(0x81);
				}
			}
		}

		// Each drop's age rises freely to 29, then only while its particle has flag 0x1, until it
		// reaches 30. At 30 the fade counts up and the drop is removed when fade reaches 4.
		// Leaving playerState.bounds sets age 30 and fade 3, so the drop goes on that same pass.
		if (this.playerState.progress > 0x1 || this.world.level == 0xb) {
			for (int i = 0x0; i != this.hitZoneCount; ++i) {
				int[] zone = this.hitZoneMeta[i];
				if (!FixedMath.intersects(this.playerState.bounds, this.hitZones[i].getBounds())) {
					zone[0x0] = 0x1e;
					zone[0x1] = 0x3;
				}

				if (zone[0x0] == 0x1e) {
					if (++zone[0x1] == 0x4) {
						// The drop's hitbox leaves output through its slot, and then the last drop
						// is moved into index i.
						this.world.output.removeHitboxAt(this.hitZones[i].slot);
						--this.hitZoneCount;
						if (i != this.hitZoneCount) {
							this.hitZones[i] = this.hitZones[this.hitZoneCount];
							zone[0x0] = this.hitZoneMeta[this.hitZoneCount][0x0];
							zone[0x1] = this.hitZoneMeta[this.hitZoneCount][0x1];
						}

						this.hitZones[this.hitZoneCount] = null;
						// Stepping i back makes the moved entry be checked this frame; the !=
						// bound still holds because hitZoneCount shrank.
						--i;
					}
				} else if (zone[0x0] < 0x1d || (this.hitZones[i].particle.flags & 0x1) != 0x0) {
					++zone[0x0];
				}
			}

			if (this.hitZoneCooldown > 0x0) {
				--this.hitZoneCooldown;
			}
		}

		this.pathDirty = false;
	}

	/**
	 * Does nothing while the loader is paused. Each hit starts a two-frame flash, and energy is
	 * clamped at zero.
	 */
	public final void damage(int amount) {
		if (!this.world.loader.paused) {
			if (this.team == 0x0) {
				this.world.runner.pulse(Main.pulseLength / Main.pulseSteps);
			}

			this.flashTimer = 0x2;
			this.energy -= amount;
			if (this.energy <= 0x0) {
				this.energy = 0x0;
				// Only a live blob can die, and only the player's, a difficulty-0 or a
				// difficulty-3 bot. Other kind-1 bots stay in phase 0 at zero energy.
				if (this.phase == 0x0 && (this.kind != 0x1 || this.difficulty == 0x0 || this.difficulty == 0x3)) {
					if (FixedMath.intersects(this.playerState.bounds, this.body.bounds())) {
						this.world.runner.playSound(0x4, false);
					}

					// Death swaps the body out of the output for one hitbox per node. phase 1 then
					// makes reset remove those hitboxes instead of the body.
					this.phase = 0x1;
					this.phaseTimer = 0x0;
					this.world.output.removeBody(this.body);
					int nodeCount = this.body.nodes.length;

					for (int n = 0; n < nodeCount; ++n) {
						Hitbox piece = new Hitbox(this.body.nodes[n], 0x1000);
						// The player's and difficulty-0 pieces get contactCount 6; other pieces
						// keep what the Hitbox constructor set.
						if (this.kind != 0x1 || this.difficulty == 0x0) {
							piece.contactCount = 0x6;
						}

						piece.userData = this;
						this.world.output.addHitbox(piece);
					}
				}
			}

			if ((this.playerState.progress > 0x1 || this.world.level == 0xb) && this.hitZoneCooldown == 0x0) {
				this.hitZoneCooldown = 0x2;
				// One drop per 1 << 10 of damage, at least one. For example, 0x800 gives 2 drops,
				// and a full 0x19000 would give 100 but stops at the 16-slot cap.
				int drops = amount >> 0xa;
				if (drops == 0x0) {
					drops = 0x1;
				}

				int[] box = this.body.bounds();

				for (int n = 0x0; this.hitZoneCount != MAX_HIT_ZONES && n < drops; ++n) {
					// Drops start inside the bounds, inset by 0x1400 (5 pixels) on three sides and
					// 0x2800 (10 pixels) at the bottom. previous is offset by up to 3 pixels
					// sideways and 2 to 3 pixels downward.
					Node drop = new Node(
							new Vector2(FixedMath.randomInRange(box[0x0] + 0x1400, box[0x2] - 0x1400),
									FixedMath.randomInRange(box[0x1] + 0x1400, box[0x3] - 0x2800)),
							0x800);
					drop.previous.x = drop.position.x + FixedMath.randomInRange(-0xc00, 0xc00);
					drop.previous.y = drop.position.y + FixedMath.randomInRange(0x800, 0xc00);
					this.hitZones[this.hitZoneCount] = new Hitbox(drop, 0x1400);
					this.hitZones[this.hitZoneCount].locked = true;
					this.world.output.addHitbox(this.hitZones[this.hitZoneCount]);
					this.hitZoneMeta[this.hitZoneCount][0x0] = 0x0;
					this.hitZoneMeta[this.hitZoneCount][0x1] = 0x0;
					++this.hitZoneCount;
				}
			}
		}
	}

	/**
	 * Called when this blob touches a map unit; idle units and kind 2 are ignored. A kind-5 unit
	 * deals its table damage unless its state is 6 or level 0x1c is past stage 1. Any other unit
	 * is broken by speed, with 30 points when its countdown is -1 or on level 0x1c.
	 */
	public final void handleHit(MapUnit unit) {
		if (!unit.isIdle() && unit.kind != 0x2) {
			if (unit.kind == 0x5 && (this.world.level != 0x1c || this.playerState.stage <= 0x1) && unit.state != 0x6) {
				this.damage(MapUnit.damage[unit.kind]);
			} else {
				// 52428800 is 50 << 20. A unit is broken either by fast contact or by any movement
				// while the attack cooldown is still positive.
				long speed = this.body.velocity().lengthSquared();
				if (speed > 52428800L || this.cooldown > 0x0 && speed > 0L) {
					if (unit.countdown == -0x1 || this.world.level == 0x1c) {
						this.world.scores[this.team] += 0x1e;
						Vector2 at = unit.body.particle.position;
						this.playerState.mark(at.x >> 0xa, at.y >> 0xa, 0x1e, 0x1e);
					}

					unit.deactivate();
				}

			}
		}
	}

	/**
	 * Drawing also advances the animation state machines, so the emote, alert, marker, flash and
	 * heading timing depends on how often render is called.
	 */
	public final void render(Graphics g) {
		if (this.playerState.progress > 0x1 || this.world.level == 0xb) {
			g.setColorRgb(0x4a, 0x0, 0x0);

			for (int i = 0x0; i != this.hitZoneCount; ++i) {
				int x = this.hitZones[i].particle.position.x >> 0xa;
				int y = this.hitZones[i].particle.position.y >> 0xa;
				if (this.hitZoneMeta[i][0x0] == 0x1e) {
					// Fading drops shrink as fade rises: fade 1 gives radius 4 * 5 / 6 = 3, fade 2
					// gives 2 and fade 3 gives 1.
					int radius = (0x5 - this.hitZoneMeta[i][0x1]) * 0x5 / 0x6;
					g.fillArc(x - radius, y - radius, radius << 0x1, radius << 0x1, 0x0, 0x168);
				} else {
					// Drops older than 15 frames switch from image 0x76 to image 0x81.
					g.drawImage(this.world.loader.loadImage(this.hitZoneMeta[i][0x0] > 0xf ? 0x81 : 0x76), x, y,
							0x60);
				}
			}
		}

		if (this.phase == 0x0) {
			// While in water with progress above 1 and playerState flag 0x1 clear, a bubble burst
			// is drawn at the centre whenever randomInRange(0, 1) returns 0.
			if (this.inWater && this.playerState.progress > 0x1 && (this.playerState.flags & 0x1) == 0x0
					&& FixedMath.randomInRange(0x0, 0x1) == 0x0) {
				Vector2 center = this.body.position();
				this.playerState.burst(center.x >> 0xa, center.y >> 0xa, 0x0, 0x2);
			}

			if (this.emoteState == -0x1) {
				// An idle emote may start only when the wait has run out and the blob is grounded,
				// near upright and slow. randomInRange(0, 2) == 0 starts it; otherwise it waits 5
				// more frames.
				int tiltFromRest = UPRIGHT_HEADING - this.heading;
				if (this.emoteTimer == 0x0 && (this.body.flags & 0x1) != 0x0 && tiltFromRest < 183011
						&& tiltFromRest > -183011 && this.body.velocity().lengthSq10() < 0x400) {
					if (FixedMath.randomInRange(0x0, 0x2) == 0x0) {
						this.emoteState = 0x0;
					} else {
						this.emoteTimer = 0x5;
					}
				}
			} else if (++this.emoteState == 0x5) {
				this.emoteState = -0x1;
				this.emoteTimer = 0x14;
				this.heading = UPRIGHT_HEADING;
			}

			if (this.emoteTimer > 0x0) {
				--this.emoteTimer;
			}

			// While cooldown is positive, alertState climbs from -1 to 1 and holds there.
			// Afterwards it falls back one per frame to -1. The marker starts only after two
			// upright frames in the air and with no alert running.
			if (this.cooldown > 0x0) {
				this.heading = UPRIGHT_HEADING;
				this.markerState = -0x1;
				if (this.alertState <= 0x0) {
					++this.alertState;
				}
			} else if (this.alertState >= 0x0) {
				--this.alertState;
			} else if (this.markerState == -0x1 && (this.body.flags & 0x1) == 0x0) {
				int deltaAngle = UPRIGHT_HEADING - this.heading;
				if (deltaAngle < 253399 && deltaAngle > -253399) {
					++this.phaseTimer;
					if (this.phaseTimer == 0x2) {
						this.markerState = 0x0;
						this.phaseTimer = 0x0;
					}
				}
			} else if (this.markerState < 0x2 && this.markerState >= 0x0) {
				++this.markerState;
			} else if (this.markerState == 0x2 && (this.body.flags & 0x1) != 0x0) {
				this.markerState = 0x3;
			} else if (this.markerState > 0x2) {
				++this.markerState;
				if (this.markerState == 0x6) {
					this.markerState = -0x1;
					this.phaseTimer = 0x0;
				}
			} else {
				// Any frame that matches none of the cases above restarts the two-frame upright
				// count.
				this.phaseTimer = 0x0;
			}

			// The heading eases only when no marker, alert, flash or emote is showing; otherwise
			// it is held upright.
			if (this.markerState == -0x1 && this.alertState == -0x1 && this.flashFrame == -0x1) {
				if (this.emoteState == -0x1) {
					Vector2 facing = this.body.facing();
					if (facing.isZero()) {
						facing.y = VEC_UNIT;
					}

					int facingAngle = facing.angle();
					if (this.heading == Integer.MAX_VALUE) {
						this.heading = facingAngle;
					} else {
						// Turn a sixth of the way towards the facing, the short way around.
						int turn = facingAngle - this.heading;
						// 3294198 and 6588397 are half and full turns on the scale where
						// UPRIGHT_HEADING is a quarter turn (4 x 1647099 = 6588396). Wrapping the
						// difference into one half turn either side makes the eased heading take
						// the short way round. For example, going from just below a full turn to
						// just above zero is a small positive step, not a near-full negative one.
						if (turn < -3294198) {
							turn += 6588397;
						} else if (turn > 3294198) {
							turn -= 6588397;
						}

						// Moving a sixth of the remaining difference each frame eases the heading
						// towards the facing instead of snapping. The result is wrapped because
						// the heading plus the step can leave the angle range.
						this.heading = FixedMath.wrapAngle(turn / 0x6 + this.heading);
					}
				}
			} else {
				this.heading = UPRIGHT_HEADING;
			}

			this.overlay.triangulate(this.body.nodes, this.body.position());
			// Kind 1 always uses grey; kind 0 takes its team colour, and both are overridden while
			// flashing.
			int outlineColor = this.kind == 0x1 ? -6710887 : teamColors[this.team];
			if (this.flashTimer > 0x0) {
				// flashFrame cycles 0,1,2 while flashTimer lasts. It indexes the three-entry
				// colour array, so it must never exceed 2. It goes back to -1 when the flash ends,
				// which re-enables the heading and the path marker.
				if (this.flashFrame++ == 0x2) {
					this.flashFrame = 0x0;
				}

				outlineColor = new int[] { -65536, -5177344, -10878976 }[this.flashFrame];
				--this.flashTimer;
			} else {
				this.flashFrame = -0x1;
			}

			this.overlay.draw(g, outlineColor);
			// The goal marker shows only past progress 1 and when not flashing, with the centre
			// tile inside the map and not solid in layer 0.
			if (this.playerState.progress > 0x1 && this.flashFrame == -0x1) {
				Vector2 center = this.body.position();
				int tileX = center.x >> 0xf;
				int tileY = center.y >> 0xf;
				if (tileX >= 0x0 && tileY >= 0x0 && tileX < this.world.width && tileY < this.world.height) {
					byte tile = this.world.tiles[0x0][tileX][tileY];
					if (tile >= 0x0 && !GameState.solid[tile]) {
						int nodeCount = this.body.nodes.length;
						int goalX;
						int goalY;
						// A goal is cached only when one was found, so a tile with no goal rescans
						// its area every frame.
						if (this.cacheX == tileX && this.cacheY == tileY) {
							goalX = this.cachedGoalX;
							goalY = this.cachedGoalY;
						} else {
							// The search covers a 17 by 17 tile window around the centre, clamped
							// to the map. The nearest candidate with a clear line wins by squared
							// tile distance, and ties keep the first one found.
							int startX = tileX - 0x8;
							int startY = tileY - 0x8;
							int endX = tileX + 0x8;
							int endY = tileY + 0x8;
							if (startX < 0x0) {
								startX = 0x0;
							}

							if (startY < 0x0) {
								startY = 0x0;
							}

							if (endX >= this.world.width) {
								endX = this.world.width - 0x1;
							}

							if (endY >= this.world.height) {
								endY = this.world.height - 0x1;
							}

							goalX = -0x1;
							int bestDistance = Integer.MAX_VALUE;
							goalY = 0x0;

							for (int x = startX; x <= endX; ++x) {
								for (int y = startY; y <= endY; ++y) {
									byte candidate = this.world.tiles[0x0][x][y];
									if ((candidate == 0x8 || candidate == 0x9 || candidate == 0x1e
											|| this.world.tiles[0x2][x][y] == 0x25)
											&& this.playerState.lineClear(center.x, center.y, x << 0xf, y << 0xf)) {
										int dx = x - tileX;
										int dy = y - tileY;
										int distance = dx * dx + dy * dy;
										if (distance < bestDistance) {
											bestDistance = distance;
											goalY = y;
											goalX = x;
										}
									}
								}
							}
						}

						// In mode 2 with nothing found, the goal is set 2 tiles left and 4 tiles
						// up. A result of -1 is changed to -2 because -1 would be read below as no
						// goal.
						if (this.playerState.mode == 0x2 && goalX == -0x1) {
							goalX = (center.x >> 0xf) - 0x2;
							goalY = (center.y >> 0xf) - 0x4;
							if (goalX == -0x1) {
								goalX = -0x2;
							}
						}

						if (goalX != -0x1) {
							this.cacheX = tileX;
							this.cacheY = tileY;
							this.cachedGoalX = goalX;
							this.cachedGoalY = goalY;
							// The direction to the goal's tile centre is normalised to length
							// 1024.
							int dirX = (goalX << 0xf) + 0x4000 - center.x;
							int dirY = (goalY << 0xf) + 0x4000 - center.y;
							int distance = FixedMath.approxHypot(dirX, dirY);
							int unitX = (int) (((long) dirX << 0xa) / distance);
							int unitY = (int) (((long) dirY << 0xa) / distance);
							g.setColorRgb(markerColors[this.playerState.mode][this.kind][0x0],
									markerColors[this.playerState.mode][this.kind][0x1],
									markerColors[this.playerState.mode][this.kind][0x2]);
							// The three indices trail the loop by one to three nodes. The first
							// edge checked is therefore the closing edge from node nodeCount-2 to
							// nodeCount-1, and each later edge runs from the previous node to the
							// current one.
							int midIndex = nodeCount - 0x2;
							int endIndex = nodeCount - 0x1;
							int startIndex = nodeCount - 0x3;

							// Mark the outline edge that faces the goal.
							for (int n = 0x0; n < nodeCount; ++n) {
								Vector2 current = this.body.nodes[n].position;
								Vector2 edgeEnd = this.body.nodes[endIndex].position;
								Vector2 edgeMid = this.body.nodes[midIndex].position;
								Vector2 edgeStart = this.body.nodes[startIndex].position;
								int normalX = edgeEnd.y - edgeMid.y;
								int normalY = edgeMid.x - edgeEnd.x;
								if (normalX * unitX + normalY * unitY > 0x0
										&& (current.x - edgeEnd.x) * normalY - (current.y - edgeEnd.y) * normalX <= 0x0
										&& (edgeMid.x - edgeStart.x) * normalY - (edgeMid.y - edgeStart.y) * normalX <= 0x0) {
									int normalLength = FixedMath.approxHypot(normalX, normalY);
									int edgeUnitX = (int) (((long) normalX << 0xa) / normalLength);
									int edgeUnitY = (int) (((long) normalY << 0xa) / normalLength);
									// side is the sine of the angle between the edge normal and
									// the goal direction, times 1024. Under 0x155 (about a third)
									// in either direction means the edge faces the goal closely
									// enough for a dot.
									int side = edgeUnitX * unitY - edgeUnitY * unitX >> 0xa;
									if (side < 0x155 && side > -0x155) {
										int dotX = (edgeEnd.x + edgeMid.x >> 0x1) - edgeUnitX * 0x5;
										int dotY = (edgeEnd.y + edgeMid.y >> 0x1) - edgeUnitY * 0x5;
										if (edgeUnitX < 0x0) {
											edgeUnitX = -edgeUnitX;
										}

										if (edgeUnitY < 0x0) {
											edgeUnitY = -edgeUnitY;
										}

										// The dot is an ellipse flattened along the normal, with
										// radii from 2 to 10 pixels. A normal pointing straight
										// right (1024, 0) gives radiusX 2 and radiusY 10.
										int radiusX = ((0x400 - edgeUnitX) * 0x8 >> 0xa) + 0x2;
										int radiusY = ((0x400 - edgeUnitY) * 0x8 >> 0xa) + 0x2;
										g.fillArc((dotX >> 0xa) - radiusX, (dotY >> 0xa) - radiusY, radiusX << 0x1,
												radiusY << 0x1, 0x0, 0x168);
									}
								}

								startIndex = midIndex;
								midIndex = endIndex;
								endIndex = n;
							}
						}
					}
				}
			}

			// The fill colour shows the current mode, and for kind 0 also playerState mode and
			// progress.
			if (this.kind == 0x1) {
				this.body.draw(g, Vector2.ZERO, this.prevMode == 0x0 ? 6118749 : (this.prevMode == 0x2 ? 13421772 : 10834699));
			} else {
				int fillColor = this.prevMode == 0x1 ? (this.playerState.mode == 0x2 ? 10976277 : 8610063)
						: (this.prevMode == 0x2 ? (this.playerState.mode == 0x2 ? 12303291 : (this.playerState.progress == 0x0 ? 8947848 : 6513507))
								: (this.playerState.progress == 0x0 ? 3552822 : 0x0));
				this.body.draw(g, Vector2.ZERO, fillColor);
			}

			Vector2 center = this.body.position();
			Vector2 face = center.minus(new Vector2(this.heading, 0xc00L, false));
			face.x >>= 0xa;
			face.y >>= 0xa;
			// Only one face sprite is drawn, in priority order: flash, alert, marker, eased
			// heading sprite, then emote. Emote state 2 draws nothing.
			if (this.flashFrame != -0x1) {
				g.drawImage(this.world.loader.loadImage(this.kind == 0x1 ? 0x20d : 0x7d), center.x >> 0xa,
						(center.y >> 0xa) - 0x1, 0x60);
				g.drawImage(this.world.loader.loadImage(this.flashFrame + 0x7e), center.x >> 0xa, (center.y >> 0xa) - 0x14,
						0x60);
			} else if (this.alertState != -0x1) {
				g.drawImage(this.world.loader.loadImage(this.kind == 0x1 ? this.alertState + 0x211 : this.alertState + 0x7b),
						center.x >> 0xa, center.y >> 0xa, 0x60);
			} else if (this.markerState != -0x1) {
				// Frames run 0, 1, 2 on the way up, then 3 to 5 map back to 2, 1, 0.
				int frame = this.markerState < 0x3 ? this.markerState : 0x5 - this.markerState;
				g.drawImage(this.world.loader.loadImage(this.kind == 0x1 ? frame + 526 : frame + 120), center.x >> 0xa,
						(center.y >> 0xa) + 0x1, 0x60);
			} else if (this.emoteState == -0x1) {
				// drawHeading gets the heading relative to upright, so an upright blob passes 0.
				ResourceLoader.drawHeading(g, spriteSets[this.kind], face, this.heading - UPRIGHT_HEADING);
			} else if (this.emoteState != 0x2) {
				int frame = this.emoteState != 0x0 && this.emoteState != 0x4 ? (this.kind == 0x1 ? 0x20c : 0x77)
						: (this.kind == 0x1 ? 0x204 : 0x6e);
				g.drawImage(this.world.loader.loadImage(frame), face.x, face.y, 0x60);
			}
		} else if (this.phase == 0x1) {
			// A dead blob is drawn as one dot or image per node, skipping nodes with flag 0x10.
			int nodeCount = this.body.nodes.length;

			for (int n = 0x0; n < nodeCount; ++n) {
				Node node = this.body.nodes[n];
				if ((node.flags & 0x10) == 0x0) {
					int x = node.position.x >> 0xa;
					int y = node.position.y >> 0xa;
					if (this.kind == 0x1) {
						g.setColor(-6710887);
						g.fillArc(x - 0x4, y - 0x4, 0x8, 0x8, 0x0, 0x168);
					} else {
						g.drawImage(this.world.loader.loadImage(0x6d), x, y, 0x60);
					}
				}
			}
		}

	}

	/**
	 * Only a live blob takes targets. Bodies of difficulty-1 scripted bots are ignored, and
	 * non-bot bodies are accepted only while this blob is in mode 2.
	 */
	public final void setTarget(Body other) {
		if (this.phase == 0x0
				&& (other.team != 0x1 || ((Bot) other.owner).kind != 0x1 || ((Bot) other.owner).difficulty != 0x1)
				&& (other.team == 0x1 || this.prevMode == 0x2)) {
			this.target = other;
			// A target lasts three updates unless an attack uses it first.
			this.targetTimer = 0x3;
		}
	}

	/**
	 * If any link joins this body to a node of other, releaseLinks is called and the target is
	 * dropped; otherwise nothing changes.
	 */
	public final void detachFrom(Body other) {
		boolean linked = false;

		for (int l = 0x0; l < this.body.linkCount; ++l) {
			for (int n = 0x0; n < other.nodes.length; ++n) {
				if (this.body.links[l].first == other.nodes[n]
						|| this.body.links[l].second == other.nodes[n]) {
					linked = true;
				}
			}
		}

		if (linked) {
			this.body.releaseLinks();
			this.target = null;
		}

	}

	public final boolean isDead() {
		return this.phase == 0x1;
	}

	/**
	 * Used by the scripts and forced level stages before they set their own inputs each frame.
	 */
	public final void clearInputs() {
		this.wantsAttack = false;
		this.wantsRight = false;
		this.wantsLeft = false;
		this.wantsDown = false;
		this.wantsUp = false;
		this.throttle = 0x0;
		this.steerInput = 0x0;
		// throttleReleased is set so the next low throttle counts as a fresh press.
		this.throttleReleased = true;
	}
}
