/*
 * Scores a candidate factor set by converting the stored CRD text again with those factors and
 * passing the result to a caller-supplied scoring function. doEvaluate writes the observation's
 * factors into Properties. loadCRD then copies each property as a native option of a culway_crd
 * converter and loads crdLines. computeScore turns the loaded data into the number the optimiser
 * works with, so crdLines must be assigned before evaluation starts.
 */
package com.caldelin.wim.culway.filecalibration;

import com.vaultagemedia.math.optimisation.ObjectiveFunction;

import solvedex.SolveDexRawFileConverter;
import solvedex.SolveDexRawFileConverterOptions;
import solvedex.filemanager.importdata.FileImportHelper;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

public class CulwayFileCalibratorObjectiveFunction extends ObjectiveFunction<CulwayFileCalibrationObservation>
{
    private final ToDoubleFunction<RawTrafficDataPlusFilename> computeScore;
    public List<String> crdLines;
    public File crdF;
    /**
     * Counts every loadCRD call, whether it comes from doEvaluate or from outside.
     */
    public int numberOfLoads;

    public CulwayFileCalibratorObjectiveFunction(
            ToDoubleFunction<RawTrafficDataPlusFilename> compute)
    {
        numberOfLoads = 0;
        computeScore = compute;
    }
    
    public RawTrafficDataPlusFilename loadCRD(Properties props, 
            Predicate<Object> callback)
    throws Exception
    {
        numberOfLoads++;
        SolveDexRawFileConverter converter = FileImportHelper.newConverterFactory().
                newConverter("culway_crd");
        SolveDexRawFileConverterOptions opts = converter. createOptions();
        // Each property name becomes a converter option of the same name, so the option keys are
        // whatever addInto writes.
        Iterator<?> keys = props.propertyNames().asIterator();
        while(keys.hasNext())
        {
            String name = (String)keys.next();
            String value = props.getProperty(name);
            opts.setNative(name,value);
        }
        RawTrafficDataPlusFilename rtdpfn = converter.loadText(crdLines, opts, 
                callback);
        return rtdpfn;
    }
    
    @Override 
    protected double doEvaluate(CulwayFileCalibrationObservation observation)
            throws Exception
    {
        Properties props = new Properties();
        observation.factors.addInto(props);
        // No progress callback is passed during evaluation.
        RawTrafficDataPlusFilename rtdpfn = loadCRD(props, null);
        return computeScore.applyAsDouble(rtdpfn);
    }


}
