package solvedex.gcfreader.exports.single.mainsurvey;

import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.gcfreader.exports.ExcelFileWrapper;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

/**
 * This class's life cycle reflects a tab which will be loaded into the workbook.  
 *
 *	A class which represents content stored in a single sheet.
 *	<ul>
 *	<li>(1) Any reports which will be aggregated data for this sheet should override doCompute; 
 *	compute places the retrieved data in this.data.
 *	<li>(2) Once computed, doRender(MainSurvey_CommonContext) will perform the actual rendering into a sheet.
 *	</ul>
 */
public abstract class MainSurvey_Excel_Export_Tab 
{
    /**
     * There is one slot per report, sized by numReports; a slot holds null when its report could
     * not be built.
     */
    protected final NumericReportData 			data[]; 
    protected ExcelFileWrapper.ExcelSheetWrapper	sheet;
    protected final String						sheetName;


    MainSurvey_Excel_Export_Tab(String name, int numReports)
	{
    	this.sheetName	=	name;
		data			=	new NumericReportData[numReports];
	}

    
    public void setSheet(ExcelFileWrapper	wrapper)
    {
    	this.sheet = wrapper.getSheet(sheetName);
    }

    
    public void createSheet(ExcelFileWrapper	wrapper)
    {
    	this.sheet = wrapper.createSheet(sheetName);
    }
    
    
	protected NumericReportData doCompute(RawTrafficDataPlusFilename dataPlusFile, NumericReportFragment 	reportFragment) throws Exception
	{		
		// doInit decides whether the fragment can run on this file; if it cannot, the result is
		// null instead of a thrown error.
		boolean canWork	=	reportFragment.doInit(dataPlusFile.fileName, dataPlusFile.data, reportFragment.createComputationOptions() );
		if ( canWork )
			return reportFragment.doCreate(dataPlusFile.fileName, dataPlusFile.data);
		else
			return	null;
	}

	
	/**
	 * Implementation: Call doCompute 
	 *
	 */
	protected abstract NumericReportData doCompute(int reportID, RawTrafficDataPlusFilename dataPlusFile, MainSurvey_CommonContext context) throws Exception;

	/**
	 * Results overwrite data in place, so calling compute again replaces every report.
	 */
	public final void compute(RawTrafficDataPlusFilename dataPlusFile, MainSurvey_CommonContext context) throws Exception
	{
		for ( int reportID = 0; reportID < data.length; reportID++ )
			this.data[reportID] = doCompute(reportID, dataPlusFile, context);
	}

	
	/**
	 * Implementation: write data, including axis to current "sheet".
	 * Implementation: May check if data is null and not do anything in that case. 
	 */
	public abstract void doRender(MainSurvey_CommonContext	ctx) throws Exception;
	
	
	protected void setCellValue(int row, int col, String value)
	{
		sheet.setCellValue(row, col, value);
	}

	
	protected void setCellValue(int row, int col, Number value)
	{
		sheet.setCellValue(row, col, value);
	}
 
  
    
    /**
     * This boiler plate method assigns header/footer to tab.
     */
    public void setHeaderAndFooter(String headerLeft, String headerRight, String footerLeft, String footerRight)
    {
    	// When neither createSheet nor setSheet has run, the header and footer are skipped, but
    	// doRender would still fail on its cell writes.
    	if ( sheet == null )
    		return;
    	
    	this.sheet.setPrintHeader(headerLeft, null, headerRight);
        this.sheet.setPrintFooter(footerLeft, null, footerRight);    
    }
   
    
    /**
     * The header and footer are set before the tab's own rendering, on every call.
     */
    public final void render(MainSurvey_CommonContext context) throws Exception
    {
    	this.setHeaderAndFooter(this.sheetName, context.getClientName(), context.getFooterLeft(), context.getFooterRight());

    	doRender(context);
    }
}
