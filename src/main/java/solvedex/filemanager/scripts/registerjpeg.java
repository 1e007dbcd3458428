/*
 * Registers JPEG files from an input directory by writing one properties file per image into a
 * registry directory. doExec selects the files with getFiles, then records each one through
 * toProperties and CopyUtils.storeProperties. It then reads every registry file back through
 * convertPropertiesToGeoJSON. The enum RegistryExistenceStatusEnum decides whether a JPEG is
 * picked, based on whether its registry file already exists. RegisterJpegInputs holds the parsed
 * parameters that every step shares. The command returns, as a string, how many registered images
 * carried a set coordinate.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.apputils.CopyUtils;
import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.domod.SolveDexProjectFileTypeEnum;
import solvedex.filemanager.importdata.Import_JPG;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.LatLongCoordinateInTime;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Predicate;

public class registerjpeg extends GCFMScriptedCommand {

	{
		super.setDescription(true, false, "Register JPEG files");
	}

	@Override
	public void setTypicalParams(TypicalParams result) {
		result.addPath("input", "Directory to find jpeg BIN files");
		// Defaults to "no", so a plain run only registers images that have no registry file yet.
		result._addEnum("exists", "Register files based on whether the file already exists in the registry", RegistryExistenceStatusEnum.values()).setOptional(RegistryExistenceStatusEnum.no);
		result.addPath("registrydir", "Directory to put registration information into").setOptional();
		result.add("since", "Register files since this time").setOptional();
		result.inlineParams.add("input").add("exists").add("registrydir");
	}

	@Override
	protected Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception {
		RegisterJpegInputs inputs = new RegisterJpegInputs();
		inputs.inputDir = new File(params.getString("input"));
		// Without "registrydir", the registry is a "_registry" folder inside the input directory;
		// getFiles skips it because it is not a regular file.
		inputs.output = params.getString("registrydir") != null ? new File(params.getString("registrydir")) : new File(inputs.inputDir, "_registry");
		try {
			// If "since" is absent or fails to parse, the exception is swallowed and sinceTime
			// stays 0, so the time filter lets through any file modified after the epoch.
			inputs.sinceTime = RawFmtUtils.ISO8601().parse(params.getString("since")).getTime();
		} catch (Exception e) {
		}
		try {
			inputs.existence = RegistryExistenceStatusEnum.valueOf(params.getString("exists"));
		} catch (Exception e) {
		}
		// mkdir creates only the last directory level, and its result is not checked;
		// storeProperties then writes into this directory.
		inputs.output.mkdir();
		List<File> jpegs = getFiles(inputs);
		// One timestamp is taken for the whole run, so every properties file written in this call
		// gets the same "registered" value.
		long registeredAt = System.currentTimeMillis();
		int withCoord = 0;
		for (File f : jpegs) {
			Properties p = new Properties();
			LatLongCoordinate c = toProperties(f, registeredAt, p);
			if (c.isSet())
				withCoord++;
			File outputFile = inputs.getRegistryFile(f.getName());
			CopyUtils.storeProperties(p, outputFile, null);
		}
		convertPropertiesToGeoJSON(inputs.output);
		return Integer.toString(withCoord);
	}

	private void convertPropertiesToGeoJSON(File outputDir) throws IOException {
		// Reads every regular file in the registry, including files from earlier runs, so each one
		// must hold parseable "latitude" and "longitude" entries like those toProperties writes.
		for (File propsFile : outputDir.listFiles()) {
			if (propsFile.isFile()) {
				Properties props = CopyUtils.loadProperties(propsFile);
				LatLongCoordinate llc = new LatLongCoordinate();
				llc.setLatLng(Double.parseDouble(props.getProperty("latitude")), Double.parseDouble(props.getProperty("longitude")));
			}
		}

	}

	private List<File> getFiles(RegisterJpegInputs inputs) {
		ArrayList<File> result = new ArrayList<>();
		for (File f : inputs.inputDir.listFiles()) {
			// A file passes only if its modification time is strictly later than sinceTime and its
			// name matches the jpeg type.
			if (f.isFile() && SolveDexProjectFileTypeEnum.jpeg.matchName(f.getName()) && f.lastModified() > inputs.sinceTime) {
				File registryFile = inputs.getRegistryFile(f.getName());
				if (inputs.existence.test(registryFile))
					result.add(f);
			}
		}
		return result;
	}

	private LatLongCoordinate toProperties(File jpeg, long registeredAt, Properties result) {
		LatLongCoordinateInTime coord = Import_JPG.getCoordinate(jpeg);
		result.setProperty("registered", Long.toString(registeredAt));
		result.setProperty("name", jpeg.getName());
		result.setProperty("length", Long.toString(jpeg.length()));
		// Coordinates are stored with Double.toString, so convertPropertiesToGeoJSON can read them
		// back with Double.parseDouble.
		result.setProperty("latitude", Double.toString(coord.getLatitude()));
		result.setProperty("longitude", Double.toString(coord.getLongitude()));
		result.setProperty("time", RawFmtUtils.ISO8601_MSECS_format(coord.getTime()));
		// Returns the coordinate so doExec can count the images whose coordinate is set.
		return coord;
	}

	/**
	 * Status of the registry file.
	 */
	enum RegistryExistenceStatusEnum implements Predicate<File> {
		/**
		 * Selects every file, whatever the registry holds.
		 */
		ignore {
			@Override
			public boolean test(File registryFile) {
				return true;
			}
		},
		/** Yield a file that already exists */
		yes {
			@Override
			public boolean test(File registryFile) {
				return registryFile.exists();
			}
		},
		/** ...A file that does not already exist */
		no {
			@Override
			public boolean test(File registryFile) {
				return registryFile.exists() == false;
			}
		}
	}

	static class RegisterJpegInputs {
		File inputDir;
		File output;
		long sinceTime = 0;
		RegistryExistenceStatusEnum existence = RegistryExistenceStatusEnum.no;

		private File getRegistryFile(String jpegName) {
			// For example, "a.jpg" maps to "a.jpg.properties" inside the output directory.
			return new File(output, jpegName + ".properties");
		}

	}

}
