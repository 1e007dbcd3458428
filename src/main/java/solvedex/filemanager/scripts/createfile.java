/*
 * Creates a header-only traffic data file from header text given as parameters and imports it into
 * the current project. Only one source is used, checked in this order: the JSON header, the plain
 * header string, then the pipe-delimited header string. The file is named by its station ID with
 * the headeronly timeless ID. When none of the three parameters is given, the method returns null
 * and imports nothing; otherwise it flags a reload and returns the import result.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.filemanager.GCFileManagerAnnotateFileController;
import solvedex.formats.io.RawTrafficDataFileJSONDecoder;
import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.gcfreader.ImportFileResult;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.WKTimelessFileID;

import java.util.Map;

public class createfile extends GCFMScriptedCommand {

    public createfile() {
        super.setDescription(true, true, "Create a file");
    }
    
    @Override
    public void setTypicalParams(TypicalParams result) {
        result.group = CommandGroup.project;
        result.add("header", "A GCF header as JSON")
            .setOptional();
        result.add("headerstr", "A header string")
            .setOptional();
        result.add("headerstrp", "A header string, pipe delimited")
            .setOptional();
        result.inlineParams.add("headerstrp");
    }
    
    @Override
    protected Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception {
        
        // The JSON header arrives as a map and is cast without a type check.
        Map h = (Map)params.getAny("header");
        String headerStr = params.getString("headerstr");
        String headerStrDelim = params.getString("headerstrp");
        
        RawTrafficData file = null;
        if (h != null) {
            file = new RawTrafficData();
            // In this branch setFV is applied to a fresh header before decoding. In the text
            // branches it is applied after loading.
            GCFileManagerAnnotateFileController.setFV(file.header.F);
            RawTrafficDataFileJSONDecoder decoder = new RawTrafficDataFileJSONDecoder();
            decoder.decodeHeader(h, file.header);
        } else if (headerStr != null) {
            file = RawTrafficDataFileTXTDecoder.loadFromString(headerStr, false, false);
            GCFileManagerAnnotateFileController.setFV(file.header.F);
        } else if (headerStrDelim != null) {
            // Pipes become line breaks. Leading empty pieces are dropped because no newline is
            // added while the builder is empty, so "|A||B" gives "A\n\nB".
            String[] lines = RawFmtUtils.split(headerStrDelim, '|');
            StringBuilder line = new StringBuilder();
            for (int i=0; i<lines.length; i++) {
                if (line.length() > 0) {
                    line.append('\n');
                }
                if (lines[i].length() > 0) {
                    line.append(lines[i]);
                }
            }
            file = RawTrafficDataFileTXTDecoder.loadFromString(line.toString(), false, false);
            GCFileManagerAnnotateFileController.setFV(file.header.F);
        }
        
        if (file == null) {
            return null;
        }
        
        // The file name is built from the station ID in the decoded header.
        RawTrafficDataFilename fileName = RawTrafficDataFilename.createTimeless(
            file.header.S.SI.getValue(),
            WKTimelessFileID.headeronly);
                
        ImportFileResult result = context.getEngine().importFile.toProject(
            context.getCurrentProject().getID(),
            file, 
            fileName,
            false);
        
        context.setFlag_ReloadFiles(); //reload the project now that we have a new file.
        
        return result;

    }
    
}
