/*
 * Stores computed field values on disk, with one properties file per traffic data file inside
 * `cacheDir`. Keys are field IDs in upper case and values are the number's string form. When read
 * back, a value is parsed as a `Long` unless it contains a decimal point, in which case it is
 * parsed as a `Double`. Both methods absorb failures and signal them through their return value.
 */
package solvedex.filemanager.htmltemplates.valuefields;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.traffic.formats.RawTrafficDataFilename;

import java.io.File;
import java.util.Properties;

public class GCFValueFieldCache {

  /** One properties file per RawTrafficFile with field ID to value mappings. */
  private final File cacheDir;

  public GCFValueFieldCache(File d) {
    this.cacheDir = d;
    // Creates the cache directory up front so that later writes have somewhere to go.
    cacheDir.mkdirs();
  }

  /**
   * A missing file, a missing key or an unparsable value all end in a null result.
   */
  public Number getValue(RawTrafficDataFilename fileName, String id) {
    try {
      File f = new File(cacheDir, fileName.toString());
      if (!f.exists()) { return null; }
      Properties p = CopyUtils.loadProperties(f);
      String value = p.getProperty(id.toUpperCase());
      // "1234" is returned as `Long` 1234 and "12.5" as `Double` 12.5; `Double.toString` always
      // writes a '.', so stored doubles come back as doubles.
      if (value.indexOf('.') == -1) { // No decimal point: integral value
        return Long.parseLong(value);
      }
      return Double.parseDouble(value);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Rewrites the whole properties file; a null value removes the key without adding a new one.
   * Returns false if loading or storing throws.
   */
  public boolean setValue(RawTrafficDataFilename fileName, String id, Number value) {
    File f = new File(cacheDir, fileName.toString());
    try {
      id = id.toUpperCase();
      Properties p = CopyUtils.loadProperties(f);
      p.remove(id);
      if (value != null) {
        p.setProperty(id, value.toString());
      }
      CopyUtils.storeProperties(p, f, null);
      return true;
    } catch (Exception e) {
      return false;
    }
  }

}
