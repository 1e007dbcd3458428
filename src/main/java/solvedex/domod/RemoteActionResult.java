/*
 * Holds the status flag, message text and payload of a remote action, built either directly or
 * from a map with the keys "actionstatus", "text" and "result".
 */
package solvedex.domod;

import java.util.Map;

public class RemoteActionResult {
  public boolean actionstatus;
  public String text;
  public Object result;

  public String getResultAsString() {
    if (result == null) {
      return null;
    }

    return result.toString();
  } 

  public RemoteActionResult() {
  }

  public RemoteActionResult(Map map) {
    // A missing or non-Boolean "actionstatus" entry makes this cast and unboxing throw.
    this.actionstatus = (boolean)map.get("actionstatus");
    this.text = (String)map.get("text");
    this.result = map.get("result");
  }

}
