package com.hardwire.blob;

import android.content.Context;
import android.os.Vibrator;

import j2ab.android.app.J2ABMIDletActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import unnamed.Accelerometer;
import unnamed.AppBase;
import unnamed.Bot;
import unnamed.CanvasScreen;
import unnamed.CollisionMap;
import unnamed.Engine;
import unnamed.FilterBase;
import unnamed.GameMenu;
import unnamed.GameScreen;
import unnamed.GameState;
import unnamed.Image;
import unnamed.LevelView;
import unnamed.MapUnit;
import unnamed.OutputSource;
import unnamed.PlayerState;
import unnamed.RecordStore;
import unnamed.ResourceLoader;
import unnamed.ResourceReader;
import unnamed.Sounds;
import unnamed.TrackView;
import unnamed.Effects;

/**
 * The game: it loads levels, runs them once a frame on its screen, plays their sounds and keeps
 * which levels are done in a record store.
 */
public final class Main extends AppBase {
	/** The level numbers' labels, by LevelUtil.levelIndex. */
	public static String[] levelLabels = {"0", "1", "2", "3"};
	/** A hit's vibration in all, in milliseconds, and the steps it is given in. */
	public static int pulseLength = 200;
	public static int pulseSteps = 4;
	public boolean running;
	/** 0 playing, 1 in the menu. */
	public int mode;
	public Engine engine;
	public GameState stage;
	public PlayerState hud = new PlayerState();
	public LevelView view;
	public GameMenu menu = new GameMenu(this);
	/** The cells of a level's collectable slots; none in the shipped levels. */
	public int[][] spawnSlots;
	public ResourceLoader loader;
	public GameScreen screen;
	/** The finished levels, a record each. */
	public RecordStore saves;
	private final Sounds sounds = new Sounds();

	/**
	 * The record store lives in the app's files directory under the name "blob"; nextLevel and
	 * slot(-1) read and write its files there.
	 */
	public Main(J2ABMIDletActivity activity) {
		this.activity = activity;
		this.saves = new RecordStore("blob", activity.getFilesDir());
		this.loader = new ResourceLoader(CanvasScreen.getScreenWidth());
		Bot.loadSprites(loader);
		MapUnit.loadSprites(loader);
		TrackView.renderers = new Effects[] {new Effects((byte) 4, 4), new Effects((byte) 4, 4), new Effects((byte) 4, 4),
				new Effects((byte) 6, 10), new Effects((byte) 4, 4)};
		this.screen = new GameScreen(this);
	}

	/**
	 * Starts a level from its beginning.
	 */
	public void start(int level) {
		try {
			// A level that cannot be read is not recoverable here, so the IOException goes out
			// unchecked.
			stage = new GameState(this, loader, level, hud);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		view = stage.view;
		// view must be set first, since fitView sizes it; the view is then updated at its new
		// size.
		fitView();
		view.update();
		engine = new Engine(stage.output);
		mode = 0;
	}

	/**
	 * Sizes the running level's view and the hud's layer to the screen.
	 */
	public void fitView() {
		int width = screen.getScaledWidth(), height = screen.getScaledHeight();
		stage.scene = Image.createEmpty(width, height);
		view.viewWidth = width;
		view.viewHeight = height;
	}

	public boolean hasLevel(int level) {
		// The asset is opened only to learn whether it exists. A failed close is ignored, because
		// the answer rests only on whether the open gave a stream.
		InputStream in = AppBase.openAsset("/level/" + level + ".dat");
		try {
			if (in != null) {
				in.close();
			}
		} catch (IOException e) {
		}
		return in != null;
	}

	/**
	 * The first level that is not done yet, from the records; 1 when none is done.
	 */
	public int nextLevel() {
		int next = 1;
		// Every file in the save directory that the store's name filter accepts is one finished
		// level.
		ResourceReader records = new ResourceReader(saves, saves.directory.list(new FilterBase(saves.name)));
		while (records.hasNext()) {
			next = Math.max(next, records.nextInt() + 1);
		}
		// Recorded levels 1 and 2 give 3. When no asset for that level exists, every level is done
		// and play starts again at 1.
		return hasLevel(next) ? next : 1;
	}

	/**
	 * Slot -1 records the level as done. Any other slot gives the positions of what it holds.
	 */
	public int[] slot(int level, int slot) {
		if (slot != -1) {
			return spawnSlots[slot];
		}
		try {
			OutputSource record = (OutputSource) CollisionMap.open(new File(saves.directory, saves.name + level + ".dat").toURI().toString());
			OutputStream out = record.openOutputStream();
			// OutputStream.write(int) writes a single byte, the level's low eight bits. A failed
			// write leaves the level unrecorded.
			out.write(level);
			out.close();
			record.close();
		} catch (IOException e) {
		}
		return null;
	}

	public void playSound(int id, boolean loop) {
		sounds.play(id, loop);
	}

	/** Vibrates for the given milliseconds. */
	public void pulse(int ms) {
		((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(ms);
	}

	/**
	 * Starts the first level not done yet, or goes on with the one running; the tilt steers.
	 */
	@Override
	protected void onResume() {
		// stage is null only on the first resume; after a pause the same level goes on.
		if (stage == null) {
			start(nextLevel());
		}
		Accelerometer.start(screen);
		// j() runs a frame only while running is true, so running must be set before the call.
		running = true;
		activity.j();
	}

	@Override
	protected void onPause() {
		// With running false, the frame chain in j() posts no further frame.
		running = false;
		Accelerometer.stop();
	}
}
