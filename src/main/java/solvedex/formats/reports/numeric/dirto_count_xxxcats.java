/*
 * Counts vehicles per direction into classes of one vehicle field, with subclasses naming the
 * field and the class thresholds. doInit accepts only data whose header lists that field. doCreate
 * places one nominal axis interval per class, labeled from the thresholds, against one series per
 * direction taken from SeriesComputerByDirection.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.CountValueFormat;
import solvedex.formats.reports.DimensionScale;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportDataTXTDecoder;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

abstract public class dirto_count_xxxcats  extends AbstractPVRReport {  
    
    @Override
    public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data,
            FragmentComputationOptions computationOptions) {
        return data.header.VV.contains(getField());
        
    }

    abstract public VehicleFieldsEnum getField();
    
    abstract public double[] getCats();
    
    @Override
    public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
        NumericReportHelper.SeriesComputerByDirection seriesData = new NumericReportHelper.SeriesComputerByDirection();
        seriesData.init(data.header);
        Cats catsXAxis = new Cats(getCats());
        AxisNumericData XAxis = new AxisNumericData(getField().getDescription(), 0, catsXAxis.size(), 1, DimensionScale.Nominal);
        XAxis.setLabeling(catsXAxis.toLabeling());
        NumericReportData result = new NumericReportData(getKey(),fileName.getStationID(), XAxis,WKAxisFieldEnum.count,seriesData);
        // An observation is skipped when its channel has no direction series or its field value is
        // null.
        for (VehicleRec veh : data.observations()) {
            Integer seriesID = seriesData.getSeriesID(veh.channelID);
            if (seriesID!=null) {
                Number value = getField().getNumber(veh);
                if (value!= null) {
                    int xIntervalID = catsXAxis.getItem(value.doubleValue());
                    result.incValue(seriesID, xIntervalID);
                }
            }
        }
        return result;
    }
    
    
   
    
    /**
     * Turns ascending thresholds into n+1 classes: getItem returns the index of the first
     * threshold the value is below, or n when it is below none. With {2.5, 3.5}, 2.0 gives 0, 2.5
     * gives 1 and 3.5 gives 2, so each threshold belongs to the class above it.
     */
    static class Cats {
        
        final double[] cats;
        private Cats(double[] cats) {
            this.cats = cats;
        } 
        
        public int size() {
            return cats.length+1;
        }
        
        public int getItem(double value) {
            for (int i=0;i<cats.length;++i) {
                if (value<cats[i]) return i;
            }
            return cats.length;
        }
        
        /**
         * Labels follow the same boundaries, e.g. "< 2.5", ">= 2.5 < 3.5", ">= 3.5". At least one
         * threshold is needed, since cats[0] is read.
         */
        public CountValueFormat toLabeling() {
            String[] items = new String[size()];
            items[0] = "< "+cats[0];
            for (int i=0;i<cats.length-1;++i) items[i+1] = ">= "+cats[i]+" < "+cats[i+1];
            items[items.length-1] = ">= "+cats[cats.length-1];
            return new NumericReportDataTXTDecoder.IndividualLabelSystem(items);
        }
        
    }

}
