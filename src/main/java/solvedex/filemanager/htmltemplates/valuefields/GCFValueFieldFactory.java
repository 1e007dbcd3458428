/*
 * Builds a `GCFValueField` subclass instance from a tag field name, then configures and wires it.
 * The name is resolved against `GCFValueFieldEnum`, first by exact match and then by prefix. The
 * new field gets its parameter and format before its caches and reports are injected, so
 * `applyParam` and `applyFormat` implementations cannot use those caches.
 */
package solvedex.filemanager.htmltemplates.valuefields;

import solvedex.gcfreader.reports.GCFReaderApplicationReports;
import solvedex.gcfreader.reports.GCFReaderApplicationReportsCache;

public class GCFValueFieldFactory {

  public static GCFValueField createField(String fieldName,
                                          String param,
                                          String format,
                                          GCFValueFieldCache valueCache,
                                          GCFReaderApplicationReportsCache reportCache,
                                          GCFReaderApplicationReports r) throws Exception {
    // Exceptions thrown by `applyParam` or `applyFormat` propagate out of `createField`.
    GCFValueField result = create(fieldName);
    result.setParamAndFormat(param, format);
    result.init(valueCache, reportCache, r);
    return result;
  }

  /**
   * Returns null when the name neither equals nor starts with any constant's name.
   */
  private static GCFValueField create(String fieldName) {
    // We can't use Enum.valueOf - too strict - so we do it the hard way.
    for (GCFValueFieldEnum e : GCFValueFieldEnum.values()) {
      if (fieldName.equals(e.name())) {
        return e.create();
      }
    }
    // Prefix match, first hit in enumeration order
    for (GCFValueFieldEnum e : GCFValueFieldEnum.values()) {
      if (fieldName.startsWith(e.name())) {
        return e.create();
      }
    }
    return null;
  }

  /**
   * Each constant creates a fresh field instance; `ANNUALDIRSPLIT` maps to the
   * `GCFValueField_ANNUALDIR` class, so its ID comes from that class name.
   */
  public enum GCFValueFieldEnum {
    SI {
      @Override
      public GCFValueField create() { return new GCFValueField_SI(); }
    },
    ADT {
      @Override
      public GCFValueField create() { return new GCFValueField_ADT(); }
    },
    TRUCKSARTIC {
      @Override
      public GCFValueField create() { return new GCFValueField_TRUCKSARTIC(); }
    },
    TRUCKS {
      @Override
      public GCFValueField create() { return new GCFValueField_TRUCKS(); }
    },
    DURATION {
      @Override
      public GCFValueField create() { return new GCFValueField_DURATION(); }
    },
    OPENDATE {
      @Override
      public GCFValueField create() { return new GCFValueField_OPENDATE(); }
    },
    CLOSEDATE {
      @Override
      public GCFValueField create() { return new GCFValueField_CLOSEDATE(); }
    },
    ISSEASONAL {
      @Override
      public GCFValueField create() { return new GCFValueField_ISSEASONAL(); }
    },
    AADT {
      @Override
      public GCFValueField create() { return new GCFValueField_AADT(); }
    },
    SADT {
      @Override
      public GCFValueField create() { return new GCFValueField_SADT(); }
    },
    SPEEDPERCENTILE {
      @Override
      public GCFValueField create() { return new GCFValueField_SPEEDPERCENTILE(); }
    },
    SPEEDAVG {
      @Override
      public GCFValueField create() { return new GCFValueField_SPEEDAVG(); }
    },
    PEAKVOL {
      @Override
      public GCFValueField create() { return new GCFValueField_PEAKVOL(); }
    },
    AVGPEAKVOL {
      @Override
      public GCFValueField create() { return new GCFValueField_AVGPEAKVOL(); }
    },
    VKT {
      @Override
      public GCFValueField create() { return new GCFValueField_VKT(); }
    },
    /**
     * Reuses the VKT field class with its units switched to vmt.
     */
    VMT {
      @Override
      public GCFValueField create() {
        GCFValueField_VKT vdt = new GCFValueField_VKT();
        vdt.units = GCFValueField_VKT.VDTUnits.vmt;
        return vdt;
      }
    },
    EHV {
      @Override
      public GCFValueField create() { return new GCFValueField_EHV(); }
    },
    ANNUALDIRSPLIT {
      @Override
      public GCFValueField create() { return new GCFValueField_ANNUALDIR(); }
    },
    VCLASS {
      @Override
      public GCFValueField create() { return new GCFValueField_VCLASS(); }
    };
    public abstract GCFValueField create();
  }
}
