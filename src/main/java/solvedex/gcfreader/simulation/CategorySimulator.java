/*
 * Fills its field with a pseudo-random category index, drawn according to the configured
 * per-category fractions.
 */
package solvedex.gcfreader.simulation;

import solvedex.domod.PseudoRandomNumberGenerator;
import solvedex.traffic.formats.ObservationField;
import solvedex.traffic.formats.VehicleRec;

import java.util.function.IntSupplier;

public class CategorySimulator extends AttributeSimulator {
  private IntSupplier intSupplier;

  protected CategorySimulator(ObservationField field) {
    super(field);
  }

  @Override
  public void doAccept (VehicleRec veh) throws Exception {
    int value = intSupplier.getAsInt ();
    field.set(Integer.toString(value), units, veh);
  }

  /**
   * Must be called before any record is accepted; until then intSupplier is null, and accept
   * stores the resulting error instead of writing a value.
   */
  public void resetCategories (double... fractionEachCat) {
    intSupplier = PseudoRandomNumberGenerator.newCategoryGenerator (fractionEachCat);
    super.activate ();
  }
}
