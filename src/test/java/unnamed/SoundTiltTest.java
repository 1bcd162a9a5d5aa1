/*
 * Drives the game's sound and tilt code inside a host-run activity and checks the results through
 * Robolectric's shadow media players and sensor manager. setUp builds the activity and records
 * each MediaPlayer created afterwards in made, so tests can reach the players the code under test
 * makes. copied confirms that audio bytes were written into the activity's files directory, and
 * send feeds fake accelerometer readings to the registered listeners.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.hardwire.blob.Main;

import j2ab.android.app.J2ABMIDletActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoundTiltTest {
  private J2ABMIDletActivity activity;
  /**
   * Filled in creation order by the create listener. That listener is set only after the activity
   * is built, so players made during launch are not recorded.
   */
  private final List<MediaPlayer> made = new ArrayList<>();

  @Before
  public void setUp() {
    // Every data source reports a 1000 ms duration and zero preparation delay, so any source the
    // code sets can be prepared.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    activity = Robolectric.buildActivity(J2ABMIDletActivity.class).setup().get();
    ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(player));
  }

  @Test
  public void pickupSoundPlaysFromItsAssetAndAgainAfterItEnds() throws Exception {
    Sounds sounds = new Sounds();
    sounds.play(1, false);
    assertEquals(1, made.size());
    MediaPlayer player = made.get(0);
    assertTrue(player.isPlaying());
    // The asset's bytes must match some file in the files directory, so the sound is played from a
    // copy.
    assertTrue(copied(activity.getAssets().open("snd/1.wav").readAllBytes()));

    shadowOf(player).invokeCompletionListener();
    assertFalse(player.isPlaying());
    // A play after completion restarts the first player.
    sounds.play(1, false);
    assertTrue(player.isPlaying());
  }

  /**
   * Returns true when any file in the files directory holds exactly data, and false for an empty
   * directory; with |= a match found once stays true.
   */
  private boolean copied(byte[] data) throws Exception {
    boolean copied = false;
    for (File f : activity.getFilesDir().listFiles()) {
      copied |= Arrays.equals(data, Files.readAllBytes(f.toPath()));
    }
    return copied;
  }

  @Test
  public void playerTypesVolumeAndVolumeKeys() throws Exception {
    assertNull(AudioUtil.createPlayer(new ByteArrayInputStream(new byte[4]), "audio/midi"));
    // A stream that gives its bytes in two parts is copied whole.
    byte[] data = {1, 2, 3, 4, 5, 6};
    SoundPlayer p = AudioUtil.createPlayer(new SequenceInputStream(new ByteArrayInputStream(data, 0, 2),
        new ByteArrayInputStream(data, 2, 4)), "audio/mpeg");
    assertTrue(copied(data));
    // A volume given before the player is realized is the one it starts with.
    p.lookup("VolumeControl").apply(30);
    p.realize();
    p.prefetch();
    p.start();
    // 30 on the control's scale becomes 0.3 on the player, and 80 later becomes 0.8 on the already
    // running player.
    assertEquals(0.3f, shadowOf(made.get(0)).getLeftVolume(), 1e-6);
    p.lookup("VolumeControl").apply(80);
    assertEquals(0.8f, shadowOf(made.get(0)).getRightVolume(), 1e-6);

    AudioUtil.useMusicVolume();
    // Volume keys now adjust the music stream.
    assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
  }

  @Test
  public void aTiltReadingRollsTheBlobUntilTheGamePauses() {
    ShadowSensorManager sm = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
    Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    // The sensor is added before the pause and resume below, so the restarted accelerometer finds
    // it.
    sm.addSensor(sensor);
    Main game = activity.game;
    // The game starts the accelerometer when it starts or goes on.
    game.pause();
    game.resume();
    StartTest.frames(40);
    Bot player = game.stage.bots[0];
    // Shifting right by 10 drops the fixed-point fraction, giving pixels.
    int x = player.body.position().x >> 10;
    // Divided by ten and swapped: 0.5 across gives half the full steer, the 6 along the full
    // throttle.
    send(sm, sensor, 6f, 0.5f);
    assertEquals(63, player.steerInput);
    assertEquals(127, player.throttle);
    StartTest.frames(60);
    // With full throttle and half steer, 60 frames must carry the blob more than 30 px to the
    // right.
    assertTrue((player.body.position().x >> 10) > x + 30);

    game.pause();
    send(sm, sensor, 0f, -6f);
    // A reading sent while paused is ignored, so steerInput keeps the 63 from before instead of
    // following the -6.
    assertEquals(63, player.steerInput);
  }

  /**
   * Sends one accelerometer event to every listener on the shadow manager; the values are x, y and
   * a fixed 9.
   */
  private static void send(ShadowSensorManager sm, Sensor sensor, float x, float y) {
    sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
        .setValues(new float[] {x, y, 9f}).setTimestamp(1L).build());
  }
}
