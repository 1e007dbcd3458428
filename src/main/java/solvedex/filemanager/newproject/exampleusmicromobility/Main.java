/*
 * Defines the micromobility example project: it gives the inherited example project its client
 * name, project name and description, and its addFiles hook appends four generated files in order.
 */
package solvedex.filemanager.newproject.exampleusmicromobility;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.util.GregorianCalendar;
import java.util.List;

public class Main extends solvedex.filemanager.newproject.exampleprojectusa.Main {
	@Override
	protected String getClientName() {
		return "FHWA TMAS";
	}

	@Override
	protected String getProjectName() {
		return "Examples from 2022 TMG 2022, Micromobility Data Format Update";
	}

	@Override
	protected String getProjectDescription() {
		return "These examples are based on 'Micromobility Station Record Pipe-delimited Format State Example' "
				+ "and 'Micromobility Count Record Pipe Delimited Format Examples'. "
				+ "The data is simulated to approximate the information in the examples";
	}
	
	
	@Override
	protected void addFiles(List<RawTrafficDataPlusFilename> sampleFiles) throws Exception {
		// The first file starts at the start of today. The last three share one calendar, which
		// works only because each factory restores it.
		GregorianCalendar gc1 = RawFmtUtils.newGregorianCalendarTodayStart();
		sampleFiles.add( ExampleMobilityFileFactoryEnum.Micromobility_1.create("ABC123",gc1) );
				
		GregorianCalendar gc2 = RawFmtUtils.newGregorianCalendar(2024, 4, 15, 8);
		sampleFiles.add( ExampleMobilityFileFactoryEnum.Micromobility_2.create("abc123456787",gc2) );
		sampleFiles.add( ExampleMobilityFileFactoryEnum.Micromobility_3.create("abc123456788",gc2) );
		sampleFiles.add( ExampleMobilityFileFactoryEnum.Micromobility_4.create("abc123456789",gc2) );
	}
}
