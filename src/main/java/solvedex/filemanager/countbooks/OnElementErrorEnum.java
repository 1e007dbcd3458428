/*
 * Two options, hide and printalert, for handling an element error.
 */
package solvedex.filemanager.countbooks;

public enum OnElementErrorEnum {
  hide,
  printalert
}
