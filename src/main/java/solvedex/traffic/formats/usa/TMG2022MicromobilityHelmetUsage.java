package solvedex.traffic.formats.usa;

import solvedex.traffic.formats.IdDesc;
import solvedex.traffic.formats.VehicleRec;

/**
 *  N No cyclist
 *  B Any bicyclist wearing a helmet
 *  W White helmet(s) for all bicyclists (no bicyclists wear any other color)
 *  X No bicyclists wearing helmets
 */
public enum TMG2022MicromobilityHelmetUsage implements IdDesc {
  /**
   * N always returns false, so no wearing value ever matches the no-cyclist code.
   */
  _N {
    @Override
    public boolean match(VehicleRec.Wearing wearied) {
      return false;
    }
  },
  _B {
    @Override
    public boolean match(VehicleRec.Wearing wearied) {
      // Helmet values are compared as fixed numbers: 1 selects B, 2 selects W and 0 selects X.
      return wearied.helmet == 1;
    }
  },
  _W {
    @Override
    public boolean match(VehicleRec.Wearing wearied) {
      return wearied.helmet == 2;
    }
  },
  _X {
    @Override
    public boolean match(VehicleRec.Wearing wearied) {
      return wearied.helmet == 0;
    }
  },
  ;

  /**
   * Ids drop the leading underscore, so _B gives "B".
   */
  @Override
  public String getId() {
    return name().substring(1);
  }

  @Override
  public String getDescription() {
    return null;
  }

  public abstract boolean match(VehicleRec.Wearing wearied);
}
