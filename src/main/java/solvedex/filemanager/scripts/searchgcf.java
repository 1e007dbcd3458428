/*
 * Builds a server export URL for the chosen search type, downloads the response as text and hands
 * it to the context through setFlag_LoadScript. Each SearchType constant appends its own query
 * parameters to a base URL from getTSJSONExportExec. That method reads the country and serviceid
 * parameters and asks TrafficServerAddressingHelper for the export address of a named export.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.domod.TrafficServerAddressingHelper;
import solvedex.traffic.formats.IdDesc;

public class searchgcf extends GCFMScriptedCommand {

	public searchgcf(){
		setDescription(true, true, "Search for GC files to download");
	}

	@Override
	public void setTypicalParams(TypicalParams result) {
		result.add("supplierid", "The service supplier ID. Eg wvdoh");
		result.addEnum("searchtype", "Type of search to perform", SearchType.values());
	}

	@Override
	protected Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception {
		// valueOf throws if searchtype is missing or does not exactly match a constant name.
		SearchType searchtype = SearchType.valueOf(params.getString("searchtype"));
		String url = searchtype.getTSUrl(context, params);
		String result = context.newDownloader().getString(url, null);
		// The downloaded text is not parsed here; it goes to the context unchanged.
		context.setFlag_LoadScript(result);
		return null;
	}

	static enum SearchType implements IdDesc {
		city_annualstats("All annual statistics in an urban area (city)")
		{ 	@Override
			public String getTSUrl(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception
				{
				String cityName = params.getString("name");
				// For example, with name Springfield the URL ends in
				// &_querytype=by_site&_propertymatches=ref_city&value=Springfield.
				return getTSJSONExportExec(params, "pubannualgcfm")+
						"&_querytype=by_site&_propertymatches=ref_city&value="+cityName;
				}
		},
		
		city_year_surveys("All survey data for one year in an urban area (city)")
		{ 	@Override
			public String getTSUrl(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception
				{
				// year is read as an integer and appended as digits after the city filter.
				int year = params.getInt("year");
				String cityName = params.getString("name");
				return getTSJSONExportExec(params, "surveysinyeargcfm")+
						"&_querytype=by_site&_propertymatches=ref_city&value="+cityName+"&year="+year;
				}
		},
		
		region_recent_surveys("The most recent survey data in a region")
		{ 	@Override
			public String getTSUrl(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception
				{
				String regionName = params.getString("name");
				// Regions are selected by the groupdesc parameter rather than by a site property
				// match.
				return getTSJSONExportExec(params, "surveysinregiongcfm")+
						"&groupdesc="+regionName;
				}
		},
		
		ccs_validation("Validation of CCS")
		{ 	@Override
			public String getTSUrl(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception
				{
				// Unlike the other constants, this one reads projectid instead of name.
				String projectid =  params.getString("projectid");
				return getTSJSONExportExec(params, "ccsvalidationgcfm")+
						"&projectid="+projectid;
				}
		},
		
		;//END
		
		private final String desc;
		
		/**
		 * serviceid is required. country is optional, and when it is absent a null subdomain is
		 * passed to the addressing helper.
		 */
		protected String getTSJSONExportExec(JSONObjectFacade params, String wid) throws Exception {
			String countryCode = params.getString("country");
			String serviceID = params.getString("serviceid");
			if( serviceID == null ) { throwException("You must supply a serviceid parameter"); }
			
			String SUBDOMAIN_NAME = null;
			if( countryCode != null )
				SUBDOMAIN_NAME = countryCode;
			
			return TrafficServerAddressingHelper.create(SUBDOMAIN_NAME, serviceID).getTSJSONExportExec(wid);
			
			}
		
		
		SearchType(String d){desc = d;}
		public String getId() { return name(); }
		public String getDescription() { return desc; }
		public abstract String getTSUrl(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception;
	}

}
