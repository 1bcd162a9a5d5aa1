package com.hardwire.blob;

import unnamed.AppBase;
import unnamed.Engine;
import unnamed.GameMenu;
import unnamed.GameState;
import unnamed.LevelView;
import unnamed.PlayerState;

/**
 * The game.
 */
public final class Main extends AppBase {
	public static String[] levelLabels = {"1"};
	public static int pulseLength = 200;
	public static int pulseSteps = 4;
	public boolean running;
	public int mode;
	public Engine engine;
	public GameState stage;
	public PlayerState hud;
	public LevelView effects;
	public GameMenu menu;
	public int[][] spawnSlots;

	public int[] slot(int level, int slot) { return null; }
	public void playSound(int id, boolean loop) {}
	public void pulse(int ms) {}

	@Override
	protected void onResume() {}

	@Override
	protected void onPause() {}
}
