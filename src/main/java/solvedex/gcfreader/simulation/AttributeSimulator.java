/*
 * Base for simulators that each fill one observation field of generated vehicle records. A
 * subclass becomes active once it is configured. initAttribute then takes the header's units and
 * registers the field in the header, and accept writes a value into each vehicle.
 */
package solvedex.gcfreader.simulation;

import solvedex.traffic.formats.ObservationField;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.UnitsUsed;
import solvedex.traffic.formats.VehicleRec;

import java.util.function.Consumer;

public abstract class AttributeSimulator implements Consumer<VehicleRec> {
  final ObservationField field;
  protected Exception lastError;
  private boolean isActive=false;
  UnitsUsed units;

  AttributeSimulator (ObservationField field) {
    this.field=field;
  }

  void initAttribute (RawTrafficDataHeader header) {
    units = header.F.FU;
    header.VV.addField(field);
  }

  public boolean hasError () {
    return lastError != null;
  }

  public String toString () {
    return field.getDescription () + " ["+ (isActive ? "active" : "inactive") +"]";
  }

  public final Exception getError () {
    return lastError;
  }

  @Override
  public final void accept (VehicleRec veh) {
      // Failures never propagate, so one failing attribute does not stop the run; only the most
      // recent exception is kept for hasError and getError.
      try {
        doAccept (veh);
      } catch (Exception ee) {
          lastError = ee;
      }
  }

  protected void activate () {
      isActive = true;
  }

  public boolean isActive () {
    return isActive;
  }

  protected abstract void doAccept(VehicleRec veh) throws Exception;
}
