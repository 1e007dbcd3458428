/*
 * Reclassifies the selected file's vehicles from their axle spacings, using a classification
 * system the user picks by name. The chosen name resolves to a classifier and a well-known system
 * ID. These are wrapped in an operator and handed to ExecOperator together with this action's name
 * and the classifier ID. The action is disabled when the header has no axle spacing field.
 */
package solvedex.filemanager.uiactions;

import solvedex.filemanager.ClassificationSystemManager;
import solvedex.filemanager.FilesTableRowWrapper_File;
import solvedex.traffic.formats.AxleFieldsEnum;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.WKClassificationSystemName;
import solvedex.traffic.formats.operators.ObservationClassifier;
import solvedex.traffic.formats.operators.RawTrafficDataOperator;

import java.io.File;
import java.util.List;

/**
 * Reclassify TC from Axles
 */
public class reclassifytc extends AbstractUIAction {

	public reclassifytc() {
		super("Reclassify from Axles", null, null);
	}

	@Override
	public boolean isDisabled(FilesTableRowWrapper_File f, UIActionContext context) {
		boolean canWork = f.header().VA.contains(AxleFieldsEnum.aspace);
		return !canWork;
	}

	@Override
	public void exec(FilesTableRowWrapper_File f, UIActionContext context) throws Exception {
		File src = context.getGCFileManager().getUIState().fileSelectionManager.getFileSrc();
		if (src == null) {
			return;
		}
		List<String> classNames = ClassificationSystemManager.getTCSystemNames();
		String value = context.getPopupPrompter().prompt(getTitle(context), "Select a system", classNames, null, null);
		if (value == null) {
			return;
		}
		ReclassifyWrapperOperator op = new ReclassifyWrapperOperator(value);
		ExecOperator delegate = new ExecOperator();
		delegate.execOperator(src, op, name(), op.getId(), context.getGCFileManager(), context.parentController());
	}

	/**
	 * ExecOperator runs this operator on the loaded data. The prompted name must resolve, because
	 * the wrapper's fields are read directly.
	 */
	final class ReclassifyWrapperOperator implements RawTrafficDataOperator {
		final ObservationClassifier obsClass;
		final WKClassificationSystemName WKID;

		private ReclassifyWrapperOperator(String value) {
			ClassificationSystemManager.ClassificationSystemWrapper wrapper = ClassificationSystemManager.getClassifierFromName(value);
			this.obsClass = wrapper.obsClass;
			this.WKID = wrapper.WKID;
		}

		@Override
		public void operate(RawTrafficData data) throws Exception {
			obsClass.operate(data);
			// After classifying, the header's T section is stamped with the system ID, and the TC
			// element is dropped from the station label.
			WKID.set(data.header.T);
			data.header.S.SL.removeStationLabel(StationLabelElementField.TC);
		}

		public String getId() {
			return obsClass.vehicleClasses.getId();
		}
	}

}
