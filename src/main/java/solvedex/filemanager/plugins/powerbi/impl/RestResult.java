/*
 * Carries HTML text and a string property map the constructor creates empty.
 */
package solvedex.filemanager.plugins.powerbi.impl;

import java.util.HashMap;
import java.util.Map;

public class RestResult {

  public String html;

  public Map<String, String> properties;

  public RestResult() {
    properties = new HashMap<String, String>();
  }
}
