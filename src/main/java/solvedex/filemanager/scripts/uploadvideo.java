/*
 * Script command that declares a filename parameter and a projectid parameter; its execution does
 * nothing and returns null.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONObjectFacade;

public class uploadvideo extends GCFMScriptedCommand {

  public uploadvideo() {
    super.setDescription(false,false, "Upload video (INCOMPLETE)");
  }

  @Override
  public void setTypicalParams(TypicalParams result) {
    result.add("filename");
    result.addLong("projectid", "Project ID");
  }

  @Override
  protected Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception {
    return null;
  }

}
