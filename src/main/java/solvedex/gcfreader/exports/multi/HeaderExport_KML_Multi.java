package solvedex.gcfreader.exports.multi;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcfreader.config.RelayService_Config;
import solvedex.gcfreader.crm.GCFM_CRM;
import solvedex.gcfreader.exports.ExportOptions;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.gcfreader.exports.multi.MultiFileExportFromProjectData.HeaderPlusFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Exports the headers of many input files as one KML document, with one point placemark per file
 * and, in survey-sequence mode, a line joining the points in input order.
 */
public class HeaderExport_KML_Multi extends solvedex.gcfreader.exports.multi.MultiFileExport
{
	@Override
	public String getId() { return "kml_gcfheaders"; }
	
	@Override
	public String getDescription() { return "KML File Headers"; }
	
	@Override
	public String getOrigin() { return null; }
	
	@Override
	public String getExt() {
		return "kml";
	}
	
	@Override
	public FileExportMainDataEnum getMainData() { return FileExportMainDataEnum.header; }
	
	
	@Override
	public boolean getNeedsBodyData() { return false; }
	
	
	/**
	 * Survey-sequence mode and the CRM link are read from user switches before any data is read;
	 * every item is buffered with its position and written once at the end, so the result exists
	 * only after the whole iterable is consumed.
	 */
	@Override
	protected File doExport(FileExportContext context,
			Iterable<MultiFileExportData> data, File toDir, MultiFileExportCallback callback)
			throws Exception
	{	
		ReceiveFileForHeaderKML receiver = new ReceiveFileForHeaderKML(context.getRelayConfig());
		
		KMLUserOptions userOptions = KMLUserOptions.none;
		
		Boolean hasSurveySequence = context.getUserParam().getSwitch(KMLUserOptions.surveysequence.name(), Boolean.FALSE);
		Boolean addLinkToCRM = context.getUserParam().getSwitch("linkcrm", null);
		
		String[] fields = null;
		// Fields are parsed only in survey-sequence mode and otherwise stay null, which none
		// accepts because it never reads them.
		if (hasSurveySequence == Boolean.TRUE) {
			userOptions = KMLUserOptions.surveysequence;
			fields = context.getUserParam().toFields('|');
		}
		
		// This must run before the CRM switch is applied so that LinkToCRMDescription replaces the
		// DefaultDescription that the options start with.
		userOptions.initOptions(fields, receiver.options);
		if (addLinkToCRM == Boolean.TRUE) {
			receiver.options.pointDescription = new LinkToCRMDescription(context.getCRM(), context.getProjectID());
		}
		
		
		// Part of the file name can come from user fields, so it is checked to resolve inside
		// toDir; a name such as "../x.kml" resolves outside and is rejected.
		String kmlFilename = userOptions.getKMLFilename(fields) + "." + getExt();
		if (!isInsideDir(toDir, kmlFilename)) {
			throw new IllegalArgumentException("Invalid KML file name: " + kmlFilename);
		}
		File result = newFile(toDir, kmlFilename);
		
		// The position counts from 0 in iteration order and becomes the survey-sequence number
		// shown in point titles.
		int index = 0;
		for (MultiFileExportData data0: data)
		{
			receiver.receive(index, data0);
			++index;
		}
		
		String title = context.getDocumentTitle();
		if (title == null)
			title = context.getProjectTitle();
		
		receiver.print(title, result);
		
		return result;
	}
	
	
	/**
	 * Both paths are canonicalised so that ".." segments and links are resolved before comparing;
	 * a null dir resolves against the working directory, and a name resolving to the directory
	 * itself returns false.
	 */
	private static boolean isInsideDir(File dir, String fileName) throws java.io.IOException {
		File base = (dir != null ? dir : new File("")).getCanonicalFile();
		File target = new File(dir, fileName).getCanonicalFile();
		return target.toPath().startsWith(base.toPath()) && !target.equals(base);
	}
	
	
	/**
	 * Each constant both configures the receiver options and chooses the KML base name from the
	 * '|'-separated user fields.
	 */
	enum KMLUserOptions {
		none {
			@Override
			public void initOptions(String[] fields, ReceiveFileForHeaderKMLOptions target) {
				target.addLineString = false;
			}
			
			@Override
			public String getKMLFilename(String[] fields) {
				return "gcf_headers";
			}
		},
		
		surveysequence {
			@Override
			public void initOptions(String[] fields, ReceiveFileForHeaderKMLOptions target) {
				target.addLineString = true;
				if (fields.length > 2) {
					target.addLineStringTitle = fields[1] + " " + fields[2];
				} else {
					target.addLineStringTitle = "Survey Sequence";
				}
				
				target.pointTitle = new SurveySequencePointTitle();
				
				if (fields.length > 3)
					target.pointStyle = new SurveySequencePointStyle(fields[3]);
			}
			
			@Override
			public String getKMLFilename(String[] fields) {
				if (fields.length > 2) {
					return fields[1] + " " + fields[2];
				} else {
					return none.getKMLFilename(fields);
				}
			}
		};
		
		public abstract void initOptions(String[] fields, ReceiveFileForHeaderKMLOptions target);
		
		public abstract String getKMLFilename(String[] fields);
	}
	
	
	
	/**
	 * Buffers every received header with its position, then writes all of them in a single pass in
	 * print.
	 */
	static class ReceiveFileForHeaderKML
	{
		private final List<HeaderPlusFilename> headerFilenames = new ArrayList<HeaderPlusFilename>();

		public final ReceiveFileForHeaderKMLOptions options;
	
		ReceiveFileForHeaderKML(RelayService_Config config) {
			// The relay service value becomes a string, or null when absent, before it reaches the
			// options.
			this.options = new ReceiveFileForHeaderKMLOptions(java.util.Objects.toString(config.getWKRelayService(), null), config.photoSupplyChain_KLUDGE);
		}
	
		public boolean receive(int index, RawTrafficDataPlusFilename headerFile) {
			headerFilenames.add(new HeaderPlusFilename(index, headerFile));
	
			return true;
		}
	
		/**
		 * The station ID is each placemark's id and its default title, and coordinates come from
		 * the header's point; the line reuses the same coordinates in receipt order.
		 */
		public void print(String doctitle, File kmlFile) throws Exception {
	
			// Create xml
			KMLWriterHelper kml = KMLWriterHelper.creatDoc(doctitle);
	
			for (int i = 0; i < headerFilenames.size(); ++i) {
				HeaderPlusFilename item = headerFilenames.get(i);
	
				String styleUrl = null;
				if (options.pointStyle != null) {
					styleUrl = options.pointStyle.apply(item);
				}
				
				String pointTitle = options.pointTitle != null ? options.pointTitle.apply(item) : item.fileName.getStationID();
				
				// Unlike the title and style, the description is applied without a null check; it
				// starts as DefaultDescription and can only be swapped for another function.
				String pointDescription = options.pointDescription.apply(item);
				
				kml.addPointFeature(/*id=*/ item.fileName.getStationID(), 
						pointTitle, 
						pointDescription,
						item.header.S.SG.point.getLatitude(),
						item.header.S.SG.point.getLongitude(),
						styleUrl);
	
			}
			
			if (options.addLineString) {
				ArrayList<double[]> latLngs = new ArrayList<>();
				for (HeaderPlusFilename item: headerFilenames) {
					double[] latLng = new double[] {
							item.header.S.SG.point.getLatitude(),
							item.header.S.SG.point.getLongitude()
					};
					latLngs.add(latLng);
				}
	
				// The line feature is given only a title and coordinates; its id, description and
				// style are null.
				kml.addLineStringFeature(null, options.addLineStringTitle, null, latLngs, null);
			}
			
			kml.print(kmlFile);
		}
	
	}
	
	
	
	static class ReceiveFileForHeaderKMLOptions extends ExportOptions
	{
		public boolean addLineString = false;
		public String addLineStringTitle = null;
		public Function<HeaderPlusFilename, String> pointTitle;
		public Function<HeaderPlusFilename, String> pointDescription = new DefaultDescription();
		public Function<HeaderPlusFilename, String> pointStyle;
		
		public ReceiveFileForHeaderKMLOptions(String countryCode, String chainID) {
			super();
		}
		
	}

	
	/**
	 * Formats the whole header through the helper description, with "<br />" between entries.
	 */
	static class DefaultDescription implements Function<HeaderPlusFilename, String>
	{
		final KMLWriterHelper.KMLDescription delegate = KMLWriterHelper.createDescription("<br />");

		@Override
		public String apply(HeaderPlusFilename item) {
			return delegate.apply(item.header);
		}
	}
	
	
	static class LinkToCRMDescription extends DefaultDescription {
		public LinkToCRMDescription(GCFM_CRM crmLink, long projectID) {
			super();
			
			// This sets the link on the delegate that the superclass constructor just created, so
			// each instance gets its own link setting.
			this.delegate.getExtraLink = new GetLinkToCRM(crmLink, projectID);
		}
	}
	
	
	static class SurveySequencePointTitle implements Function<HeaderPlusFilename, String> {

		@Override
		public String apply(HeaderPlusFilename item) {
			// Item index 0 with station "S12" gives the title "[1] S12".
			return "[" + (item.index + 1) + "] " + item.fileName.getStationID();
		}
		
	}
	
	
	static class SurveySequencePointStyle implements Function<HeaderPlusFilename, String> {
		public SurveySequencePointStyle(String styleName) {
		}

		@Override
		public String apply(HeaderPlusFilename item) {
			return null;
		}
	}
	
	
	
	static class GetLinkToCRM implements Function<RawTrafficDataHeader, String> {
		private GCFM_CRM crm;
		private long projectID;

		
		GetLinkToCRM(GCFM_CRM crmLink, long projectID) {
			this.crm = crmLink;
			this.projectID = projectID;
		}


		@Override
		public String apply(RawTrafficDataHeader header) {
			// The station is looked up by the header's SI value within the export's project, and
			// the returned link is wrapped in an HTML anchor for the placemark description.
			String crmLink = crm.getPublicLinkToStation(projectID, header.S.SI.getValue());
			return "<a href=\"" + crmLink + "\">More on CRM</a>";
		}
		
	}

}
