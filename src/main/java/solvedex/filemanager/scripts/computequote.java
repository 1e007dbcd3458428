/*
 * Estimates the cost of a tube-count job covering the sites of the current project.
 * DistanceBuilder walks the project's count metadata and collects one point per station into a
 * SimpleDistanceComputer, which yields the average travel distance between sites for a given
 * detour index. Rates from the parameters override the defaults of a TubeQuoteAlgorithm, which
 * computes the quote. The result is always printed to the console and, if 'outputfile' is given,
 * also written as a GeoJSON point at the sites' centroid.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.domod.DecimalFormatEnum;
import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.filemanager.contracts.costestimation.SimpleDistanceComputer;
import solvedex.filemanager.contracts.costestimation.TubeQuoteAlgorithm;
import solvedex.gcfuri.protocol.GeoJSONPointPrinter;
import solvedex.project.RawTrafficDataHeaderReceiver;
import solvedex.traffic.formats.LatLongCoordinate;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

public class computequote extends GCFMScriptedCommand {

	public computequote() {
	}
	
	@Override
	public void setTypicalParams(TypicalParams result) {
		
		result
		.addInt("days", "Number of days");
		
		result
		.addInt("hours_per_day", "Number of hours per day");
		
		result
		.addDouble("fieldtech_1_rate", "Field technician 1 rate in dollars per hour");
		
		result
		.addDouble("fieldtech_2_rate", "Field technician 2 rate in dollars per hour");
		
		result
		.addDouble("counter_rate", "Rate of counter in dollars per day");
		
		result
		.add("detour_index");
		
		result
		.addDouble("vehicle_rate", "Rate of vehicle in dollars per km");
		
		result
		.addPath("outputfile", "Path to write the output file");
	}

	@Override
	protected Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception {		
		DistanceBuilder builder = new DistanceBuilder();
		context.getCurrentProject().counts().iterateRawCountMetaData(builder);
		
		TubeQuoteAlgorithm algorithm = new TubeQuoteAlgorithm();
		TubeQuoteInputs inputs = new TubeQuoteInputs();

		// Absent parameters fall back to defaults: 7 days, 8 hours per day, and the algorithm's
		// own rates for the technicians, vehicle and counter.
		inputs.days = params.getInt("days", 7);

		inputs.hoursPerDay = params.getDouble("hours_per_day", 8d);

		// Each rate is read with the algorithm's current value as its default and then written
		// back, so the algorithm and the printed inputs agree.
		inputs.tech_1_rate = params.getDouble("fieldtech_1_rate", algorithm.personnel.dollars_tech);
		algorithm.personnel.dollars_tech = inputs.tech_1_rate;

		inputs.tech_2_rate = params.getDouble("fieldtech_2_rate", algorithm.personnel.dollars_assistant);
		algorithm.personnel.dollars_assistant = inputs.tech_2_rate;

		inputs.vehicleDollarsPerKm = params.getDouble("vehicle_rate", algorithm.installation.vehicleDollarsPerKm());		
		// Dollar rates become whole cents by truncation: 0.457 $/km gives 45.7, which is cast to
		// 45 cents, so fractions of a cent are dropped. The same rate applies to both installation
		// and pickup trips.
		algorithm.installation.vehicleCentsPerKm = (int)(inputs.vehicleDollarsPerKm * 100d);
		algorithm.pickup.vehicleCentsPerKm = (int)(inputs.vehicleDollarsPerKm * 100d);
		
		inputs.counterDollarsPerDay = params.getDouble("counter_rate", algorithm.equipment.counterDollarsPerDay());
		algorithm.equipment.counterCentsPerDay = (int)(inputs.counterDollarsPerDay * 100d);

		// 'detour_index' is read as a double even though it is declared with plain add; 1.417 is
		// the default passed to the distance computation.
		inputs.DETOUR_INDEX = params.getDouble("detour_index", 1.417);
		
		// One counter per site is fixed here; no parameter sets it.
		inputs.countersPerSite_KLUDGE = 1;
		
		double avgDistanceBetweenSitesKm = builder.distances.getAverageTraversalDistanceKm(inputs.DETOUR_INDEX);
		inputs.distanceKm = avgDistanceBetweenSitesKm;
		
		// Set before compute so that the quote uses the average distance computed above.
		algorithm.setDistanceToSiteKm(avgDistanceBetweenSitesKm);
		
		TubeQuoteAlgorithm.QuoteValue value = algorithm.compute(builder.getNumberOfSites(), inputs.days, inputs.countersPerSite_KLUDGE, inputs.hoursPerDay);
		
		// The console printer holds no resource, so its close does nothing. The file printer below
		// is closed in finally so its writer is released even if printing throws.
		QuotePrinter printer = new PrintToConsole(context);
		printer.print(inputs, value, builder, algorithm);
		printer.close();
		
		String outputfile = params.getString("outputfile");
		if(outputfile != null){
			context.getCallback().getFeedback().test("Printing to file " + outputfile);
			QuotePrinter gj = new PrintToGeoJSONFile(context.getCurrentProject().getID(), context.getEngine().getNewFileBuilder().newFile(outputfile));
			try{
				gj.print(inputs, value, builder, algorithm);
			}finally{
				gj.close();
			}
		}		
		return null;
	}
	
	/**
	 * Receives the header metadata of every count file in the project. When addPoint refuses a
	 * station by returning false, the station is counted in errors instead of stopping the walk,
	 * and every file gets the normal response.
	 */
	static class DistanceBuilder implements RawTrafficDataHeaderReceiver {
		private final SimpleDistanceComputer distances = new SimpleDistanceComputer();
		public int errors;
		
		public int getNumberOfSites(){
			// Sites are the accepted points, so stations rejected by addPoint are left out of the
			// quote.
			return distances.points.size();
		}
		
		@Override
		public boolean onStart(int numberOfFiles) {
			return true;
		}

		@Override
		public ReceiveResponse receive(RawTrafficDataPlusFilenameAndTags file) {
			boolean didAdd = distances.addPoint(file.getStationID(), file.data.header.S);
			if(!didAdd){
				errors++;
			}
			return RawTrafficDataHeaderReceiver.ReceiveResponse.normal;
		}
	}
	
	/**
	 * Plain holder of the values used, kept so that printers can report them beside the computed
	 * quote.
	 */
	static class TubeQuoteInputs {
		public double countersPerSite_KLUDGE;
		public double DETOUR_INDEX;
		public double counterDollarsPerDay;
		public double tech_2_rate;
		public double tech_1_rate;
		public int days;
		public double distanceKm;
		public double hoursPerDay;
		public double vehicleDollarsPerKm;
	}	
	
	interface QuotePrinter extends Closeable {
		void print(TubeQuoteInputs inputs, TubeQuoteAlgorithm.QuoteValue value, DistanceBuilder builder, TubeQuoteAlgorithm algorithm) throws Exception;
	}
	
	static class PrintToConsole implements QuotePrinter {
		private final GCFMScriptedCommandContext context;
		
		PrintToConsole(GCFMScriptedCommandContext ctx){
			this.context = ctx;
		}
		
		public void print(TubeQuoteInputs inputs, TubeQuoteAlgorithm.QuoteValue value, DistanceBuilder builder, TubeQuoteAlgorithm algorithm) throws Exception {
			context.printToConsole("-------- RESULTS --------");
			context.printToConsole("Count Days", inputs.days);
			context.printToConsole("Valid Sites", builder.getNumberOfSites());
			context.printToConsole("Invalid Sites", builder.errors);
			context.printToConsole("Counters", inputs.countersPerSite_KLUDGE);
			context.printToConsole("Counter Rate ($/day/counter)", DecimalFormatEnum.df2.apply(inputs.counterDollarsPerDay));
			context.printToConsole("Counter rental ($)", DecimalFormatEnum.df2.apply(value.getTotalDollarsForCounters()));
			
			context.printToConsole("Number of field crew", algorithm.personnel.numberOfPersonnel());
			context.printToConsole("Average Distance (km)", DecimalFormatEnum.df2.apply(inputs.distanceKm));
			context.printToConsole("Total Distance (km)", DecimalFormatEnum.df2.apply(algorithm.getDriveDistanceKm(builder.getNumberOfSites())));
			context.printToConsole("Working Hours/Workday", DecimalFormatEnum.df1.apply(inputs.hoursPerDay));
			context.printToConsole("Vehicle Rate ($/km)", DecimalFormatEnum.df2.apply(inputs.vehicleDollarsPerKm));
			context.printToConsole("Dollars for Vehicle", DecimalFormatEnum.df2.apply(value.getTotalDollarsForVehicle()));
			context.printToConsole("Fully Completed Sites/Workday", DecimalFormatEnum.df1.apply(value.getRateSitesPerDay()));
			context.printToConsole("Effort (Workdays)", DecimalFormatEnum.df1.apply(value.getDays()));
			context.printToConsole("Dollars/Site for field crew", DecimalFormatEnum.df2.apply((double)algorithm.getPersonnelCentsPerSite() / 100d));
			// Field-crew and total dollars are cast to int, truncating cents: 1234.99 prints as
			// 1234.
			context.printToConsole("Dollars for field crew", (int)algorithm.getPersonnelDollars(builder.getNumberOfSites()));
			context.printToConsole("Dollars/Site total", DecimalFormatEnum.df2.apply(value.getDollarsPerSite()));
			context.printToConsole("TOTAL COST IN DOLLARS", (int)value.getDollars());
		}
		
		public void close() throws IOException {
		}
	}
	
	/**
	 * Writes a single GeoJSON point feature labelled with the project ID and located at the
	 * centroid of the collected sites. It carries the total cost and the computed drive distance
	 * as integer properties.
	 */
	static class PrintToGeoJSONFile extends GeoJSONPointPrinter implements QuotePrinter, Closeable {
		private final long projectID;
		
		PrintToGeoJSONFile(long projectID, File f) throws Exception {
			// The PrintWriter is opened on the given file, replacing any existing contents; close
			// below closes it through the inherited out field.
			super(new PrintWriter(f));
			this.projectID = projectID;
		}
		
		public void print(TubeQuoteInputs inputs, TubeQuoteAlgorithm.QuoteValue value, DistanceBuilder builder, TubeQuoteAlgorithm algorithm) throws Exception {
			HashMap<String,Object> properties = new HashMap<String,Object>();
			properties.put("cost_dollars", (int)value.getDollars());
			properties.put("computed_distance", (int)algorithm.getDriveDistanceKm(builder.getNumberOfSites()));
			
			LatLongCoordinate latlng = builder.distances.getCentroid();
			super.print(Long.toString(projectID), latlng.getLatitude(), latlng.getLongitude(), properties);
		}
		
		public void close() throws IOException {
			super.out.close();
		}
	}

}
