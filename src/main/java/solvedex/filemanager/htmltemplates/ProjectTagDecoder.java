/*
 * Resolves `<gcfproject:NAME f="format" />` template tags into values of the current project.
 * `onTag` parses the tag, looks up a `GCFProjectField` by name, and asks it for the value using
 * the tag's format. The result is then wrapped in an output tag or returned bare. Any failure
 * during lookup or evaluation ends in a null result rather than an exception.
 */
package solvedex.filemanager.htmltemplates;

import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.filemanager.countbooks.export.html.TaggedFile;

import java.util.function.Function;

public class ProjectTagDecoder implements TaggedFile.TagListener {

  /**
   * Project that every resolved field reads its value from.
   */
  private final GCFileManagerCurrentProject project;
  /**
   * Defaults to true, so results are wrapped unless a caller clears this flag.
   */
  public boolean addHTMLSpanToResult = true;

  ProjectTagDecoder(GCFileManagerCurrentProject p) {
    project = p;
  }

  @Override
  public Object onTag(TaggedFile.TagData tagData) throws Exception {
    if (tagData.set == null) {
      return null;
    }
    try {
      // <gcfproject:FIELDNAME f="format">
      CommonTagData ctd = CommonTagData.setFrom(tagData);
      // An unrecognised name makes this lookup throw, and the catch below turns that into a null
      // result.
      GCFProjectField vf = GCFProjectField.valueOf(ctd.name);
      Object result = vf.get(project, ctd.format);
      if (!addHTMLSpanToResult) {
        return result;
      }

      // The output id is "gcfproject_" followed by the field name as written in the tag.
      return DataValueTagDecoder.toOutputTag("gcfproject_" + ctd.name, result);
    } catch (Exception e) {
      // Make sure we don't throw it back to the caller:
      return null;
    }
  }

  public static String MAKE_TAG(String value, String f) {
    // Tag text is built by the shared helper in `DataValueTagDecoder`, using this decoder's
    // prefix.
    return DataValueTagDecoder.MAKE_TAG(PREFIX, value, f);
  }

  public static String MAKE_TAG(GCFProjectField value, String f) {
    return DataValueTagDecoder.MAKE_TAG(PREFIX, value.name(), f);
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
    // This split character differs from the underscore used by `HeaderTagDecoder`.
    return '\u00ff';
  }

  @Override
  public Function<TaggedFile.TagData, String> getFormatNull() {
    return null;
  }

  public static final String PREFIX = "<gcfproject:";

}
