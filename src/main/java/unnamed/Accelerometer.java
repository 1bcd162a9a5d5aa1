/*
 * Feeds accelerometer readings to one PositionListener through static state. AccelerometerListener
 * reads that listener on every sensor event, so start must set it before any events arrive. stop
 * unregisters but leaves the listener in place.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import j2ab.android.app.J2ABMIDletActivity;

import java.util.List;

public final class Accelerometer {
  private static boolean started = false;
  private static SensorManager sensorManager;
  private static Sensor sensor;
  /**
   * One listener instance is reused, so stop unregisters exactly what start registered.
   */
  private static SensorEventListener eventListener = new AccelerometerListener();
  static PositionListener listener;

  public static void start(PositionListener positionListener) {
    sensorManager = (SensorManager) J2ABMIDletActivity.c.getSystemService(Context.SENSOR_SERVICE);
    List<Sensor> sensors =  sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
    // Only the first accelerometer is used; with none, listener, sensor and started keep their old
    // values.
    if (sensors.size() > 0) {
        listener = positionListener;
        sensor = sensors.get(0);                

        // started holds the registration result, so isStarted can be false even when a sensor was
        // found.
        started = sensorManager.registerListener(eventListener, sensor, SensorManager.SENSOR_DELAY_GAME);
        J2ABMIDletActivity.c.e();
        System.out.println("Accelerometer started");
    } else {
        System.out.println("Accelerometer not found");
    }
  }

  public static boolean isStarted() {
    return started;
  }

  public static void stop() {
    started = false;
    // Exceptions from unregistering are swallowed so stop never throws; started is already false
    // by then.
    try {
      if(sensorManager != null && eventListener != null) {
        sensorManager.unregisterListener(eventListener);
      }
    } catch (Exception e) {
    }
    System.out.println("Accelerometer ended");
  }
}
