package solvedex.filemanager.plugins.tsuplink;

/**
 *
 * Represents the current status of an FileUpload.
 */
public enum FileUploadStatusEnum {
    /**
     * Possible states of a single file upload.
     */
    WAITING, INPROGRESS, UPLOADED, FAILED
}
