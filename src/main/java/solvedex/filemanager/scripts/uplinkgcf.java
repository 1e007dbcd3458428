/*
 * Script command that takes the uplink plugin's pending records, keeps only those typed GCF and
 * sends them to the relay. Before sending, it fills the connection settings from the current
 * project.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.filemanager.plugins.tsuplink.RecognizedFileTypeEnum;
import solvedex.filemanager.plugins.tsuplink.TrafficServerFileRecord;
import solvedex.filemanager.plugins.tsuplink.TrafficServerUplinkPlugin;
import solvedex.traffic.formats.IdDesc;

import java.util.ArrayList;
import java.util.List;

public class uplinkgcf extends GCFMScriptedCommand {

  public uplinkgcf() {    
    super.setDescription(false,true, "Uplink GCF to SOLVEDEX big data relay");
  }
  
  @Override
  public void setTypicalParams(TypicalParams objectParams) {

  }

  @Override
  protected Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception {

    // The cast throws ClassCastException if the UI service's uplink is not this plugin type.
    TrafficServerUplinkPlugin uplink = (TrafficServerUplinkPlugin) context.uiService.getUplink();
    List<TrafficServerFileRecord> filesToSend = uplink.getFilesToSend();
    List<TrafficServerFileRecord> gcf = new ArrayList<>();
    for (TrafficServerFileRecord fileRecord : filesToSend) {
      if (fileRecord.getFileType() == RecognizedFileTypeEnum.gcf) {
        gcf.add(fileRecord);
      }
    }
    //set up the connection settings
    IdDesc firstUnsetProperty = uplink.setConnectionProperties(context.getCurrentProject());
    // A non-null result names the first unset setting, and throwing here stops the command before
    // anything is sent.
    if(firstUnsetProperty != null){
      throw new Exception("You must set "+firstUnsetProperty.getDescription());
    }
    //send them
    uplink.sendFiles(gcf, false,false,params.getString("referenceid"));
    return null;

  }

}
