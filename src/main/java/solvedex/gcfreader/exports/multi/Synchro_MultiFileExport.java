/*
 * Writes all intersection inputs into one Synchro text file through a single
 * SynchroExportFileOperator and PrintWriter. Each input goes to ReceiveFileForSynchro.receive, and
 * the header is printed only with the first input that gets printed. If none is printed, close
 * writes a header with NO DATA FOUND instead. close runs even if receiving throws, so the writer
 * is always closed.
 */
package solvedex.gcfreader.exports.multi;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.gcfreader.extensions.wellalin.ClientIdentifiers;
import solvedex.traffic.formats.Intersection;
import solvedex.traffic.formats.operators.SynchroExportFileOperator;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;

public class Synchro_MultiFileExport extends MultiFileExport {

    public Synchro_MultiFileExport() {
    }

    @Override
    public String getId() {
        return "synchro";
    }

    @Override
    public String getDescription() {
        return "Synchro";
    }

    @Override
    public String getOrigin() {
        return "Synchro";
    }

    @Override
    public String getExt() {
        return WKFileExportFormatEnum.txt.name();
    }

    @Override
    public FileExportMainDataEnum getMainData() {
        return FileExportMainDataEnum.rawcount;
    }

    @Override
    protected File doExport(FileExportContext context, Iterable<MultiFileExportData> data, File toDir, MultiFileExportCallback callback) throws Exception {
        File result = newFile(toDir);

        ReceiveFileForSynchro s = new ReceiveFileForSynchro(result);

        try {
            for (MultiFileExportData mfe : data) {
                s.receive(mfe);
            }
        } finally {
            s.close();
        }

        return s.f;
    }

    static class ReceiveFileForSynchro implements Closeable {

        private final SynchroExportFileOperator export;
        private final PrintWriter pw;
        private int filesExported;
        protected final File f;

        public ReceiveFileForSynchro(File file) throws FileNotFoundException {
            this.f = file;
            this.pw = new PrintWriter(file);
            this.export = new SynchroExportFileOperator();
            this.export.options.printHeader = true;
        }

        /**
         * Skips inputs whose station is not an intersection. Exceptions from one input are caught,
         * so later inputs are still processed; the return value is always true.
         */
        public boolean receive(MultiFileExportData mfe) {
            this.filesExported++;
            try {
                if (Intersection.isIntersection(mfe.data.header.S)) {
                    // The intersection ID comes from the intid label of the data header, then from
                    // the imputed header if there is one, then from the file name's station ID,
                    // each tried only when the previous one gave null. It is reassigned for every
                    // intersection input, so no ID carries over.
                    export.options.intersectionID = mfe.data.header.S.SL.getOtherSystemStationLabel(ClientIdentifiers.ClientIdentifiersEnum.intid.name());
                    if (export.options.intersectionID == null && mfe.imputedHeader != null) {
                        export.options.intersectionID = mfe.imputedHeader.S.SL.getOtherSystemStationLabel(ClientIdentifiers.ClientIdentifiersEnum.intid.name());
                    }
                    if (export.options.intersectionID == null) {
                        export.options.intersectionID = mfe.fileName.getStationID();
                    }

                    // Prints only when doInit accepts this header; printHeader is then cleared, so
                    // later inputs append data without a header.
                    if (this.export.doInit(mfe.data.header)) {
                        this.export.print(this.pw, mfe.data);
                        if (this.export.options.printHeader) {
                            this.export.options.printHeader = false;
                        }
                    }
                }
            } catch (Exception e) {

            }
            return true;
        }

        @Override
        public void close() throws IOException {
            // printHeader still true means no input was printed.
            if (this.export.options.printHeader) {
                this.export.printHeader(this.pw, 60, "NO DATA FOUND");
            }
            this.pw.close();
        }
    }
}
