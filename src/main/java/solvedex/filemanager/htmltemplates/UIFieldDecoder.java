/*
 * Resolves `<gcfui:NAME />` template tags into the display text of a file-list column for one
 * traffic data file. `onTag` maps the tag name to a `FilesCol` and asks it for text, using the
 * file header and the resource messages. Unlike the other decoders, it returns plain text by
 * default and wraps the result only when `addHTMLSpanToResult` is set.
 */
package solvedex.filemanager.htmltemplates;

import solvedex.domod.ResourceMessages;
import solvedex.filemanager.FilesCol;
import solvedex.filemanager.countbooks.export.html.TaggedFile;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.util.function.Function;

public class UIFieldDecoder implements TaggedFile.TagListener {

  public static final String PREFIX = "<gcfui:";
  final RawTrafficDataPlusFilename file;
  final ResourceMessages resources;
  /**
   * Defaults to false, the opposite of the header and project decoders.
   */
  public boolean addHTMLSpanToResult = false;

  UIFieldDecoder(RawTrafficDataPlusFilename file, ResourceMessages r) {
    this.file = file;
    this.resources = r;
  }

  @Override
  public Object onTag(TaggedFile.TagData tagData) throws Exception {
    if (tagData.set == null) {
      return null;
    }
    try {
      // <gcfui:FIELDNAME>
      CommonTagData ctd = CommonTagData.setFrom(tagData);
      // An unknown column name throws here; the catch below returns null instead.
      FilesCol fc = FilesCol.valueOf(ctd.name);
      Object result = fc.getText(file.header(), resources);
      if (addHTMLSpanToResult) {
        return DataValueTagDecoder.toOutputTag("gcfui_" + ctd.name, result);
      }
      // A null text value makes `toString` throw, and the catch then returns null.
      return result.toString();
    } catch (Exception e) {
      // Make sure we don't throw it back to the caller:
      return null;
    }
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
    return '\u00ff';
  }

  @Override
  public Function<TaggedFile.TagData, String> getFormatNull() {
    return null;
  }

}
