/*
 * Registers a bike and pedestrian comparison export, listed as an xlsx traffic report. Before
 * export, canExport asks the header's classification scheme for a bicycle classifier and a
 * pedestrian classifier, and accepts the data only when both come back non-null.
 */
package solvedex.gcfreader.exports.single;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.SpecialClassificationCounter;
import solvedex.traffic.formats.WKTypeClass;

import java.io.File;

public class BikePedComparisonExport extends GCFM_SingleFileExport 
{


    @Override
    public String getId() 
    {
        return "bikeped_compare_xlsx";
    }

    @Override
    public String getDescription() 
    {
        return "Bikes and Pedestrian Comparison Report";
    }

    @Override
    public String getOrigin() 
    {
        return null;
    }

    @Override
    public String getExt() 
    {
        return WKFileExportFormatEnum.xlsx.name();
    }

    @Override
    public FileExportMainDataEnum getMainData() 
    {
    	return FileExportMainDataEnum.trafficreport;
    }


	@Override
	public SingleFileExport.CannotExportData canExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader) 
	{
		SpecialClassificationCounter bike = null;
		SpecialClassificationCounter ped = null;
		// Any exception while following the header chain is swallowed, for example a null link in
		// data.data.header.T.TC.WKID. It leaves the classifiers null, so the data is reported as
		// lacking the classifier instead of failing the check.
		try{
        bike = data.data.header.T.TC.WKID.getWKTypeClassifier(WKTypeClass.bicycle);
        ped = data.data.header.T.TC.WKID.getWKTypeClassifier(WKTypeClass.pedestrian);
		}catch(Exception ex){}
        
        // Bike is checked first, so data lacking both classifiers is reported only as missing
        // Bike; a null return means the export may proceed.
        if(bike == null)
            return headerDoesNotContainRequiredData("Bike");
        if(ped == null)
            return headerDoesNotContainRequiredData("Ped");
        return null;
    }
    
	
	@Override
	protected File doExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader, File toDir) throws Exception 
    {
		return null;
    }

}
