package unnamed;

/**
 * The game's sounds: sound id n plays asset snd/n.wav, through one player per id made on its
 * first play. Needs AppBase.instance and its activity set.
 */
public final class Sounds {
  /**
   * Sound ids run from 0 to 11; others throw.
   */
  final SoundPlayer[] players = new SoundPlayer[12];

  /**
   * Realize and prefetch act only while audio is not enabled; when it is, start does both itself.
   * A sound still playing goes on and is not started again.
   */
  public void play(int id, boolean loop) {
    SoundPlayer player = this.players[id];
    if (player == null) {
      player = AudioUtil.createPlayer(AppBase.openAsset("/snd/" + id + ".wav"), "audio/x-wav");
      this.players[id] = player;
    }

    player.realize();
    player.prefetch();
    // -1 loops without end; 1 plays once.
    player.setLoopCount(loop ? -1 : 1);
    player.start();
  }
}
