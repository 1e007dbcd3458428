/*
 * Reads survey plans from a GeoServer WFS layer. GeoServerUrl builds GetFeature and
 * GetPropertyValue request URLs from the configured server and a layer name derived from the
 * traffic domain. Because those URLs read the engine stored by init, init must be called before
 * any query. Vehicle and field-tech ID lists come from XML GetPropertyValue responses and are
 * deduplicated and sorted. Plan lists come from GeoJSON GetFeature responses, are converted
 * feature by feature into SequenceVehiclePlan objects, and are sorted with that class's ordering.
 * The file-based _OLD methods return null.
 */
package solvedex.filemanager.surveys;

import com.vaultagemedia.io.json.GeoJSONFeature;
import com.vaultagemedia.io.json.GeoJSONFeatureCollection;
import com.vaultagemedia.io.json.GeoJSONParser;

import solvedex.gcfreader.GCFReaderApplication;
import solvedex.security.GCCredentials;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SequenceBuilderDatasource_Geoserver implements PsSurveySequence {
	
	/**
	 * Created with the object, but every URL it builds dereferences gcfm, so it throws until init
	 * has run.
	 */
	public final GeoServerUrl geoServer = new GeoServerUrl(this);
	private GCFReaderApplication gcfm;
	
	@Override
	public void init(GCCredentials creds, Properties props, GCFReaderApplication engine) throws Exception {
		gcfm = engine;
	}
	
	static class GeoServerUrl {
		
		private final SequenceBuilderDatasource_Geoserver parent;
		
		GeoServerUrl(SequenceBuilderDatasource_Geoserver datasource) {
			parent = datasource;
		}
		
		String serverEndpoint() {
			return parent.gcfm.config.getGeoServer() + "/gctraffic/wfs";
		}
		
		String layerName() {
			// Dots in the domain become underscores, so a domain printing as "city.example" gives
			// the layer "gctraffic:city_example_surveyplans".
			String domain = parent.gcfm.config.getGCTraffic().domain.toString().replace('.', '_');
			return "gctraffic:"+domain+"_surveyplans";
		}
		
		private String encode(String value) {
			return URLEncoder.encode(value, StandardCharsets.UTF_8);
		}
	
		/**
		 * Every parameter value is URL-encoded. This matters most for the CQL filter, whose
		 * quotes, equals sign and spaces would otherwise break the query string.
		 */
		public String getFeatures(String cql_filter) {
			String outputFormat = "application/json";
			return serverEndpoint()
					+ "?version=2.0.0&request=GetFeature"
					+ "&outputFormat=" + encode(outputFormat)
					+ "&typeName=" + encode(layerName())
					+ "&cql_filter="+encode(cql_filter)
					;
		}
		
		/**
		 * The valueReference is also the element name that getDistinctPropertyValues later looks
		 * for, with the gctraffic: prefix added.
		 */
		public String getPropertyValue(String valueReference) {
			String outputFormat = "application/json";
			return serverEndpoint()
					+ "?version=2.0.0&request=GetPropertyValue"
					+ "&outputFormat=" + encode(outputFormat)
					+ "&typeName=" + encode(layerName())
					+ "&valueReference="+encode(valueReference)
					;
		}
	}
	
	@Override
	public List<String> getVehicleIDs() throws Exception {
		String address = geoServer.getPropertyValue("vehicleid");
		
		List<String> result = getDistinctPropertyValues(address, "vehicleid");
		
		return result;
	}
	
	@Override
	public List<String> getFieldTechIDs() throws Exception {
		String address = geoServer.getPropertyValue("fieldtech");
		
		List<String> result = getDistinctPropertyValues(address, "fieldtech");
		
		return result;
	}
	
	private String toDateFilter(int maxDays) {
		GregorianCalendar gc = RawFmtUtils.newGregorianCalendar();
		gc.add(Calendar.DAY_OF_MONTH, -maxDays);
		return "installdate>" + RawFmtUtils.ISO8601_DATEONLY_format(gc.getTimeInMillis());
	}

	// doubles single quotes so the value stays inside a CQL string literal
	private static String escapeCql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public List<SequenceVehiclePlan> getPlansForVehicle(String vehicleID, int maxDays) throws Exception {
		// A null vehicleID concatenates as the literal text null, so the filter becomes
		// vehicleid='null'. An ID such as O'Neil is sent as 'O''Neil'.
		String cql_filter = "vehicleid='"+escapeCql(vehicleID)+"'";
		String address = geoServer.getFeatures(cql_filter);
		return getSequenceVehiclePlanJSON(address, maxDays);
	}

	@Override
	public List<SequenceVehiclePlan> getPlansForFieldTech(String fieldTech, int maxDays) throws Exception {
		String cql_filter = "fieldtech='"+escapeCql(fieldTech)+"'";
		String address = geoServer.getFeatures(cql_filter);
		return getSequenceVehiclePlanJSON(address, maxDays);
	}
	
	/**
	 * The method first looks for a wfs:ValueCollection among the document's top-level nodes; if
	 * none is found, it scans those top-level nodes instead. Inside each wfs:member, every
	 * gctraffic:<fieldPrefix> child contributes the text of its first child node. A HashSet
	 * removes repeats, and the result is then sorted alphabetically.
	 */
	private List<String> getDistinctPropertyValues(String address, String fieldPrefix) throws Exception {
		NodeList nodes = null;
		HttpURLConnection conn = gcfm.getWebLoader().openConnectionGet(address, 10, 10, true);
		InputStream in = conn.getInputStream();
		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// Any response that carries a DOCTYPE declaration makes parse throw instead of being
			// read. Entity references are also left unexpanded.
			docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			docBuilderFactory.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			nodes = docBuilder.parse(in).getChildNodes();
			for(int i=0; i < nodes.getLength(); i++) {
				Node nd = nodes.item(i);
				if(nd.getNodeName().equals("wfs:ValueCollection")) {
					nodes = nd.getChildNodes();
					break;
				}
			}
		} finally {
			// The stream is closed in finally, so it is released even when parsing throws.
			in.close();
		}
		
		final String NODE_NAME = "gctraffic:"+fieldPrefix;
		HashSet<String> uniqueValues = new HashSet<>(); 
		for(int i=0; i < nodes.getLength(); i++ ) {
			Node nd = nodes.item(i);
			if(nd.getNodeName().equals("wfs:member")) {
				NodeList members = nd.getChildNodes();
				for(int j=0; j < members.getLength(); j++ ) {
					Node mV = members.item(j);
					if(mV.getNodeName() != null) {
						if(mV.getNodeName().equals(NODE_NAME)) {
							// getFirstChild assumes the element has text content; an empty element
							// would throw here.
							String value = mV.getFirstChild().getNodeValue();
							uniqueValues.add(value);
						}
					}
				}
			}
		}
		
		List<String> result = new ArrayList<>();
		result.addAll(uniqueValues);
		Collections.sort(result);
		return result;
	}
	
	/**
	 * When maxDays is zero or negative there is no cutoff and every date passes. Otherwise a date
	 * passes only if it falls strictly after the day maxDays before today. For example, with
	 * maxDays 7 on the 10th of a month, the 3rd fails and the 4th passes.
	 */
	static class IsGreaterThan implements Predicate<LocalDate> {
		private final LocalDate fromDay;
		
		IsGreaterThan(int maxDays) {
			if(maxDays <= 0) {
				fromDay = null;
			} else {
				GregorianCalendar gc = RawFmtUtils.newGregorianCalendar();
				gc.add(Calendar.DAY_OF_MONTH, -maxDays);
				fromDay = gc.toZonedDateTime().toLocalDate();
			}
		}
		
		@Override
		public boolean test(LocalDate t) {
			if(fromDay == null) return true;
			return t.isAfter(fromDay);
		}
	}
	
	/**
	 * The parsed result is cast to a feature collection, so a response of any other shape fails
	 * with ClassCastException. Features that toSequenceVehiclePlan rejects (null) are skipped.
	 */
	private List<SequenceVehiclePlan> getSequenceVehiclePlanJSON(String address, int maxDays) throws Exception {
		GeoJSONFeatureCollection features = null;
		HttpURLConnection conn = gcfm.getWebLoader().openConnectionGet(address, 10, 10, true);
		InputStream in = conn.getInputStream();
		try {
			features = (GeoJSONFeatureCollection) (Object) GeoJSONParser.parse(in);
		} finally {
			in.close();
		}
		
		IsGreaterThan dateTester = new IsGreaterThan(maxDays);
		List<SequenceVehiclePlan> result = new ArrayList<>();
		for(GeoJSONFeature f: features) {
			SequenceVehiclePlan plan = toSequenceVehiclePlan(f);
			if(plan != null) {
				if(dateTester.test(plan.installDate)) {
				}
				result.add(plan);
			}
		}
		Collections.sort(result);
		return result;
	}
	
	private SequenceVehiclePlan toSequenceVehiclePlan(GeoJSONFeature f) {
		String IDStr = f.getID_AsString();
		if(IDStr == null) return null;
		
		// Only the part after the first dot is parsed, so "x_surveyplans.42" gives 42. A suffix
		// that is not numeric throws NumberFormatException instead of returning null.
		int pos1 = IDStr.indexOf('.'); // id has the form <layer>.<number>
		if(pos1 == -1) return null;
		long ID = Long.parseLong(IDStr.substring(pos1+1));
		
		// The date is cut at fixed positions 0-4, 5-7 and 8-10, so it must be in exactly this
		// layout or parsing throws.
		String date = f.properties.getString("installdate"); // YYYY-MM-DD
		if(date == null) return null;
		
		SequenceVehiclePlan plan = new SequenceVehiclePlan(LocalDate.of(
				Integer.parseInt(date.substring(0,4)),
				Integer.parseInt(date.substring(5,7)),
				Integer.parseInt(date.substring(8,10))
				));
		plan.ID = ID;
		plan.vehicleID = f.properties.getString("vehicleid");
		plan.fieldTech = f.properties.getString("fieldtech");
		
		// GeoJSON positions are [longitude, latitude], so the two elements are swapped for
		// addPoint, and the points are numbered from 1.
		GeoJSONParser.LineString line = (GeoJSONParser.LineString) f.geometry;
		if(line != null) {
			int index = 0;
			for(double[] lng_lat: line) {
				index++;
				plan.addPoint(index, lng_lat[1], lng_lat[0]);
			}
		}
		return plan;
	}
	@Override
	public SequenceVehiclePlan getLastSequence_OLD() throws Exception {
		return null;
	}

	@Override
	public SequenceVehiclePlan downloadSurveySequence_OLD(long startingTime) throws Exception {
		return null;
	}

}
