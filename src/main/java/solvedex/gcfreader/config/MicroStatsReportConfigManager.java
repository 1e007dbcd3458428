/*
 * Finds report templates as subfolders of the parent configuration's template directory, keeping
 * only those with an index file, and builds a config for a single ID from its folder name.
 */
package solvedex.gcfreader.config;

import solvedex.gcfreader.GCFReaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MicroStatsReportConfigManager extends GCFReaderConfigurationParented {
	public MicroStatsReportConfigManager(GCFReaderConfiguration p) {
		super(p);
	}

	public List<MicroStatsReportConfig> getDefs() {
		ArrayList<MicroStatsReportConfig> result = new ArrayList();

		for (File f : parent.getTemplateDir().listFiles()) {
			if (MicroStatsReportConfig.exists(f)) {
				result.add(new MicroStatsReportConfig(f));
			}
		}

		return result;
	}

	/**
	 * No existence check is made here; the result's exists method tells whether the template is
	 * present.
	 */
	public MicroStatsReportConfig getDef(String ID) {
		return new MicroStatsReportConfig(getDir(ID));
	}
	
	public File getDir(String ID) {
		return new File(parent.getTemplateDir(), ID);
	}

}
