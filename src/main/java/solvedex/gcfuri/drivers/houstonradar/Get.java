package solvedex.gcfuri.drivers.houstonradar;

import solvedex.gcfuri.get.GCFDomainCache;
import solvedex.security.GCCredentials;

import java.io.File;
import java.util.function.BiPredicate;

/**
 * Gets the vehicle targets of Houston Radar (Tetryon) counters from their web service.
 */
public class Get {

	/** The web service session that downloads the targets */
	public interface TetryonServiceInterface {
		TetryonCredentialsStore getStore(GCFDomainCache domainDir, String serviceID);

		void init(File downloadDir, File chromeDriverExe, String serviceID, GCCredentials creds, boolean showUI, BiPredicate<Double, String> onAction);

		/** @return the targets CSV, or null when stopped or nothing came */
		File downloadCSVTargets(String stationID, int[] startDate_yyyyMMdd, int reportDays) throws Exception;

		void close();
	}
}
