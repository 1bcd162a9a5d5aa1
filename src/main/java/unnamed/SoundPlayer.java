/*
 * Plays one sound from a private temp file through MediaPlayer. State codes: 6 before the first
 * realize, 1 after close, 3 realized, 2 prefetched, 4 playing. The constructor copies the stream
 * into a file named by a per-instance id; realizePlayer opens a MediaPlayer on that file and
 * prefetchPlayer prepares it. When AudioUtil.getAudioEnabled() is true, start does both steps
 * itself and does nothing while any instance has set the static playing flag. When it is false,
 * callers must call realize and prefetch first.
 */
package unnamed;

import android.media.MediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class SoundPlayer implements MediaControl, MediaPlayer.OnCompletionListener, NameResolver, ValueSink {
  private int volume = 50;
  private boolean looping = false;
  private MediaPlayer player;
  private int state = 6;
  private static boolean playing = false;
  private int id;
  private static int instanceCount = 0;

  public SoundPlayer(InputStream in) {
    FileOutputStream out = null;

    try {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      byte[] chunk = new byte[4096];
      for(int n; (n = in.read(chunk)) != -1; ) {
        buffer.write(chunk, 0, n);
      }
      byte[] data = buffer.toByteArray();
      // The static counter gives each instance its own file name, tmpsoundfile0.dat,
      // tmpsoundfile1.dat and so on; any older file with that name is deleted first.
      this.id = instanceCount++;
      File file = AppBase.instance.activity.getFileStreamPath(this.tempFileName());
      if(file.exists()) {
        file.delete();
      }

      out = new FileOutputStream(file);
      out.write(data);
      out.flush();
      out.close();
    } catch (IOException e) {
      // If the failure came before out was opened, out is null and the resulting
      // NullPointerException is swallowed too.
      try { out.close(); } catch (Exception closeError) {}
      throw new MediaException("IOException during load");
    }
  }

  private String tempFileName() {
    return "tmpsoundfile" + this.id + ".dat";
  }

  private void prefetchPlayer() {
    // Prefetched or playing is a no-op; only state 3 may prepare.
    if(this.state != 2 && this.state != 4) {
      if(this.state != 3) {
        throw new MediaException("Player must be in the REALIZED state to be prefetched");
      } else {
        try {
          this.player.prepare();
          this.state = 2;
        } catch (Exception e) {
          throw new MediaException(e.getClass() + ": " + e.getMessage());
        }
      }
    }
  }

  private void realizePlayer() {
    // A player is made only from state 6 or 1; in any other state the existing one is kept.
    if(this.state == 6 || this.state == 1) {
      try {
        this.player = new MediaPlayer();
        this.player.setOnCompletionListener(this);
        File file = AppBase.instance.activity.getFileStreamPath(this.tempFileName());
        FileInputStream in = new FileInputStream(file);
        this.player.setDataSource(in.getFD());
        // MediaPlayer allows the stream to be closed once setDataSource has returned.
        in.close();
        this.state = 3;
      } catch (IOException e) {
        throw new MediaException("IOException during realize");
      }
    }

  }

  @Override
  public final ValueSink lookup(String name) {
    // Only "VolumeControl" resolves, to this player as its volume sink; any other name gives null.
    return name.equals("VolumeControl")?this:null;
  }

  @Override
  public final void close() {
    playing = false;
    this.state = 1;
    if(this.player != null) {
      this.player.release();
      this.player = null;
    }
  }

  @Override
  public final void setLoopCount(int loopCount) {
    // Only -1 means endless looping; any other count, such as 3, plays once.
    this.looping = loopCount == -1;
    if(this.player != null) {
      this.player.setLooping(this.looping);
    }

  }

  @Override
  public final int getState() {
    return this.state;
  }

  @Override
  public final void apply(int volume) {
    // Volume 0 to 100 maps to 0.0 to 1.0, so 50 becomes 0.5. It is kept for a player made later,
    // which start gives it.
    this.volume = volume;
    if(this.player != null) {
      this.player.setVolume(this.volume / 100.0F, this.volume / 100.0F);
    }

  }

  @Override
  public final void prefetch() {
    if(!AudioUtil.getAudioEnabled()) {
      this.prefetchPlayer();
    }

  }

  @Override
  public final void realize() {
    if(!AudioUtil.getAudioEnabled()) {
      this.realizePlayer();
    }

  }

  @Override
  public final void start() {
    if(AudioUtil.getAudioEnabled()) {
      if(playing) {
        return;
      }

      this.realizePlayer();
      this.prefetchPlayer();
    }

    // In state 4 start does nothing. From state 2 it first reapplies the saved volume and looping,
    // and the state becomes 4 only if the player reports that it is playing.
    if(this.state != 4) {
      if(this.state == 2) {
        playing = true;
        this.apply(this.volume);
        this.player.setLooping(this.looping);
        this.player.start();
        if(this.player.isPlaying()) {
          this.state = 4;
        }
      } else {
        throw new MediaException("Player must be in the PREFETCHED state");
      }
    }
  }

  @Override
  public final void pause() {
    playing = false;
    if(this.player != null) {
      this.player.pause();
      // Paused counts as prefetched, so start can resume without preparing again.
      this.state = 2;
    }
  }

  @Override
  public final void onCompletion(MediaPlayer mediaPlayer) {
    if(AudioUtil.getAudioEnabled()) {
      // With audio enabled, close releases the player and the next start builds a new one.
      // Otherwise stop returns to state 3, since a stopped MediaPlayer must be prepared again
      // before it can start.
      this.close();
    } else {
      this.state = 3;
      this.player.stop();
    }
  }
}
