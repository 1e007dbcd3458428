/*
 * Scripted command that builds a quick report through the UI service and passes the resulting file
 * to the feedback callback. When an output directory is given, it also moves everything in the
 * report's directory there. copyContentTo checks and prepares the target, then moveDirContents
 * walks the tree recursively, renaming files across and recreating subdirectories.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.gcfreader.NewFileBuilder;

import java.io.File;
import java.io.FileNotFoundException;

public class quickreport extends GCFMScriptedCommand {

    public quickreport() {
        super.setDescription(true, true, "Quick report");
    }
    
    public void setTypicalParams(TypicalParams objectParams) {
        objectParams.add("reportid", "Report ID. E.g. 1, 2 etc.").setOptional("1");
        objectParams.add("format", "Format. E.g. html or pdf.").setOptional("html");
        objectParams.addPath("outputdir", "Directory to output all the output into. This will be created if it does not exist AND its parent exists.")
                .setOptional("A temporary directory");    
    }

    @Override
    protected Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception {
        String qrIndex = params.getString("reportid", "1");
        String html_pdf_xls = params.getString("format", "html");
        // A null outputdir means the report stays where the UI service built it.
        String copyToDir = context.substituteString(params, "outputdir", null);
        File result = context.uiService.buildQuickReport(qrIndex, html_pdf_xls);
        context.getCallback().getFeedback().test(result);
        if (copyToDir != null) {
            File copyTo = context.getEngine().getNewFileBuilder().newFile(copyToDir);
            // The whole parent directory of the report file is moved, not just the file, so any
            // other files next to it go along too.
            copyContentTo(result.getParentFile(), copyTo, context.getEngine().getNewFileBuilder());
            context.getCallback().getFeedback().test("Copied to " + copyTo.getAbsolutePath());
        }
        return result;
    }

    private void copyContentTo(File fromDir, File toDir, NewFileBuilder fileBuilder) throws Exception {
        if (!fromDir.exists()) {
            return;
        }
        // Only one missing level is created: the target's parent must already exist, otherwise the
        // next check throws FileNotFoundException.
        if (!toDir.exists() && toDir.getParentFile().exists()) {
            toDir.mkdir();
        }
        if (!toDir.exists()) {
            throw new FileNotFoundException(toDir.getAbsolutePath());
        }
        moveDirContents(fromDir, toDir, fileBuilder);
    }

    private void moveDirContents(File fromDir, File toDir, NewFileBuilder fileBuilder) {
        for (File fr : fromDir.listFiles()) {
            if (fr.isFile()) {
                File dest = fileBuilder.newFile(toDir, fr.getName());
                // Files are moved by rename, while subdirectories are recreated under the target
                // and filled recursively, so the emptied source subdirectories themselves remain.
                fr.renameTo(dest);
            } else if (fr.isDirectory()) {
                File dest = fileBuilder.newFile(toDir, fr.getName());
                dest.mkdir();
                moveDirContents(fr, dest, fileBuilder);
            }
        }
    }

}
