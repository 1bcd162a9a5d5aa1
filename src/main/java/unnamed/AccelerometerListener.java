/*
 * Divides each reading by 10 and hands it to Accelerometer.listener with the two axes swapped.
 */
package unnamed;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class AccelerometerListener implements SensorEventListener {
  @Override
  public final void onAccuracyChanged(Sensor sensor, int accuracy) {}

  @Override
  public final void onSensorChanged(SensorEvent event) {
    float x = event.values[0] / 10.0F;
    float y = event.values[1] / 10.0F;
    // Y goes first: readings of 9.8 and 2.0 become onPosition(0.2, 0.98).
    Accelerometer.listener.onPosition(y, x);
  }
}
