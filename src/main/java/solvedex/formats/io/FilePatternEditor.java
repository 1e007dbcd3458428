package solvedex.formats.io;

/** Edits the lines of traffic files that match a pattern. */
public class FilePatternEditor {
}
