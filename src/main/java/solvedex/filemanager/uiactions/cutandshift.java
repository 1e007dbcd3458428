/*
 * Shifts the times in a count file, either whole tally records or individual vehicle observations.
 * exec takes the file from the selection manager and loads it. It picks the tally method when the
 * file has tallies, otherwise the vehicle method when it has observations. The chosen enum
 * constant prompts for a properties object whose canUse decides whether to continue. A tally shift
 * marked for all files streams every project file through a receiver that shifts and rewrites each
 * one. Every other case shifts only the loaded file, replaces it in the project and, if asked,
 * renames it so its start date follows the shifted data.
 */
package solvedex.filemanager.uiactions;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.filemanager.FilesTableRowWrapper_File;
import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.filemanager.UserInteraction;
import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.gcfreader.GCFileOperationsManager;
import solvedex.project.RawTrafficDataHeaderReceiver;
import solvedex.traffic.formats.ObservationRec;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.TallyDurationEnum;

import java.io.File;
import java.util.GregorianCalendar;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class cutandshift extends AbstractUIAction {
    public cutandshift() {
        super("Shift Vehicles...", null, null);
    }

    @Override
    public boolean isDisabled(FilesTableRowWrapper_File f, UIActionContext context) {
        return trimfile._isDisabled(f, context);
    }

    @Override
    public void exec(FilesTableRowWrapper_File f, UIActionContext context) throws Exception {
        // The source comes from the file selection manager, not from the row f; null means nothing
        // is selected.
        final File src = context.getGCFileManager().getUIState().fileSelectionManager.getFileSrc();
        if (src == null) return;

        // A null result means the file was empty or the user aborted; otherwise the source name is
        // selected again.
        ShiftByAbstractProperties didExec = cutandshift.this.doExecShiftBy(src, context);
        if(didExec != null) {
            // Show the source filename
            context.parentController().selectFile(src.getName());
        }
    }

    //--------------------------------------------------------------------------

    private ShiftByAbstractProperties doExecShiftBy(File src, UIActionContext context) throws Exception {
        final RawTrafficData data = RawTrafficDataFileTXTDecoder.loadFromFile(src, true);

        ShiftMethodsEnum useMethod = null;
        // Tallies take precedence: a file with both tallies and observations is shifted by tally
        // durations only.
        if(data.numberOfTallies() > 0) {
            useMethod = ShiftMethodsEnum.timeshifttd;
        } else if(data.numberOfObservations() > 0) {
            useMethod = ShiftMethodsEnum.timeshiftvv;
        }

        if(useMethod == null) {
            return null; // no tallies and no observations to shift
        }

        final GCFileManagerCurrentProject currentProject = context.getCurrentProject();
        final GCFileOperationsManager opMan = currentProject.getFileOperationsMan();

        // promptUser always returns an object, even on abort, so canUse is what detects a
        // cancelled or unusable entry.
        final ShiftByAbstractProperties result = useMethod.promptUser(data, super.getTitle(context), context.getPopupPrompter());
        if (!result.canUse()) return null; // aborted by user

        //----------------------------------------------------------------------
        // [1] Apply changes to data
        if (result.doAll && result.useMethod == ShiftMethodsEnum.timeshifttd) {
            // Use a stream instead of allocating/writing all the data in memory
            final ReceiveRawCountAllData_timeshifttd receiver = new ReceiveRawCountAllData_timeshifttd(
                    currentProject,
                    (ShiftByTallyIncrementProperties) result,
                    opMan,
                    context.getGCFileManager().errorHandler
            );
            // The workbench row filter limits which files are shifted; a null filter lets every
            // file through.
            receiver.filter = currentProject.getWorkbenchRowFilter().getFunction();
            // Every project file's header is handed to receiver.receive in turn, with the main
            // controller's progress indicator.
            currentProject.counts().iterateRawCountAllData(
                    receiver,
                    false,
                    context.getGCFileManager().controller_Main.getProgress()
            );
            // This branch returns without writing the loaded data; the selected file is shifted by
            // the receiver only if it passes the filter.
            return result;

        } else {
            // only apply changes to the currently selected file
            useMethod.shiftBy(result, data, opMan);
        }
        //----------------------------------------------------------------------
        // [2] Commit the changes back to the project:

        // handle writing out the modified file to the respository
        currentProject.replaceFile(src, data, true);

        // change the filename, if requested
        if(result.changeFilename) {
            // The rename runs after replaceFile, so the renamed file already holds the shifted
            // data, and the new name is derived from that shifted data.
            final RawTrafficDataFilename srcFn = new RawTrafficDataFilename(src.getName());
            final RawTrafficDataFilename destFn = cutandshift.recomputeNewFilename(src.getName(), data);
            currentProject.renameFile(srcFn, destFn, false);
        }
        return result;
    }

    /**
     * Parses srcName and overwrites only its start date with the station record's start time,
     * keeping every other filename part. Example: after a shift moves the station start, the
     * returned name carries the new start date.
     */
    static RawTrafficDataFilename recomputeNewFilename(String srcName, RawTrafficData rtd) {
        final RawTrafficDataFilename result = new RawTrafficDataFilename(srcName);
        final GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(rtd.header.S.SR.getStartTime());
        result.setStartDate(gc);
        return result;
    }

    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------

    static class ReceiveRawCountAllData_timeshifttd implements RawTrafficDataHeaderReceiver {
        /**
         * Optional and assigned after construction; receive skips the check when it is null.
         */
        Predicate<RawTrafficDataPlusFilenameAndTags> filter;
        final ShiftByTallyIncrementProperties props;
        final Consumer<Throwable> onError;
        final GCFileOperationsManager opMan;
        final GCFileManagerCurrentProject currentProject;

        ReceiveRawCountAllData_timeshifttd(GCFileManagerCurrentProject currentProject, ShiftByTallyIncrementProperties props, GCFileOperationsManager opMan, Consumer<Throwable> onError) {
            this.props = props;
            this.opMan = opMan;
            this.onError = onError;
            this.currentProject = currentProject;
        }

        @Override
        public boolean onStart(int numberOfFiles) {
            // Processing always proceeds, whatever the number of files.
            return true;
        }

        @Override
        public ReceiveResponse receive(RawTrafficDataPlusFilenameAndTags fileNoBody) {
            // Files rejected by the filter are passed over, and iteration continues.
            if (filter != null) {
                if (!filter.test(fileNoBody))
                    return ReceiveResponse.normal; // filtered out, don't call the target method
            }
            // A tally duration of off means the file has no tallies to shift, so its body is never
            // loaded.
            if (fileNoBody.header().T.TD == TallyDurationEnum.off) {
                return ReceiveResponse.normal;
            }
            try {
                // The received record carries only the header, so the full data is loaded by
                // filename before shifting.
                final RawTrafficDataPlusFilename fileWithBody = currentProject.counts().getRawCountData(fileNoBody.fileName, true);
                ShiftMethodsEnum.timeshifttd.shiftBy(props, fileWithBody.data, opMan);

                // write the shifted data back to the repository
                final File src = currentProject.counts().getBoundRawCountFile(fileWithBody.fileName.toString());
                // The shifted data is written back before any rename, so the rename moves the
                // updated content.
                currentProject.replaceFile(src, fileWithBody.data, false);

                if(props.changeFilename) {
                    final RawTrafficDataFilename dest = cutandshift.recomputeNewFilename(fileWithBody.fileName.toString(), fileWithBody.data);
                    currentProject.renameFile(fileWithBody.fileName, dest, false);
                }

            } catch (Exception eIgnored) {
                // A failing file is reported to the error handler and iteration continues, so one
                // bad file does not stop the rest.
                onError.accept(eIgnored);
            }
            return ReceiveResponse.normal;
        }
    }

    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------

    abstract static class ShiftByAbstractProperties {
        String title;
        /**
         * Stays false if the user aborts before or at the rename question.
         */
        boolean changeFilename = false;
        /**
         * Fixed by each subclass constructor, which lets exec tell the tally path from the vehicle
         * path.
         */
        final ShiftMethodsEnum useMethod;
        boolean doAll = false; // whether or not to apply this transform/operation to all files in the project

        ShiftByAbstractProperties(ShiftMethodsEnum u) {
            useMethod = u;
        }

        /**
         * False means the user aborted or entered an unusable value; exec then stops without
         * changes.
         */
        protected abstract boolean canUse();
    }

    static class ShiftByTallyIncrementProperties extends ShiftByAbstractProperties {
        /**
         * The number of tally durations to shift, where the sign picks the direction; null when
         * the prompt was cancelled.
         */
        Long tallyDurations;

        ShiftByTallyIncrementProperties() {
            super(ShiftMethodsEnum.timeshifttd);
        }

        @Override
        protected boolean canUse() {
            if(tallyDurations == null) return false;
            // A zero shift is rejected like an abort, so nothing is written for it.
            if (tallyDurations.intValue() == 0) return false;
            return true;
        }
    }


    static class ShiftByVehicleIncrementProperties extends ShiftByAbstractProperties {
        /**
         * The popup's start and end result; null when the date prompt is cancelled.
         */
        PopupStartEndTimes.PopupStartEndTimesResult pR;

        ShiftByVehicleIncrementProperties() {
            super(ShiftMethodsEnum.timeshiftvv);
        }

        @Override
        protected boolean canUse() {
            if(pR == null) return false;
            return true;
        }
    }

    //--------------------------------------------------------------------------

    enum ShiftMethodsEnum {
        /**
         * Asks for the shift amount, then whether to repeat for all files, then whether to rename
         * files. Each prompt is skipped once an earlier one is cancelled.
         */
        timeshifttd() {
            @Override
            public ShiftByTallyIncrementProperties promptUser(
                    RawTrafficData outputFile,
                    String title,
                    UserInteraction popup
            ) throws Exception {
                final ShiftByTallyIncrementProperties result = new ShiftByTallyIncrementProperties();

                // The tally duration's own description goes into the title, so the unit shown
                // matches the file's TD record.
                result.title = "Enter number of " + outputFile.header.T.TD.getDescription();
                
                final String p = result.title + " (this is the duration of the TD record)";
                // The offered default is -1.
                result.tallyDurations = popup.promptLong(
                        result.title,
                        new String[]{
                                "Value may be positive or negative",
                                "Warning! This cannot be undone!",
                                p
                        },
                        -1L, // default guess
                        null, true,
                        null
                );
                // Returning with tallyDurations null makes canUse false, so exec stops.
                if(result.tallyDurations == null) return result; // aborted by user
                
                final Boolean dA = popup.promptBoolean(
                        title,
                        new String[]{
                                "Repeat this operation for all files in the project?"
                        },
                        false, null);
                // Cancelling here keeps the entered amount, so canUse is true and only the current
                // file is shifted, with no rename.
                if(dA == null) return result; // aborted by user
                result.doAll = dA;

                final Boolean cF = popup.promptBoolean(
                        title,
                        new String[]{
                                "Rename files to reflect shifted times?"
                        },
                        false, null);
                // Cancelling here still shifts, with doAll as chosen and changeFilename left
                // false.
                if(cF == null) return result; // aborted by user
                result.changeFilename = cF;


                return result;
            }

            @Override
            public void shiftBy(
                    ShiftByAbstractProperties props,
                    RawTrafficData outputFile,
                    GCFileOperationsManager opMan
            ) throws Exception {
                final ShiftByTallyIncrementProperties result = (ShiftByTallyIncrementProperties) props;
                // The amount is narrowed with intValue() and applied as a count of tally
                // durations.
                opMan.shiftTimesByTallyDurations(outputFile, result.tallyDurations.intValue());
                // Station start and stop are recomputed from the shifted tallies, which is the
                // start time recomputeNewFilename later reads.
                outputFile.setStationStartStopFromTallies(true);
                // A change entry records the time, this constant's name, the user's first name and
                // the shift count.
                outputFile.header.F.FX.addChange(
                        System.currentTimeMillis(),
                        name(),
                        opMan.getUser().firstName,
                        Integer.toString(result.tallyDurations.intValue())
                );
            }
        },

        //----------------------------------------------------------------------

        timeshiftvv() {
            @Override
            public ShiftByVehicleIncrementProperties promptUser(
                    RawTrafficData outputFile,
                    String title,
                    UserInteraction popup
            ) throws Exception {
                final ShiftByVehicleIncrementProperties result = new ShiftByVehicleIncrementProperties();

                result.title = "Shift Vehicles";

                // The date pattern used by the start and end time prompts.
                final String FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
                final PopupStartEndTimes p = new PopupStartEndTimes(result.title, popup);
                // A cancelled popup leaves pR null, which makes canUse false.
                result.pR = p.getStartAndEnd(outputFile, FORMAT, true);

                return result;
            }

            @Override
            public void shiftBy(
                    ShiftByAbstractProperties props,
                    RawTrafficData outputFile,
                    GCFileOperationsManager opMan
            ) throws Exception {
                final ShiftByVehicleIncrementProperties result = (ShiftByVehicleIncrementProperties) props;
                // The amount comes from the popup result and is applied in milliseconds.
                final long shiftAmount = result.pR.getShiftAmount();
                // The popup's withinTime setting is passed along with the amount.
                opMan.shiftVehiclesByMSecs(
                        outputFile.observations(),
                        shiftAmount,
                        result.pR.withinTime
                );
                outputFile.header.F.FX.addChange(
                        System.currentTimeMillis(),
                        name(),
                        opMan.getUser().firstName,
                        Long.toString(shiftAmount)
                );
                // Sorting precedes getFirstAndLastObservation so that the first and last records
                // are the earliest and latest shifted times.
                outputFile.sortObservations();
                ObservationRec[] recs = outputFile.getFirstAndLastObservation();
                // A null first record leaves the station range unchanged.
                if(recs[0] != null) {
                    outputFile.header.S.SR.set(
                            recs[0].getTime(),
                            recs[1].getTime()
                    );
                }
            }
        };

        /**
         * Must return a non-null properties object; an abort is signalled through canUse, not
         * through null.
         */
        public abstract ShiftByAbstractProperties promptUser(
                RawTrafficData outputFile,
                String title,
                UserInteraction popup
        ) throws Exception;

        /**
         * Modifies outputFile in place; the caller is responsible for writing it back to the
         * project.
         */
        public abstract void shiftBy(
                ShiftByAbstractProperties props,
                RawTrafficData outputFile,
                GCFileOperationsManager opMan
        ) throws Exception;
    }

}
