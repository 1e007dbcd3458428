/*
 * Describes a report template folder: fixed file names inside it, optional metadata from
 * manifest.properties, optional context variables from CONTEXT.PROPERTIES, and an index file whose
 * extension picks the export format. Everything is read once in the constructor. Read failures are
 * swallowed, so the defaults remain. exists reports whether the chosen index file is present.
 */
package solvedex.gcfreader.config;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.domod.SolveDexOrganizationCobranding;
import solvedex.gcf.export.WKFileExportFormatEnum;

import java.io.File;
import java.util.Properties;

public class MicroStatsReportConfig {
	public final File dir;
	public final File index;
	public final File css;
	public final File js;
	public final File runmacro_vbs;
	private final File manifest;
	private String name;
	private String version;
	private final SolveDexOrganizationCobranding creator = new SolveDexOrganizationCobranding();
	private String header;
	private String footer;
	public Properties contextVariables = new Properties();
	public WKFileExportFormatEnum format;

	public MicroStatsReportConfig(File dir) {
		this.dir = dir;
		// This default name survives only when there is no manifest or it cannot be read; a
		// manifest that loads without a name key sets the name to null.
		this.name = "Microstats " + dir.getName();
		this.css = new File(dir, "index.css");
		this.js = new File(dir, "index.js");
		this.runmacro_vbs = new File(dir, "runmacro.vbs");
		this.manifest = new File(dir, "manifest.properties");

		if (this.manifest.exists()) {
			try {
				Properties metaProps = CopyUtils.loadProperties(this.manifest);

				this.name = metaProps.getProperty("name");
				this.version = metaProps.getProperty("version", "N/A");
				this.creator.setName(metaProps.getProperty("creator", "N/A"));
				this.header = metaProps.getProperty("header");
				this.footer = metaProps.getProperty("footer");

				// A missing or non-numeric creator.orgid leaves the org ID unset but keeps the
				// other manifest values.
				try {
					this.creator.setOrgID(Long.parseLong(metaProps.getProperty("creator.orgid")));
				} catch (Exception ei) {
					// drop that
				}
			} catch (Exception e) {
				// drop that
			}
		}

		File contextFile = new File(dir, "CONTEXT.PROPERTIES");
		if (contextFile.exists()) {
			try {
				this.contextVariables = CopyUtils.loadProperties(contextFile);
			} catch (Exception e) {
				// drop that
			}
		}

		// Formats are tried in enum order, and the first index.<format> that exists wins; if none
		// exists, index is the file for the last format tried and format stays null.
		File ind = null;
		for (WKFileExportFormatEnum e : WKFileExportFormatEnum.values()) {
			ind = new File(dir, "index." + e.name());
			if (ind.exists()) {
				format = e;
				break;
			}
		}
		this.index = ind;
	}

	public String getID() {
		return dir.getName();
	}

	public String getVersion() {
		return version;
	}

	/**
	 * Returns false only for csv and txt; every other format, including a null one, gives true.
	 */
	public boolean zipOrMerge() {
		WKFileExportFormatEnum[] mergeableFormats = new WKFileExportFormatEnum[]{
				WKFileExportFormatEnum.csv,
				WKFileExportFormatEnum.txt,
		};
		for (WKFileExportFormatEnum f : mergeableFormats) {
			if (format == f) {
				return false;
			}
		}
		return true;
	}

	public String getName() {
		return this.name;
	}

	public SolveDexOrganizationCobranding getCreator() {
		return this.creator;
	}

	public boolean exists() {
		return index.exists();
	}

	public String getHeader() {
		return header;
	}

	public String getFooter() {
		return footer;
	}

	public static boolean exists(File f) {
		// Non-directories are rejected before a config is built; a directory counts only if one of
		// its index files was found.
		if (!f.isDirectory()) {
			return false;
		}
		MicroStatsReportConfig config = new MicroStatsReportConfig(f);
		return config.exists();
	}
}
