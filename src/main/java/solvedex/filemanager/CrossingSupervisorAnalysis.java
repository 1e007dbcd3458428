/*
 * Decodes the whole objects log into a crossing-supervisor computer once, in the constructor, and
 * closes the computer. Each print method then walks the computer's frames and their analysed
 * objects again, to write one output file: a frame log, a signal states file or an SVG movie.
 * Output locations come from the signal data entry for the given ID, and its directory is created
 * before any printing.
 */
package solvedex.filemanager;

import solvedex.tupiai.opencv.DetectedObjectDecoder;
import solvedex.tupiai.opencv.flows.LogFileSVGPrinter;
import solvedex.tupiai.signals.TrafficSignalFilePrinter;
import solvedex.tupiai.trajectory.CrossingSupervisorTrajectoryComputer;
import solvedex.tupiai.trajectory.DetectedObjectPlusAnalysis;
import solvedex.tupiai.trajectory.TrajectoryPrinter;
import solvedex.tupiai.vrmodel.VRModel;

import java.io.File;
import java.io.IOException;

/**
 * Decodes the objects log into frames with supervisors and prints log, states and SVG movie files from them.
 */
public class CrossingSupervisorAnalysis {
    
    private final CrossingSupervisorTrajectoryComputer computer;
    private final VROutputFiles.SignalData dataFiles;
    private final VRModel vrModel;
    
    /**
     * Nothing in this class changes this value, so the log printer always tests the first
     * condition event of each object.
     */
    private int conditionEventID = 0;
    
    public CrossingSupervisorAnalysis(VROutputFiles outputF, String ID, VRModel vrM, int pixelSearchRadius) throws IOException {
        dataFiles = outputF.getSignalData(ID);
        vrModel = vrM;
        dataFiles.getDir().mkdirs();
        this.computer = new CrossingSupervisorTrajectoryComputer(vrModel, pixelSearchRadius);
        
        DetectedObjectDecoder.decodeAllIntoFrames(outputF.getObjectsLog(), computer);
        computer.close();
    }
    
    public File printLogFile() throws Exception {        
        File output = dataFiles.getFrames();
        // Any existing frames file is deleted first. A false from printer.test ends the walk
        // early, and the finally block still closes the printer.
        output.delete();
        TrajectoryPrinter printer = new TrajectoryPrinter(output);
        printer.setPrintCondition(t->t.conditionEvents[conditionEventID]);
        try {
            for (CrossingSupervisorTrajectoryComputer.FrameWithSupervisors f:computer) {
                for (DetectedObjectPlusAnalysis t:f) {
                    if (!printer.test(t)) return output;
                }
            }
        } finally {
            printer.close();
        }
        return output;
    }
    
    public File printStatesFile() throws Exception {
        File output = dataFiles.getStates();
        TrafficSignalFilePrinter signalFile = new TrafficSignalFilePrinter(output);
        try {
            for (CrossingSupervisorTrajectoryComputer.FrameWithSupervisors f:computer) {
                for (final DetectedObjectPlusAnalysis t:f) {
                    // Every analysed object goes to the states printer, and its boolean result is
                    // ignored, so the whole computer is always written.
                    signalFile.test(t);
                }
            }
        } finally {
            signalFile.close();
        }
        return output;
    }

    /**
     * Creates SVG movie from a log DetectedObjectPlusAnalysis log file overlaid with opencv objects
     */
    public File printSVGMovie(int maxFrames) throws IOException {
        File output = dataFiles.getSVGMovie();
        // maxFrames is handed to the printer. When addDetectedObject returns false, the walk ends
        // and the file written so far is returned.
        LogFileSVGPrinter printer = new LogFileSVGPrinter(output, vrModel, maxFrames);
        printer.options.setFastestSpeed();
        printer.options.title = dataFiles.getMP4Name();
        try {
            for (CrossingSupervisorTrajectoryComputer.FrameWithSupervisors f:computer) {
                for (DetectedObjectPlusAnalysis t:f) {                    
                    if (!printer.addDetectedObject(t)) return output;
                }
            }
        } finally {
            printer.close();
        }
        return output;
    }
}
