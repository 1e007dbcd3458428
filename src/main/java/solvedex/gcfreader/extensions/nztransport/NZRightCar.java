/*
 * Looks up New Zealand vehicle details by licence plate from a web JSON service and copies them
 * onto vehicle records. get wraps the plate in a JSON query, URL-encodes it and sends a GET
 * request. ReceiveLicenceJSON then parses the response into a RightCarJSONRecord. addRego copies
 * description, year, make, model, colour and fuel type into a registration view of the record.
 * test wraps addRego as a predicate, and getVehicleRec builds a new record around a bare plate.
 */
package solvedex.gcfreader.extensions.nztransport;

import solvedex.JSONUtils;
import solvedex.gcfuri.drivers.AbstractHttpResponseData;
import solvedex.gcfuri.drivers.GCURLEncoder;
import solvedex.gcfuri.drivers.SimpleWebPageLoader;
import solvedex.traffic.formats.IdDesc;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.rego.VehicleRegistrationFromVehicleRec;

import java.io.InputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class NZRightCar implements Predicate<VehicleRec>, IdDesc {
	public String getId() {
		return "nz";
	}
	public String getDescription() {
		return "NZ RightCar";
	}
	private String DETAILS_HOME = "https://rightcar.govt.nz/_ws/get_detail.aspx";
	public VehicleRec getVehicleRec(String licensePlate) throws Exception {
		// The new record starts with zero values. It then has midnight on 1 January of the
		// reported year added as its time, so year 2015 gives 1 Jan 2015 00:00, and an unparsable
		// year gives year 0.
		final VehicleRec result = VehicleRec.createNoTZ(0, 0L);
		result.setLicensePlate(getId(), licensePlate);
		final RightCarJSONRecord json = addRego(result);
		if(json!=null) {
			final GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(json.getYear(), Calendar.JANUARY, 1, 0);
			result.addTime(gc.getTimeInMillis());
			result.color = json.getColor();
		}
		return json!=null ? result : null;
	}
	/**
	 * Any exception, including network or parse failures, counts as false, and so does a record
	 * without a plate.
	 */
	@Override
	public boolean test(VehicleRec rec) {
		try {
			return addRego(rec)!=null;
		} catch(Exception e) {
			return false;
		}
	}
	public RightCarJSONRecord addRego(VehicleRec rec) throws Exception {
		if(!rec.hasLicensePlate())
			return null;
		// get returns the receiver's record, which exists before the request is sent, so it is
		// non-null even when the response has no detail, and its getters then return null.
		final RightCarJSONRecord json = get(rec.getLicensePlate().value);
		final VehicleRegistrationFromVehicleRec reg = new VehicleRegistrationFromVehicleRec(rec);
		reg.setDescription(json.getDescription());
		reg.setYear(json.getYear());
		reg.setMakeAndModel(json.getMake(), json.getModel());
		reg.setColor(json.getColor());
		reg.setFuelType(json.getFuelType());
		return json;
	}
	public RightCarJSONRecord get(String licensePlate) throws Exception {
		final ReceiveLicenceJSON receiver = new ReceiveLicenceJSON();
		// The plate is prefixed with "P" inside a JSON object, so plate ABC123 becomes
		// {"q":"PABC123"} before it is URL-encoded into the params argument.
		final String params = "{\"q\":\"P"+licensePlate+"\"}";
		final GCURLEncoder enc = new GCURLEncoder();
		final String url = DETAILS_HOME+"?params="+enc.apply(params);
		SimpleWebPageLoader.GET(url, null, receiver);
		return receiver.result;
	}

	static class ReceiveLicenceJSON extends AbstractHttpResponseData {
		RightCarJSONRecord result = new RightCarJSONRecord();
		final StringBuilder error = new StringBuilder();
		public void acceptResult(InputStream in) throws Exception {
			// Exceptions from setDetails are printed and swallowed, which can leave the record
			// partly filled; exceptions from parsing the stream itself still propagate.
			Map map = JSONUtils.streamToJSONObj(in);
			try {
				setDetails(map);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * Only the first element of the "cacheing" and "detail" arrays is kept, and an absent
		 * array leaves its field null.
		 */
		private void setDetails(Map map) {
			{
				List caching = (List) map.get("cacheing");
				if(caching!=null) {
					result.cache = (Map) caching.get(0);
				}
			}
			{
				{
					List detail_list = (List) map.get("detail");
					if(detail_list!=null) {
						result.detail = (Map) detail_list.get(0);
						result.safetyfeatures = (List) result.detail.get("safetyfeatures");
					}
				}
			}
		}
		/**
		 * Error body text is collected in error and is not passed on through result.
		 */
		public void acceptError(InputStream err) throws Exception {
			AbstractHttpResponseData.appendText(err, error);
		}
	}
}
