/*
 * Names the built-in report kinds with public and header/footer flags, and finds template reports
 * in subdirectories on disk.
 */
package solvedex.gcfreader.reports;

import solvedex.formats.reports.DataIO;
import solvedex.formats.reports.TemplateManifest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public enum ReportEnum {
    filesummary(true, true),
	filedetailed(true, true),
	filetmd(true, true);

	public final boolean isPublic;
	public final boolean addHeaderFooter;

	ReportEnum(boolean isPublic, boolean addHF) {
		this.isPublic = isPublic;
		addHeaderFooter = addHF;
	}

	/**
	 * Each subdirectory that holds template.html becomes a manifest named after that subdirectory.
	 * If manifest.properties is present, it is loaded and can hide the template by marking it
	 * non-public; without it, the template is listed. A missing or unreadable directory gives an
	 * empty list, and the order follows listFiles.
	 */
	public static List<TemplateManifest> getFromDirectory(File dir) throws IOException {
		File[] dirs = dir.listFiles();

		ArrayList<TemplateManifest> result = new ArrayList<TemplateManifest>();
		if (dirs == null) return result;

		for (File f : dirs) {
			if (f.isDirectory()) {
				File template = new File(f, "template.html");
				File manifest = new File(f, "manifest.properties");

				if (!template.exists()) continue;

				TemplateManifest man = new TemplateManifest(f.getName());

				if (manifest.exists()) {
					man.loadFrom(DataIO.loadProperties(manifest));
					if (!man.getIsPublic()) continue;
				}

				result.add(man);
			}
		}

		return result;
	}
}
