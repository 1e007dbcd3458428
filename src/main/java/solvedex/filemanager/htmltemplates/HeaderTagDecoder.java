/*
 * Resolves `<gcfhead:NAME />` template tags into values read from a traffic data file's header.
 * `TaggedFile` calls `onTag` for each tag; it builds a header field from the parsed name,
 * variation and format, reads it from the file header, and either returns the raw text or wraps it
 * in an output tag. The static `MAKE_TAG` helpers build the same tag text that this listener later
 * matches through `PREFIX`.
 */
package solvedex.filemanager.htmltemplates;

import solvedex.filemanager.countbooks.export.html.TaggedFile;
import solvedex.gcftags.HeaderField;
import solvedex.gcftags.HeaderFieldFactory;
import solvedex.gcftags.SI;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.util.function.Function;

public class HeaderTagDecoder implements TaggedFile.TagListener {

  /**
   * Data file whose header and station ID supply every value this decoder returns.
   */
  private final RawTrafficDataPlusFilename originalCountDataFile;
  /**
   * When false, values are returned bare for every tag; when true, a tag can still opt out through
   * the `NO_SPAN` marker.
   */
  public boolean addHTMLSpanToResult = true;
  public static final String NO_SPAN = "nospan";

  protected HeaderTagDecoder(RawTrafficDataPlusFilename file) {
    originalCountDataFile = file;
  }

  /**
   * Handle tags of the form {@code <gcfhead:FIELDNAME>}, e.g. {@code <gcfhead:SI />}.
   */
  @Override
  public Object onTag(TaggedFile.TagData tagData) throws Exception {
    if (tagData.set == null) {
      return null;
    }
    try {
      CommonTagData ctd = CommonTagData.setFrom(tagData);
      HeaderField hf = HeaderFieldFactory.createField(ctd.name, ctd.variation, ctd.format);
      // A null result is possible here and is passed on unchanged unless the field is an `SI`.
      String result = hf.get(originalCountDataFile.data.header);
      // Only `SI` fields fall back to the file's station ID when the header holds no value.
      if ((result == null) && (hf instanceof SI)) {
        result = originalCountDataFile.getStationID();
      }
      // An `extraData` equal to `NO_SPAN` skips the wrapper for this one tag even while
      // `addHTMLSpanToResult` is true.
      if (addHTMLSpanToResult == false || (tagData.extraData != null && tagData.extraData.equals(NO_SPAN))) {
        return result;
      }
      // The output id is prefixed with "gcfhead_", so the `SI` field yields id "gcfhead_SI".
      return DataValueTagDecoder.toOutputTag("gcfhead_" + ctd.name, result);
    } catch (Exception e) {
      // Make sure we don't throw it back to the caller:
      return null;
    }
  }

  public static String MAKE_TAG(String value) {
    return MAKE_TAG(value, null);
  }

  /**
   * With a format, `MAKE_TAG("SI", "x")` gives `<gcfhead:SI f="x" />`; with a null format it gives
   * `<gcfhead:SI />`.
   */
  public static String MAKE_TAG(String value, String f) {
    StringBuilder result = new StringBuilder("<gcfhead:");
    result.append(value);
    if (f != null) {
      result.append(' ');
      result.append("f=\"");
      result.append(f);
      result.append('"');
    }
    result.append(" />");
    return result.toString();
  }

  @Override
  public String getOpenTag() {
    return PREFIX;
  }

  @Override
  public String getCloseTag() {
    return "/>";
  }

  @Override
  public char getSplitChar() {
    return '_';
  }

  @Override
  public Function<TaggedFile.TagData, String> getFormatNull() {
    return null;
  }

  public static final String PREFIX = "<gcfhead:";

}
