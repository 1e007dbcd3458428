/*
 * Finds, lists and deletes per-file count reports. The project index gives each report type its
 * own directory, and the report for a raw data file is the file of the same name inside that
 * directory. Report and counts-file objects are small holders built anew on each call.
 */
package solvedex.project.impl;

import solvedex.domod.RawCountsFile;
import solvedex.domod.RawCountsReport;
import solvedex.project.PsProjectReports;
import solvedex.traffic.formats.RawTrafficDataFilename;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements PS interface for project reports
 */
public class PsProjectReportsImpl implements PsProjectReports {
    private final PsSingleProjectImpl parent;

    protected PsProjectReportsImpl(PsSingleProjectImpl parent) {
        this.parent = parent;
    }

    @Override
    public List<RawCountsReport> getFileReportIDs(String rawFileName) {
        ArrayList<RawCountsReport> result = new ArrayList<>();

        // Only report types whose directory holds a file of this name are returned; the counts
        // file here keeps its default, unparsed file name.
        for (String reportType : parent.getProjectIndex().getCountReportTypes()) {
            File reportFile = new File(parent.getProjectIndex().getCountReportDir(reportType), rawFileName);
            if (reportFile.exists()) {
                RawCountsFileImpl rawCountsFile = new RawCountsFileImpl();
                RawCountsReportImpl report = new RawCountsReportImpl(rawCountsFile, reportType, reportFile);
                result.add(report);
            }
        }

        return result;
    }

    /**
     * Unlike getFileReportIDs, this builds the report whether or not its file exists, and it
     * parses the raw file name into the counts file, which may throw.
     */
    @Override
    public RawCountsReport getFileReport(String rawFileName, String reportType) throws Exception {
        RawCountsFileImpl rawCountsFile = new RawCountsFileImpl();
        rawCountsFile.fileName.fromString(rawFileName);

        File reportFile = new File(parent.getProjectIndex().getCountReportDir(reportType), rawFileName);
        RawCountsReportImpl result = new RawCountsReportImpl(rawCountsFile, reportType, reportFile);

        return result;
    }

    @Override
    public int removeFileReportIDs(String rawFileName) {
        int result = 0;
        for (String reportType : parent.getProjectIndex().getCountReportTypes()) {
            File reportFile = new File(parent.getProjectIndex().getCountReportDir(reportType), rawFileName);
            // Counts only deletions that succeed; missing files are skipped.
            if (reportFile.exists()) {
                if (reportFile.delete())
                    result++;
            }
        }

        return result;
    }

    @Override
    public int clearAllFileReports() {
        int result = 0;
        for (String reportType : parent.getProjectIndex().getCountReportTypes()) {
            File dir = parent.getProjectIndex().getCountReportDir(reportType);
            // Adds the number of files removed under each type's directory, and that directory is
            // deleted as well.
            result += deleteDirectory(dir);
        }

        return result;
    }

    /**
     * Recursively empties and removes dir, and returns the number of non-directory entries it met;
     * each is counted whether or not its delete succeeded. The final dir.delete succeeds only once
     * the directory is empty.
     */
    private int deleteDirectory(File dir) {
        if (!dir.exists())
            return 0;

        int result = 0;

        for (File f : dir.listFiles()) {
            if (f.isDirectory())
                result += deleteDirectory(f);
            else {
                f.delete();
                result++;
            }
        }

        dir.delete();

        return result;
    }

    /**
     * Report handle that pairs a report type, returned as its key, with its source file and the
     * counts file it belongs to.
     */
    class RawCountsReportImpl implements RawCountsReport {
        private final String reportType;
        private final File source;
        private final RawCountsFileImpl countsFile;

        private RawCountsReportImpl(RawCountsFileImpl rawFile, String reportType, File src) {
            countsFile = rawFile;
            this.reportType = reportType;
            this.source = src;
        }

        @Override
        public File getSource() {
            return source;
        }


        @Override
        public String getKey() {
            return reportType;
        }

        @Override
        public RawCountsFile getFile() {
            return countsFile;
        }
    }

    class RawCountsFileImpl implements RawCountsFile {
        private RawTrafficDataFilename fileName = new RawTrafficDataFilename();

        @Override
        public RawTrafficDataFilename getFilename() {
            return fileName;
        }

        @Override
        public long getSize() {
            return 0;
        }
    }
}
