/*
 * Posts the selected file to the relay server and reports the outcome through the file manager's
 * info message. Image files are posted from the local images repository, with a package ID that
 * defaults to "images". Any other file is posted as GCF with no default package ID. The helper
 * decides whether the action is enabled.
 */
package solvedex.filemanager.uiactions;

import solvedex.domod.ImageFileHelper;
import solvedex.domod.RawTrafficDataHeaderFunctionEnum;
import solvedex.filemanager.FilesTableRowWrapper_File;
import solvedex.relayapi.sending.SupplyChainResponse;
import solvedex.traffic.formats.RawTrafficDataHeader;

import java.io.File;

public class postdsc extends AbstractUIAction {

	public postdsc() {
		super("Post to Relay", null, null);
	}

	@Override
	public boolean isDisabled(FilesTableRowWrapper_File f, UIActionContext context) {
		PostToDataSupplyChainHelper helper = new PostToDataSupplyChainHelper(context.getGCFileManager());
		return helper.shouldDisable();
	}

	@Override
	public void exec(FilesTableRowWrapper_File f, UIActionContext context) throws Exception {
		PostToDataSupplyChainHelper helper = new PostToDataSupplyChainHelper(context.getGCFileManager());
		File srcGCF = context.getGCFileManager().getUIState().fileSelectionManager.getFileSrc();
		if (srcGCF == null) {
			return;
		}
		SupplyChainResponse response = null;
		RawTrafficDataHeader header = context.getGCFileManager().getUIState().fileSelectionManager.getFile().header(); 
		// For an image, the repository copy named in the header is posted, not the selected
		// traffic file.
		if (ImageFileHelper.isImageFile.test(header)) {// check if file is image file
			String imgFilename = RawTrafficDataHeaderFunctionEnum.GetSrcFilename.apply(header);
			File src = context.getEngine().config.getImagesRepository().byfilename.toLocalFile(imgFilename);
			String referenceID = "images";
			referenceID = confirmPackageID(context, referenceID);
			// Cancelling the package ID prompt aborts the image post.
			if (referenceID == null) {
				return;
			}
			if (src != null) {
				response = helper.postImage(src, referenceID, header);
			}
		} else {
			String referenceID = null;
			referenceID = confirmPackageID(context, referenceID);
			response = helper.postGCF(referenceID, srcGCF);
		}
		// No response, as when the image is not found locally, ends the action without any
		// message.
		if (response == null) {
			return;
		}
		String message = response.getErrorMessage();
		// An error message from the relay is shown as it is; otherwise the success message names
		// the file and the relay's server ID.
		if (message != null) {
			context.getGCFileManager().info(message);
		} else {
			context.getGCFileManager().info(f.fileName + " was sent to " + helper.relay().getServerID());
		}
	}

	private String confirmPackageID(UIActionContext popup, String defaultValue) {
		String helpID = null;
		return popup.getPopupPrompter().promptString(_en, new String[] { "Set package ID" }, defaultValue, true, helpID);
	}

}
