/*
 * Script command that trims one named file, or every file the project's raw count metadata yields,
 * between a chosen start boundary and finish boundary. A nested builder turns each file name into
 * a trim instruction that carries both boundary strings, the user's first name and a flag copied
 * onto it. Each instruction is run through the project's file operations manager. A non-null
 * result replaces the input file, asks for files to be reloaded and records last.start and
 * last.finish. After all trims, cached reports for each replaced file name are cleared, and the
 * command returns null.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.gcfreader.GCFileOperationsManager;
import solvedex.gcfreader.TrimBoundaryFactory;
import solvedex.gcfreader.TrimBoundaryFinish;
import solvedex.gcfreader.TrimBoundaryStartEnum;
import solvedex.gcfreader.reports.GCFReaderApplicationReportsCache;
import solvedex.project.RawTrafficDataHeaderReceiver;
import solvedex.traffic.formats.RawTrafficData;

import java.util.ArrayList;
import java.util.List;

public class trim extends GCFMScriptedCommand {

  @Override
  public void setTypicalParams(TypicalParams result) {
    result.group = CommandGroup.singlegcfoperator;
    result.addEnum("start", "Start of trim", TrimBoundaryStartEnum.values());
    result.addEnum("finish", "End of trim", TrimBoundaryFinish.VariableBoundaryEnum.values());
    result.add("filename", "Name of the file. If left unset this will trim all the files in the project").setOptional();
  }

  @Override
  protected Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception {

    TrimInfoInstructionBuilder builder = new TrimInfoInstructionBuilder(context);

    // Start and finish must be set before any add call, because add reads them to build each
    // instruction.
    builder.start = params.getString("start").trim();
    builder.finish = params.getString("finish").trim();
    builder.addUserToFX = context.getUser().firstName;
    builder.errorIfAllDataRemoved = false;

    String fileName = params.getString("filename");
    if (fileName != null) {
      builder.add(fileName);
    } else {
      // With no filename, the project pushes each file into the builder through receive, and files
      // whose add throws are silently left out.
      context.getCurrentProject().counts().iterateRawCountMetaData(builder);

    }

    ArrayList<String> filesToClear = new ArrayList<>();
    GCFileOperationsManager opMan = context.getCurrentProject().getFileOperationsMan();
    for (TrimBoundaryFactory.TrimInfo instruction : builder.instructions) {
      RawTrafficData outputFile = opMan.newTrimOperator(instruction).trim(instruction.inputFile);
      // A null output leaves the project untouched, and that file's cached reports are not
      // cleared.
      if (outputFile != null) {
        context.getCurrentProject().replaceFile(instruction.inputFile, outputFile, false);
        context.setFlag_ReloadFiles();
        long startTime = TrimBoundaryStartEnum.getFirstTime(outputFile);

        // These variables are overwritten for each trimmed file, so after the loop they hold the
        // values of the last file trimmed.
        context.addComputedVariable(this, "last.start", startTime);
        // The finish time is worked out by the instruction's finish rule, relative to the first
        // time found in the trimmed file.
        context.addComputedVariable(this, "last.finish", instruction.finish.getTime(outputFile, startTime));
        filesToClear.add(instruction.fileName);
      }
    }

    int totalClearedFiles = 0;
    GCFReaderApplicationReportsCache cache = context.getCurrentProject().newCache();
    // Clearing runs only after every trim has finished, and only for files that produced output.
    for (String fName : filesToClear) {
      int deletedFiles = cache.clearFile(fName);
      totalClearedFiles += deletedFiles;
    }

    return null;
  }

  /**
   * Collects trim instructions either from direct add calls or as a receiver of the project's file
   * metadata iteration.
   */
  static class TrimInfoInstructionBuilder implements RawTrafficDataHeaderReceiver {

    public boolean errorIfAllDataRemoved;
    public GCFMScriptedCommandContext context;
    private final List<TrimBoundaryFactory.TrimInfo> instructions = new ArrayList<>();
    private String start;
    private String finish;
    public String addUserToFX;

    public TrimInfoInstructionBuilder(GCFMScriptedCommandContext ctx) {
      context = ctx;

    }

    public void add(String fileName) throws Exception {
      TrimBoundaryFactory.TrimInfo instruction = TrimBoundaryFactory.TrimInfo.fromStartAndFinishRule_Deprecated(fileName, start, finish);
      instruction.addUserToFX = addUserToFX;
      instruction.errorIfAllDataRemoved = errorIfAllDataRemoved;
      // The input file is resolved by name through the context, and the instruction is queued even
      // if earlier instructions exist for the same name.
      instruction.inputFile = context.getBoundFile(fileName);
      instructions.add(instruction);
    }

    @Override
    public boolean onStart(int numberOfFiles) {
      // Accepts any number of files without checking the count.
      return true;
    }

    @Override
    public ReceiveResponse receive(RawTrafficDataPlusFilenameAndTags file) {
      try {
        add(file.fileName.toString());
      } catch (Exception ex) {
        // files that cannot be added are skipped
      }
      // Returns normal even when add failed, so one bad file does not stop the iteration.
      return ReceiveResponse.normal;
    }

  }

}
