/*
 * Scripted command that finds EC0 files in an input directory, converts them to raw traffic text,
 * and uses each result's survey data to locate a matching project directory under a registry root.
 * doExec builds and validates the inputs, then converts the files with a progress callback. It
 * decodes each output into a RegisteredFileInfo and resolves its directory through getRegistryDir
 * and findDirWithName. In register mode it also moves each source file there and writes a dated
 * receipt. The static convertFile runs the same conversion for one file without registering it.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.apputils.CopyUtils;
import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.filemanager.scripts.registerec0.CopyStatus;
import solvedex.filemanager.scripts.registerec0.ReceiptPrinter;
import solvedex.filemanager.scripts.registerec0.RegState;
import solvedex.filemanager.scripts.registerec0.RegisterEC0Response;
import solvedex.filemanager.scripts.registerec0.RegisteredFileInfo;
import solvedex.filemanager.scripts.registerec0.RegistryDir;
import solvedex.filemanager.scripts.registerec0.WKMetrocountFileTypes;
import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.gcconvert.ConvertInstructions;
import solvedex.gcconvert.OnClickConvertFile;
import solvedex.gcconvert.javafx.OnClickConvertFileFXAction;
import solvedex.gcfreader.NewFileBuilder;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class registereco extends GCFMScriptedCommand {

    public registereco() {
        super.setDescription(false, false, "Register MC EC0 Files");
    }

    @Override
    public void setTypicalParams(TypicalParams result) {
        result.addPath("input", "Directory to find EC0 files");
        result.addPath("registrydir", "Directory to register files into");
        result.addBoolean("usesubdirs", "Whether to drill into subdirectories", true);
        result._addEnum("onfound", "What to do when a file is found", OnFoundEnum.values());
    }

    /**
     * Parsed command options; onfound defaults to nothing, and createInputs always sets fileType
     * to metro_eco.
     */
    static class RegisterCmdInputs {

        File inDir;
        File registryRoot;
        boolean enterSubdirectories;

        /**
         * Properties file in the registry root that maps a survey ID to a survey group name;
         * assertCanExec requires it only in register mode.
         */
        public File surveyRegistry(NewFileBuilder builder) {
            return builder.newFile(registryRoot, "surveyregistry.properties");
        }
        OnFoundEnum onfound = OnFoundEnum.nothing;
        WKMetrocountFileTypes fileType;
    }

    enum OnFoundEnum {
        nothing, register
    }

    private RegisterCmdInputs createInputs(GCFMScriptedCommandContext context, NewFileBuilder builder, JSONObjectFacade params) throws Exception {
        RegisterCmdInputs result = new RegisterCmdInputs();
        result.inDir = builder.newFile(context.substituteString(params, "input"));
        result.registryRoot = builder.newFile(context.substituteString(params, "registrydir"));
        result.enterSubdirectories = params.getBoolean("usesubdirs", true);
        // A missing or unrecognised onfound value keeps the nothing default, so the command then
        // only reports where files would go without moving them.
        try {
            result.onfound = OnFoundEnum.valueOf(context.substituteString(params, "onfound"));
        } catch (Exception e) {
            //use default
        }
        result.fileType = WKMetrocountFileTypes.metro_eco;
        return result;
    }

    /**
     * Runs before any conversion: both directories must exist and the registry root must be
     * writable, otherwise the command throws before producing output.
     */
    private void assertCanExec(RegisterCmdInputs inputs, NewFileBuilder builder) throws Exception {
        if (!inputs.inDir.exists()) {
            throw new FileNotFoundException(inputs.inDir.getAbsolutePath());
        }
        if (!inputs.registryRoot.exists()) {
            throw new FileNotFoundException(inputs.registryRoot.getAbsolutePath());
        }
        if (!inputs.registryRoot.canWrite()) {
            throw new IOException("You are not permitted to write to " + inputs.registryRoot.getAbsolutePath());
        }
        if (inputs.onfound == OnFoundEnum.register) {
            if (!inputs.surveyRegistry(builder).exists()) {
                throw new FileNotFoundException(inputs.surveyRegistry(builder).getAbsolutePath());
            }
        }

    }

    @Override
    protected Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception {
        NewFileBuilder builder = context.getEngine().getNewFileBuilder();
        RegisterCmdInputs inputs = createInputs(context, builder, params);
        assertCanExec(inputs, builder);
        RegisterEC0Response response = new RegisterEC0Response();

        response.gcfmVersion = context.getEngine().VERSION.GUI;
        // Conversions are written to the command's temp directory, not beside the input files.
        response.outDir = context.getTempDir();
        OnClickConvertFile.InstructionsConfig config = new OnClickConvertFile.InstructionsConfig();
        config.enterSubdirectories = inputs.enterSubdirectories;
        List<ConvertInstructions> createdInstructions = OnClickConvertFile.createInstructions(inputs.inDir, inputs.fileType.name(), response.outDir, config);
        List<ConvertInstructions> instructions = new ArrayList();
        for (ConvertInstructions i : createdInstructions) {
            i.convertBodyOrHeaderOnly = false;
            // Instructions whose input name fails the metro_eco file-type test are dropped, and
            // the progress callback below is sized to this filtered count.
            if (inputs.fileType.test(i.inputTrafficData.getName())) {
                instructions.add(i);
            }
        }
        convertfile.ConvertExecCallbackImpl callback = new convertfile.ConvertExecCallbackImpl(context, instructions.size());
        response.convertedFiles = OnClickConvertFileFXAction.exec(instructions, false, callback, null);
        callback.clear();

        // The registry is loaded whenever the file exists, even in nothing mode, so survey-ID
        // lookups still resolve; without it, files with a survey ID report nosurveyregistry.
        Properties surveyRegistryData = null;
        File surveyRegistry = inputs.surveyRegistry(builder);
        if (surveyRegistry.exists()) {
            surveyRegistryData = CopyUtils.loadProperties(surveyRegistry);
        }
        for (ConvertInstructions i : instructions) {
            // One EC0 input can yield several outputs, each getting its own entry for the same
            // source file. Once the first entry renames the file into place, a later entry with
            // the same registry directory finds registeredFile present and is marked exists.
            for (File rawFile : i.getOutputGCFs()) {
                RawTrafficData data = RawTrafficDataFileTXTDecoder.loadFromFile(rawFile, false);
                RawTrafficDataPlusFilename r = new RawTrafficDataPlusFilename(data, rawFile);
                RegisteredFileInfo regInfo = new RegisteredFileInfo(i.inputTrafficData);
                regInfo.setFromEC0Data(r);

                regInfo.registryDir = getRegistryDir(inputs.registryRoot, regInfo, surveyRegistryData);
                if (regInfo.registryDir.found()) {
                    regInfo.registeredFile = builder.newFile(regInfo.registryDir.src, i.inputTrafficData.getName());
                    // A file with the same name already in the project directory is never
                    // overwritten; it is reported as exists instead.
                    if (regInfo.registeredFile.exists()) {
                        regInfo.regStatus = RegState.exists;
                    } else {
                        regInfo.regStatus = RegState.found;
                        if (inputs.onfound == OnFoundEnum.register) {
                            // The original EC0 input is moved, not the converted output; in
                            // nothing mode copyStatus is never assigned.
                            boolean didRename = i.inputTrafficData.renameTo(regInfo.registeredFile);
                            if (didRename) {
                                regInfo.copyStatus = CopyStatus.ok;
                            } else {
                                regInfo.copyStatus = CopyStatus.fail;
                            }
                        }
                    }
                }
                callback.info(regInfo.toLogFields());
                response.add(regInfo);
            }
        }

        long time = System.currentTimeMillis();

        if (inputs.onfound == OnFoundEnum.register) {
            // pick the first receipt index whose TXT file does not exist yet
            int index = 1;
            do {
                // The TXT, PAU and input-side copy names share the date and index, but only the
                // registry-side TXT is checked. For example, if _1.txt exists and _2.txt does not,
                // all three use index 2.
                String txtFileName = RawFmtUtils.ISO8601_DATEONLY_format(time) + "_" + index + ".txt";
                String pauFileName = "mesc_" + RawFmtUtils.ISO8601_DATEONLY_format(time) + "_" + index + ".pau";
                response.receiptFileTXT = builder.newFile(builder.newFile(inputs.registryRoot, "_receipts"), txtFileName);
                response.receiptFilePAU = builder.newFile(builder.newFile(inputs.registryRoot, "_receipts"), pauFileName);
                response.receiptFileCopyTXT = builder.newFile(builder.newFile(inputs.inDir, "_receipts"), txtFileName);
                index++;
            } while (response.receiptFileTXT.exists());

            ReceiptPrinter pr = new ReceiptPrinter();
            pr.print(response);
            try {
                // If creating the directory or copying into the input directory fails, the error
                // is dropped and the registry-side receipt is the only copy.
                response.receiptFileCopyTXT.getParentFile().mkdir();
                CopyUtils.copy(response.receiptFileTXT, response.receiptFileCopyTXT);
            } catch (Exception e) {
            }
        }
        return response;
    }

    /**
     * Resolution order: a missing root, then a positive survey ID looked up in the properties,
     * then a survey group ID above 100 matched by the group name already on regInfo, otherwise
     * noinputs. A positive survey ID never falls through to the group path, even when its lookup
     * fails.
     */
    private RegistryDir getRegistryDir(File registryRoot, RegisteredFileInfo regInfo, Properties surveyRegistryData) {
        if (registryRoot == null || !registryRoot.exists()) {
            return new RegistryDir(RegistryDir.RegistryDirStatus.norootdir, null);
        }
        if (regInfo.surveyID > 0) {
            if (surveyRegistryData == null) {
                return new RegistryDir(RegistryDir.RegistryDirStatus.nosurveyregistry, null);
            }
            String surveyGroupName = surveyRegistryData.getProperty(Long.toString(regInfo.surveyID));
            if (surveyGroupName != null) {
                // The looked-up group name is stored on regInfo even when no directory matches it,
                // so it still appears in the log fields.
                regInfo.surveyGroupName = surveyGroupName;
                File d = findDirWithName(registryRoot, surveyGroupName);
                if (d != null) {
                    return new RegistryDir(RegistryDir.RegistryDirStatus.foundsurveyid, d);
                }
                return new RegistryDir(RegistryDir.RegistryDirStatus.noprojectdir, null);
            }
            return new RegistryDir(RegistryDir.RegistryDirStatus.nosurveyinregistry, null);
        }
        if (regInfo.surveyGroupID > 100) {
            File d = findDirWithName(registryRoot, regInfo.surveyGroupName);
            if (d != null) {
                return new RegistryDir(RegistryDir.RegistryDirStatus.foundgroupname, d);
            }
            return new RegistryDir(RegistryDir.RegistryDirStatus.noprojectdir, null);
        }
        return new RegistryDir(RegistryDir.RegistryDirStatus.noinputs, null);

    }

    /**
     * Matches by substring and returns the first directory that listFiles yields. For example,
     * group "A12" matches both "A12" and "Proj_A12_old", and listing order decides which one wins.
     */
    private File findDirWithName(File registryRoot, String surveyGroupName) {
        for (File f : registryRoot.listFiles()) {
            if (f.isDirectory()) {
                if (f.getName().contains(surveyGroupName)) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Converts one EC0 file into tempDir with the default config and no callback, returning info
     * for the first output only, or null when nothing was produced. Registry fields are not
     * assigned here; tempFilename records the output's name.
     */
    public static RegisteredFileInfo convertFile(File ec0, File tempDir) throws Exception {
        ArrayList<RegisteredFileInfo> result = new ArrayList();
        OnClickConvertFile.InstructionsConfig config = new OnClickConvertFile.InstructionsConfig();
        List<ConvertInstructions> createdInstructions = OnClickConvertFile.createInstructions(ec0, WKMetrocountFileTypes.metro_eco.name(), tempDir, config);
        for (ConvertInstructions i : createdInstructions) {
            i.convertBodyOrHeaderOnly = false;
        }
        OnClickConvertFileFXAction.exec(createdInstructions, false, null, null);
        for (ConvertInstructions i : createdInstructions) {
            for (File rawFile : i.getOutputGCFs()) {
                RawTrafficData data = RawTrafficDataFileTXTDecoder.loadFromFile(rawFile, false);
                RawTrafficDataPlusFilename r = new RawTrafficDataPlusFilename(data, rawFile);
                RegisteredFileInfo regInfo = new RegisteredFileInfo(i.inputTrafficData);
                regInfo.setFromEC0Data(r);
                regInfo.tempFilename = r.fileName;
                result.add(regInfo);
            }
        }
        return result.size() > 0 ? result.get(0) : null;
    }
}
