/*
 * Turns HTML pages into PDF by building command lines for a wkhtmltopdf wrapper and running them
 * through the file manager's exec. One wrapper instance, taken from the file system at
 * construction, is reused: each executeFile or executeDir call sets its input and output, then its
 * orientation and window-status options, and only then reads the command, so that order must be
 * kept. ToPDF adapts this to a BiFunction that picks the output file name itself and dispatches on
 * whether the input is a file or a directory.
 */
package solvedex.filemanager;

import solvedex.gcfreader.pdf.wkhtmltopdf;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.function.BiFunction;

public class HTML2PDF {

    private final String useWindowStatus;
    private final wkhtmltopdf executable;
    private final GCFileManagerFileSystem fs;

    public HTML2PDF(GCFileManagerFileSystem fs,
                    String useWindowStatus)
            throws Exception {
        this.fs = fs;
        this.useWindowStatus = useWindowStatus;
        // Construction fails with FileNotFoundException if the converter executable is missing, so
        // a successfully built instance always starts with an existing executable.
        this.executable = fs.getHtml2Pdf();
        if (!executable.exists()) {
            throw new FileNotFoundException(executable.getExe());
        }
    }

    /**
     * Value passed as the window-status option so the converter waits for the page to report this
     * status before printing.
     */
    public static final String WINDOW_STATUS_FLAG = "ready_to_print";

    /**
     * Builds a one-line command for a Windows batch file; the executable is referenced as a batch
     * variable, e.g. EXE_PATH_VARIABLE "WK" gives "%WK%", resolved when the batch runs. Returns
     * null for an empty page list.
     */
    public static String toWindowsBatFileCommand(
            File[] pages,
            String EXE_PATH_VARIABLE,
            String WINDOW_STATUS_FLAG,
            File outputPDF) {
        if (pages.length == 0) {
            return null;
        }
        StringBuilder exePath = new StringBuilder();
        exePath.append('%');
        exePath.append(EXE_PATH_VARIABLE);
        exePath.append('%');

        wkhtmltopdf w = wkhtmltopdf.create(
                exePath.toString(),
                pages,
                true, // portrait
                outputPDF
        );
        // Options are set on the fresh wrapper after create, overriding what create set, before
        // the short command is read.
        w.options.orientation = false;
        w.options.window_status = WINDOW_STATUS_FLAG;
        // A zero JavaScript delay leaves the window-status flag as the only wait condition.
        w.options.javascript_delay = 0;
        return w.getShortCommand();
    }

    /**
     *
     * @param portraitOrLandscape true = portrait; false = landscape
     * @param dirContainingAllHTML
     * @param result
     * @return
     * @throws Exception
     */
    public boolean executeDir(
            File dirContainingAllHTML,
            boolean portraitOrLandscape,
            File result)
            throws Exception {
        // Any earlier output is deleted first so a PDF from a previous run cannot be mistaken for
        // this run's result.
        result.delete();
        if (!dirContainingAllHTML.exists()) {
            throw new FileNotFoundException(dirContainingAllHTML.getAbsolutePath());
        }

        // Input and output are set before the options and before the command is read, because the
        // shared wrapper still holds the previous call's settings until they are overwritten.
        executable.setDirectory(
                dirContainingAllHTML,
                result);

        executable.options.orientation = portraitOrLandscape;
        executable.options.window_status = this.useWindowStatus;
        String[] cmd = executable.getShortCommandAsArray();

        // Runs with the HTML directory as working directory, so relative links among the pages
        // resolve against it.
        boolean didExec = fs.exec(
                cmd,
                dirContainingAllHTML);
        return didExec;
    }

    /**
     *
     * @param inputHTML
     * @param portraitOrLandscape true = portrait; false = landscape
     * @param result
     * @return
     * @throws Exception
     */
    public boolean executeFile(
            File inputHTML,
            boolean portraitOrLandscape,
            File result)
            throws Exception {
        result.delete();
        if (!inputHTML.exists()) {
            throw new FileNotFoundException(inputHTML.getAbsolutePath());
        }

        executable.setFile(
                inputHTML,
                result);

        executable.options.orientation = portraitOrLandscape;
        executable.options.window_status = this.useWindowStatus;
        String[] cmd = executable.getShortCommandAsArray();

        // Here the working directory is the output's parent folder rather than the input's folder.
        boolean didExec = fs.exec(
                cmd,
                result.getParentFile());

        return didExec;
    }

    public BiFunction<File, Boolean, File> asOperator() {
        return new ToPDF(this);
    }

    /**
     * Lets HTML2PDF be passed wherever a (source, portrait flag) to PDF-file function is expected.
     */
    static class ToPDF implements BiFunction<File, Boolean, File> {

        public ToPDF(HTML2PDF wkHPDF) {
            parent = wkHPDF;
        }

        final HTML2PDF parent;

        /**
         *
         * @param html
         * @param portraitOrLandscape
         * @return the PDF
         */
        @Override
        public File apply(File html, Boolean portraitOrLandscape) {
            File result = null;
            // The PDF goes next to the input: "report.html" becomes "report.pdf", "a.b.html" keeps
            // "a.b." and becomes "a.b.pdf", and a name without a dot such as "pages" becomes
            // "pages.pdf".
            int pos = html.getName().lastIndexOf('.');
            if (pos > -1) {
                result = new File(
                        html.getParentFile(),
                        html.getName().substring(0, pos + 1) + "pdf"
                );
            } else {
                result = new File(
                        html.getParentFile(),
                        html.getName() + ".pdf"
                );
            }

            try {
                // A directory input is converted as a whole through executeDir; anything else goes
                // through executeFile.
                if (html.isDirectory()) {
                    parent.executeDir(
                            html,
                            portraitOrLandscape,
                            result);
                } else {
                    parent.executeFile(
                            html,
                            portraitOrLandscape,
                            result);
                }
                return result;
            } catch (Exception e) {
                // Checked exceptions from the converter are wrapped because BiFunction.apply
                // cannot throw them.
                throw new RuntimeException(e);
            }
        }

    }

}
