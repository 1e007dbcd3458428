package solvedex.filemanager.plugins.tsuplink;

import com.vaultagemedia.apputils.CopyUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class UploadedFileRegistryRecord {

    /**
     * All four files share one directory, and getID and getFileType read their values back from
     * that directory's path.
     */
    final File uploadResult, qcSummary, qcDetails, indexInfo;
    /**
     * Caches the contents of index.properties. While it is empty, getProps tries to read the file
     * again on each call.
     */
    private Properties _props = new Properties();
    private OnTrafficServerFileRecordChanged onChange;

    public void setOnChange(OnTrafficServerFileRecordChanged value) {
        this.onChange = value;
        // Both callbacks fire right away, so a newly attached observer starts from the state on
        // disk.
        informObservers(true, true);
    }

    protected static UploadedFileRegistryRecord fromGCF(
            File rootDir, File source) {
        // The ID is the upper-cased file name, so data.gcf is kept under rootDir/gcf/DATA.GCF.
        return new UploadedFileRegistryRecord(
                source.getName().toUpperCase(), rootDir, RecognizedFileTypeEnum.gcf);
    }

    protected static UploadedFileRegistryRecord fromDir(File dir) {
        // Reverses the layout used by the constructor: two levels up is rootDir, and the parent's
        // name must match a RecognizedFileTypeEnum constant, or valueOf throws
        // IllegalArgumentException.
        File rootDir = dir.getParentFile().getParentFile();
        String ID = dir.getName();
        RecognizedFileTypeEnum ft
                = RecognizedFileTypeEnum.valueOf(dir.getParentFile().getName());
        return new UploadedFileRegistryRecord(ID, rootDir, ft);
    }

    protected UploadedFileRegistryRecord(long ID, File rootDir, RecognizedFileTypeEnum ft) {
        this(Long.toString(ID), rootDir, ft);
    }

    public static List< UploadedFileRegistryRecord> load(File rootDir, RecognizedFileTypeEnum ft) {
        ArrayList< UploadedFileRegistryRecord> result = new ArrayList<>();

        File ftDir = new File(rootDir, ft.name());
        // A missing type directory means nothing has been registered yet, and the result is an
        // empty list.
        if (!ftDir.exists() || !ftDir.isDirectory()) {
            return result;
        }
        for (File regFileDir : ftDir.listFiles()) {
            if (!regFileDir.isDirectory()) {
                continue;
            }
            File indexInfoFile = new File(regFileDir, "index.properties");
            // Subdirectories without index.properties are skipped.
            if (indexInfoFile.exists()) {
                UploadedFileRegistryRecord rec = fromDir(regFileDir);
                result.add(rec);
            }
        }

        return result;
    }

    private UploadedFileRegistryRecord(String ID, File rootDir, RecognizedFileTypeEnum ft) {
        File dir = new File(new File(rootDir, ft.name()), ID);
        this.uploadResult = new File(dir, "upload.txt");
        this.qcSummary = new File(dir, "qcsummary.txt");
        this.qcDetails = new File(dir, "qcdetails.txt");
        this.indexInfo = new File(dir, "index.properties");
        // If index.properties does not exist yet, the cache stays empty. After store writes the
        // file, the next getProps call reads it.
        getProps();
    }

    public RecognizedFileTypeEnum getFileType() {
        return RecognizedFileTypeEnum.valueOf(this.indexInfo.getParentFile().getParentFile().getName());
    }

    public String getID() {
        return this.indexInfo.getParentFile().getName();
    }

    private Properties getProps() {
        // Once loaded, the properties are never read again. A read error leaves them empty, so a
        // later call tries again.
        if (this._props.size() > 0) {
            return this._props;
        }
        if (this.indexInfo.exists()) {
            try {
                this._props = CopyUtils.loadProperties(this.indexInfo);
            } catch (Exception ex) {
                this._props = new Properties();
            }
        }
        return this._props;
    }

    public File getSourceFile() {
        String path = getProps().getProperty("path");
        if (path == null) {
            return null;
        }
        // "path" holds the parent directory only, and the file name comes from the "filename"
        // property.
        return new File(path, getName());
    }

    public long getSourceFileLength() {
        String result = getProps().getProperty("length");
        if (result == null) {
            return 0;
        }
        // A missing length gives 0. A value that is not a number throws NumberFormatException.
        return Long.parseLong(result);
    }

    public String getStationID() {
        return getProps().getProperty("stationid");
    }

    public String getName() {
        return getProps().getProperty("filename");
    }

    public String getFileExt() {
        return getFileExt(getName());
    }

    public static String getFileExt(String name) {
        if (name == null) {
            return null;
        }
        // Uses the last dot: scan.v2.raw gives RAW, README gives null, and .hidden gives HIDDEN.
        int pos = name.lastIndexOf('.');
        if (pos > -1) {
            return name.substring(pos + 1).toUpperCase();
        }
        return null;
    }

    public void store(String stationID, File sourceFile) throws Exception {
        Properties props = new Properties();
        props.setProperty("length", Long.toString(sourceFile.length()));
        props.setProperty("path", sourceFile.getParentFile().getAbsolutePath());
        props.setProperty("filename", sourceFile.getName());
        props.setProperty("lastmodified", Long.toString(sourceFile.lastModified()));
        // A null station is stored as an empty string, because Properties does not accept null
        // values.
        props.setProperty("stationid", ((stationID != null) ? stationID : ""));
        this.indexInfo.getParentFile().mkdirs();
        // Only the file is written. The cache in _props is not updated, so a record whose cache is
        // already filled keeps its old values.
        CopyUtils.storeProperties(props, this.indexInfo, null);
    }

    public void delete() {
        this.indexInfo.delete();
        this.uploadResult.delete();
        this.qcSummary.delete();
        this.qcDetails.delete();
        // The directory delete only succeeds once the files inside are gone, which is why it comes
        // last.
        this.indexInfo.getParentFile().delete(); //delete dir
        informObservers(true, true);
    }

    public void setUploadResult(boolean success, String text) throws Exception {
        if (success) {
            // An empty result file is the success marker that getUploadStatusEnum and
            // getUploadResult test for.
            CopyUtils.copyStringToFile("", this.uploadResult);
            informObservers(false, true);
            return;
        }
        // Failure text is never left empty. An empty error file would read as a successful upload.
        if ((text == null) || (text.length() == 0)) {
            text = "Error";
        }
        CopyUtils.copyStringToFile(text, this.uploadResult);
        informObservers(false, true);
    }

    public void clearUploadStatus() {
        this.uploadResult.delete();
        informObservers(false, true);
    }

    public String getUploadResult() {
        // A non-empty file returns its error text. An empty file reports success with the file's
        // modification time. A missing file gives null.
        String result = load(this.uploadResult);
        if (result != null) {
            return result;
        }
        if (this.uploadResult.exists() && (this.uploadResult.length() == 0)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            return "Successfully uploaded at " + sdf.format(this.uploadResult.lastModified());
        }
        return null;
    }

    public FileUploadStatusEnum getUploadStatusEnum() {
        if (!this.uploadResult.exists()) {
            return FileUploadStatusEnum.WAITING;
        }
        // an empty result file marks a successful upload, otherwise it holds the error text
        if (this.uploadResult.length() == 0) {
            return FileUploadStatusEnum.UPLOADED;
        } else {
            return FileUploadStatusEnum.FAILED;
        }
    }

    public void setQCStatus(String qcSummaryStr, String qcDetailsStr) throws Exception {
        CopyUtils.copyStringToFile(qcSummaryStr, this.qcSummary);
        CopyUtils.copyStringToFile(qcDetailsStr, this.qcDetails);
        informObservers(true, false);
    }

    public void clearQCStatus() {
        this.qcSummary.delete();
        this.qcDetails.delete();
        informObservers(true, false);
    }

    public QCStatusEnum getQCStatusEnum() {
        // Missing summary gives WAITING, an empty one gives INPROGRESS, and any content gives
        // PASSED.
        if (!this.qcSummary.exists()) {
            return QCStatusEnum.WAITING;
        }
        if (this.qcSummary.length() == 0) {
            return QCStatusEnum.INPROGRESS;
        }
        return QCStatusEnum.PASSED;
    }

    public String getQCSummary() {
        return load(this.qcSummary);
    }

    public String getQCDetails() {
        return load(this.qcDetails);
    }

    private String load(File file) {
        // Empty and missing files both return null, as does a read error.
        if ((!file.exists()) || (file.length() == 0)) {
            return null;
        }
        try {
            return CopyUtils.copyToStringWin(file);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * The flags choose which callback fires, so upload changes do not trigger a QC refresh.
     */
    private void informObservers(boolean qc, boolean upload) {
        if (this.onChange == null) {
            return;
        }
        if (qc) {
            this.onChange.changedQC(this);
        }
        if (upload) {
            this.onChange.changedUpload(this);
        }
    }

    @Override
    public String toString() {
        return getName() + " " + getStationID();
    }

    public interface OnTrafficServerFileRecordChanged {

        void changedQC(UploadedFileRegistryRecord rec);

        void changedUpload(UploadedFileRegistryRecord rec);
    }
}
