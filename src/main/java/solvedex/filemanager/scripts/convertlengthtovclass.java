/*
 * Makes derived traffic files from files already loaded in the project, using a chosen factor
 * method. doExec collects the file names and resolves the method. For each file it calls
 * FactorMethodEnum.compute. compute looks up the method's factor file for the file's station,
 * fails if that file does not exist, runs the method's execute to get new data and a file name,
 * replaces the file ID, and writes the result beside the source. dirto_factors_vclass reads a
 * numeric report into a table of factors indexed by direction ordinal and vehicle class.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONArrayFacade;
import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.domod.FactorFile;
import solvedex.filemanager.uiactions.ExecOperator;
import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.DimensionScale;
import solvedex.formats.reports.NumericDataSeries;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportDataTXTDecoder;
import solvedex.formats.reports.XAxisData;
import solvedex.formats.reports.numeric.NumericReportHelper;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfreader.length2typeclass.EquipmentResolutionFactors;
import solvedex.gcfreader.length2typeclass.StorageIO;
import solvedex.gcfreader.length2typeclass.TypeClassRecomputeOperator;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.IdDesc;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.WKClassificationSystemName;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class convertlengthtovclass extends GCFMScriptedCommand {
   
    public convertlengthtovclass() {
        super.setDescription(true, true, "Convert length to vehicle class");
    }
    
    @Override
    public void setTypicalParams(TypicalParams result) {
        result.group = CommandGroup.singlegcfoperator;
        result.add("filename", "Name of file loaded in project")
            .setOptional();
        result.addArray("filenames", "Names of files loaded in project")
            .setOptional();
        result.addInt("newfileid", "File ID to give the new files so they are distinct from their original file")
            .setOptional(1000);
        result.addEnum("factormethod", "Method of converting data files", FactorMethodEnum.values())
        .setOptional(FactorMethodEnum.kludge.getId());
    }
    
    @Override
    protected Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception {
        
        // The single filename comes first, followed by the array entries. Only the array entries
        // go through substituteString.
        ArrayList<String> fileNames = new ArrayList<>();
        String filename = params.getString("filename");
        if (filename != null) {
            fileNames.add(filename);
        }
        JSONArrayFacade filenames = params.getArray("filenames");
        if (filenames != null) {
            for (int i=0; i<filenames.size(); i++) {
                fileNames.add(context.substituteString(filenames.getString(i)));
            }
        }
        int newFileID = params.getInt("newfileid", 1000);
        FactorMethodEnum factormethod = FactorMethodEnum.kludge;
        // valueOf throws when factormethod is absent or is not an exact constant name, for example
        // "Kludge". The catch keeps the kludge default in that case.
        try {
            factormethod = FactorMethodEnum.valueOf(params.getString("factormethod"));
        } catch (Exception e) {
            //default of face palm
        }
        
        // Files are processed in order. An exception from compute stops the loop, but earlier
        // files have already been written and flagged.
        for (String srcFileName: fileNames) {
            File src = context.getBoundFile(srcFileName);
            
            factormethod.compute(src, newFileID, context.getEngine());
            
            context.setFlag_ReloadFiles(); //reload project after method has finished
        }
        
        return null;
        
    }
    
    /**
     * This class unifies the details of converting the various factor methodology to create types from lengths.
     */    
    public static enum FactorMethodEnum implements IdDesc {
        
        /**
         * Uses the vclassbydir factor file lookup, so compute's existence check applies to that
         * method's factor file.
         */
        kludge {
            @Override
            public FactorFile getFactorFile(RawTrafficDataFilename fileName, GCFReaderApplication engine) throws Exception {
                return vclassbydir.getFactorFile(fileName, engine);
            }

            @Override
            public RawTrafficDataPlusFilename execute(File src, File factorsFile, String userName) throws Exception {
                
                RawTrafficData data =  RawTrafficDataFileTXTDecoder.loadFromFile(src, true);                
                // The classification system is set on the header before the vehicle field column
                // is added and the records are rewritten.
                WKClassificationSystemName._austroads94.set(data.header.T);
                //add a column for vclass length
                data.header.VV.addField(VehicleFieldsEnum.vclassl);
                // Tallies are cleared before the per-vehicle classifications are changed.
                data.clearTallies();
                for (VehicleRec veh: data.observations()) {
                    // Each vehicle's type-class value is copied into vclassLength, and the first
                    // vclassType entry is set to 0.
                    veh.otherClassifications.vclassLength = veh.getTCValue();
                    veh.otherClassifications.vclassType[0] = 0;
                }
                // The name keeps the source's fields; compute then replaces its fileID.
                RawTrafficDataFilename newFilename = new RawTrafficDataFilename(src.getName());
         
                return new RawTrafficDataPlusFilename(data, newFilename);
            }
        },
        
        lengthtovclass {
            @Override
            public FactorFile getFactorFile(RawTrafficDataFilename fileName, GCFReaderApplication engine) throws Exception {
                // Factor files are looked up in the system factor store by method name and the
                // station ID parsed from the source file name.
                return engine.config.getSystemFactorStore().getFile(this.name(), fileName.getStationID());
            }

            @Override
            public RawTrafficDataPlusFilename execute(File src, File factorsFile, String userName) throws Exception {
                // The factors are loaded from the factor file and drive a
                // TypeClassRecomputeOperator. ExecOperator.exec applies that operator to the
                // source and records the method name, factor file name and user name.
                EquipmentResolutionFactors factors = StorageIO.create(factorsFile).load();
                TypeClassRecomputeOperator op = new TypeClassRecomputeOperator(factors);
                return ExecOperator.exec(
                    src,
                    op,
                    10000,
                    this.name(),
                    factorsFile.getName(),
                    userName);
            }
        },
        
        vclassbydir {
            @Override
            public FactorFile getFactorFile(RawTrafficDataFilename fileName, GCFReaderApplication engine) throws Exception {
                // Same store lookup as lengthtovclass, keyed by this constant's own name.
                return engine.config.getSystemFactorStore().getFile(this.name(), fileName.getStationID());
            }

            @Override
            public RawTrafficDataPlusFilename execute(File src, File factorsFile, String userName) throws Exception {
                //from a particular traffic station, load the factors
                //by direction, vclass 
                NumericReportData nrd = NumericReportDataTXTDecoder.decodeFile(factorsFile);
                new dirto_factors_vclass(nrd);      
                
                RawTrafficData data =  RawTrafficDataFileTXTDecoder.loadFromFile(src, true);
                
                WKClassificationSystemName._austroads94.set(data.header.T);
                //add a column for vclass length
                data.header.VV.addField(VehicleFieldsEnum.vclassl);
                
                for (VehicleRec veh: data.observations()) {
                    veh.otherClassifications.vclassLength = veh.getTCValue();
                    int dirID = data.header.S.getChannel(veh.channelID).getToDirID();
                    //TODO: need to change the class via factor.
                    veh.otherClassifications.vclassType[0] = 0;
                }
                
                RawTrafficDataFilename newFilename = new RawTrafficDataFilename(src.getName());
         
                return new RawTrafficDataPlusFilename(data, newFilename);
                       

            }
        }
        ;

        /**
         * getId and getDescription both return the constant name. This lets the id stored as the
         * parameter default resolve back through valueOf in doExec.
         */
        @Override
        public final String getId() {
            return name();
        }

        @Override
        public final String getDescription() {
            return name();
        }
        
        public abstract FactorFile getFactorFile(RawTrafficDataFilename fileName, GCFReaderApplication engine) throws Exception;
        public abstract RawTrafficDataPlusFilename execute(File src, File factorsFile, String userName) throws Exception;
        
        /**
         * The order is fixed: find the factor file, check that it exists, execute, set the new ID,
         * then write. The returned file is the one written.
         */
        public final File compute(File src, int newFileID, GCFReaderApplication engine) throws Exception {
        
            RawTrafficDataFilename fileName = new RawTrafficDataFilename(src.getName());
            
            FactorFile factorsFile = this.getFactorFile(fileName, engine);
            // Precondition: the factor file must exist. Otherwise a FileNotFoundException names
            // the method and station, and nothing is written.
            if (!factorsFile.file.exists()) {
                throw new FileNotFoundException("Factor file " + this.name() + " not found for " + fileName.getStationID());
            }
            
            RawTrafficDataPlusFilename rtdfn = this.execute(src, factorsFile.file, engine.user.getName());
            // Replacing the file ID makes the output name differ from the source name, so the
            // output does not land on the source file.
            rtdfn.fileName.fileID = newFileID;
    
            // The output goes into the source's directory, under the name that the new file name's
            // toString gives.
            File outFile = new File(src.getParentFile(), rtdfn.fileName.toString());
            RawTrafficDataFileTXTEncoder.writeData(outFile, rtdfn.data);
            return outFile;
            
        }
    
    }
    
    
    /**
     * From the number report, where the dir names (NORTH) are the keys, and the 
     * series values are indexed by vclass, get the factors by dir/vclass.
     * 
     * The keys into the first index of factorsByDir are the ordinals of {@link ChannelDirEnum}.
     * 
     */
    public static class dirto_factors_vclass {
    
        
        /**
         * Rows are ChannelDirEnum ordinals and columns are vehicle classes 0 to 19. Entries that
         * are never loaded stay 0.0.
         */
        private final double[][] factorsByDir = new double[ChannelDirEnum.values().length][20];
        dirto_factors_vclass(NumericReportData nrd) {
            
            for (ChannelDirEnum dir: ChannelDirEnum.values()) {
                // Series are keyed by the upper-cased direction name, for example NORTH. A
                // direction with no series keeps a row of zeros.
                NumericDataSeries series = nrd.getSeriesByKey(dir.name().toUpperCase());
                if (series != null) {
                    // Precondition: the report's X axis must have at most 20 intervals, because
                    // each interval index is used as a column of the 20-wide row.
                    for (int vc = 0; vc < nrd.X.numberOfIntervals(); vc++) {
                        Number factor = nrd.getValue(series.orderInData, vc);
                        // Null report values leave the cell at 0.0.
                        if (factor != null) {
                            factorsByDir[dir.ordinal()][vc] = factor.doubleValue();   
                        }
                    }
                }
            }        
        
        }
        
        
        /**
         * 
         * @param dirCode from {@link ChannelDirEnum}.
         * @param lengthM 
         * @return the factor stored at index 1 for the direction, 0 if none was loaded.
         */
        public double getFactor(int dirCode, double lengthM) {
            return factorsByDir[dirCode][1];
        }

        /**
         * Builds a per-direction report for the source file's station, with a numeric vclass X
         * axis. The series IDs and titles come from a SeriesComputerByDirection initialised with
         * the file header.
         */
        public static NumericReportData createReport(File src) throws Exception {
            
            RawTrafficDataFilename fileName = new RawTrafficDataFilename(src.getName());
            RawTrafficData data =  RawTrafficDataFileTXTDecoder.loadFromFile(src, true);
            
            NumericReportHelper.SeriesComputerByDirection s = 
                new NumericReportHelper.SeriesComputerByDirection();
            s.init(data.header);
            XAxisData xAxis = new AxisNumericData("vclass", 0.0, 13, 1.0, DimensionScale.Interval);
            NumericReportData result = new NumericReportData(
                //type
                "dirto_fraction_vclass",
                //station id
                fileName.getStationID(),
                //xaxis
                xAxis,
                DimensionScale.Ordinal,
                s.getSeriesIDs(),
                s.getSeriesTitles());
            for (VehicleRec veh: data.observations()) {
                int dirID = data.header.S.getChannel(veh.channelID).to1.getDir().getCode();
                
            }
        
            return result;
            
        }
    }
}
