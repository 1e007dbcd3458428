/*
 * A string binding that shows one attribute of the file table summary, chosen by the enum given at
 * construction and formatted with the manager's resources. It recomputes when the summary property
 * changes and yields null while no summary is set.
 */
package solvedex.filemanager.bindings;

import solvedex.domod.CountFileSummaryAttributeEnum;
import solvedex.filemanager.GCFileManager;
import solvedex.project.CountFileSummary;

import javafx.beans.binding.StringBinding;

public class ProjectFileInfoBinding extends StringBinding {

	private final GCFileManager gcfm;
	private final CountFileSummaryAttributeEnum prop;
	public ProjectFileInfoBinding(GCFileManager gcfm, CountFileSummaryAttributeEnum p) {
		this.gcfm = gcfm;
		prop = p;
		bind(gcfm.getUIState().fileTableSummaryProperty);
	}

	@Override
	public final String computeValue() {
		CountFileSummary summary = gcfm.getUIState().fileTableSummaryProperty.get();
		if (summary==null) { return null; }
		return prop.toString(summary, gcfm.resources);
	}

}
