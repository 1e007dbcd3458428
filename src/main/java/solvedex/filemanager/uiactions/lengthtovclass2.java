/*
 * Converts a file that has vehicle lengths to a length-based classification, which the user picks
 * from two fixed systems, then overwrites the file in the project. The action is disabled when the
 * header has no length field.
 */
package solvedex.filemanager.uiactions;

import solvedex.filemanager.FilesTableRowWrapper_File;
import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.WKClassificationSystemName;
import solvedex.traffic.formats.operators.RawTrafficDataOperator;

import java.io.File;

public class lengthtovclass2 extends AbstractUIAction {

	public lengthtovclass2() {
		super(null, "UserInteraction.lengthtovclass2.title", null);
	}

	@Override
	public boolean isDisabled(FilesTableRowWrapper_File f, UIActionContext context) {
		boolean hasLength = f.header().VV.contains(VehicleFieldsEnum.length);
		return !hasLength;
	}

	@Override
	public void exec(FilesTableRowWrapper_File f, UIActionContext context) throws Exception {
		WKClassificationSystemName[] classSystems = { WKClassificationSystemName._austroads4bin, WKClassificationSystemName._us_tpf_5_192 };
		String classIDWithUnderscore = context.getPopupPrompter().prompt(getTitle(context),
				context.i18n().getResourceMessage("UserInteraction.lengthtovclass2.chooseclassification"), classSystems, null, getHelpID());
		// Cancelling the prompt stops here and leaves the file untouched.
		if (classIDWithUnderscore == null) {
			return;
		}
		RawTrafficDataOperator op = context.getCurrentProject().getFileOperationsMan().newConvertToLengthClassOperator(classIDWithUnderscore);
		// The file operations manager returned no operator for that choice, so error message 119
		// is shown and nothing changes.
		if (op == null) {
			context.getPopupPrompter().alert(getTitle(context), context.i18n().getErrorMessage(119));
			return;
		}
		// The path is resolved from the row's source against the project's bound directory. The
		// same file is then replaced in place once the operator has run.
		File currentFile = new File(context.getCurrentProject().getKeyFiles().getBoundDir(), f.getSrc().toString());
		RawTrafficData data = RawTrafficDataFileTXTDecoder.loadFromFile(currentFile, true);
		op.operate(data);
		context.getCurrentProject().replaceFile(currentFile, data, true);
	}
}
