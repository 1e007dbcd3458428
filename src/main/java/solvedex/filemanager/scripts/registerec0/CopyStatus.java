/*
 * Enumerates three result states, ok, fail and skip, with no fields or behaviour.
 */
package solvedex.filemanager.scripts.registerec0;

public enum CopyStatus{
  ok,
  fail,
  skip
}
