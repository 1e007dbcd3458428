/*
 * Fills its field with a numeric value set through reset, which also marks the simulator active.
 */
package solvedex.gcfreader.simulation;

import solvedex.traffic.formats.ObservationField;
import solvedex.traffic.formats.VehicleRec;

public class DistributionSimulator extends AttributeSimulator {

  double mean, variance;

  DistributionSimulator(ObservationField field) {
    super (field);
  }

  @Override
  public void doAccept(VehicleRec veh) throws Exception {
    // Every record gets exactly the mean; for example, reset(50, 4) writes "50.0".
    double value = mean;
    field.set (Double.toString(value), units, veh);
  }

  public void reset (double mean, double variance) {
    this.mean = mean;
    this.variance = variance;
    super.activate();
  }
}
