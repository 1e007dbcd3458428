/*
 * Kinds of column the files table can show.
 */
package solvedex.filemanager;

public enum FilesColType {
    simple,
    sparkline,
    value,
    widget;
}
