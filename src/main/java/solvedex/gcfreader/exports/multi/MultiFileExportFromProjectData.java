/*
 * Turns a project's stored count files into the inputs that multi-file exports consume. On the
 * synchronous path, an iterator is handed to PsProjectCountData.iterateRawCountMetaData, which
 * feeds it each file's metadata. The iterator keeps the files that pass the filter, sorts them by
 * header on the first hasNext, and loads each file's full data only when next is called. The async
 * receiver instead gathers the same matches as lazy MultiFileExportAsyncData records. Both also
 * total the sizes of the files they accept.
 */
package solvedex.gcfreader.exports.multi;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.project.PsProjectCountData;
import solvedex.project.PsProjectFileTags;
import solvedex.project.RawTrafficDataHeaderReceiver;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.Timeframe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Predicate;

public class MultiFileExportFromProjectData {

    public static class RawTrafficDataPlusFilenameIterable implements Iterable<MultiFileExport.MultiFileExportData> {

        @Override
        public Iterator<MultiFileExport.MultiFileExportData> iterator() {
            // Always returns the single iterator built in the constructor, so the sequence can be
            // traversed only once; a second loop finds it already past the end.
            return it;
        }

        private final RawTrafficDataPlusFilenameIterator it;

        public RawTrafficDataPlusFilenameIterable(PsProjectCountData psC, PsProjectFileTags psT, boolean loadBodyInMultiFileExportData, BooleanSupplier interruptor, Predicate<RawTrafficDataPlusFilenameAndTags> filter, Comparator<RawTrafficDataHeader> sorter) throws Exception {
            // Metadata is scanned inside this construction, so size and fileLengths are valid as
            // soon as the constructor returns.
            this.it = new RawTrafficDataPlusFilenameIterator(
                    psC,
                    psT.getTimeframeFunction(),
                    loadBodyInMultiFileExportData, 
                    interruptor,
                    filter, 
                    sorter);
        }

        public int size() {
            return it.size();
        }

        public long fileLengths() {
            return it.fileLengths();
        }

    }

    public static class RawTrafficDataPlusFilename_AsyncReceiver implements RawTrafficDataHeaderReceiver {

        private Predicate<RawTrafficDataPlusFilenameAndTags> filter;

        private final ArrayList<MultiFileExport.MultiFileExportAsyncData> fileNamesAndHeaders;

        private final PsProjectCountData psC;

        private final PsProjectFileTags tags;

        private long fileLengths;

        public RawTrafficDataPlusFilename_AsyncReceiver(PsProjectCountData psC, PsProjectFileTags tags, Predicate<RawTrafficDataPlusFilenameAndTags> f) {
            this.fileNamesAndHeaders = new ArrayList<MultiFileExport.MultiFileExportAsyncData>();
            this.filter = f;
            this.psC = psC;
            this.tags = tags;
        }

        public Iterable<MultiFileExport.MultiFileExportAsyncData> iterable() {
            return fileNamesAndHeaders;
        }

        @Override
        public boolean onStart(int numberOfFiles) {
            return true;
        }

        @Override
        public ReceiveResponse receive(RawTrafficDataPlusFilenameAndTags file) {
            // A null filter accepts every file.
            if (filter == null || filter.test(file)) {
                // Only the name, size and project data are kept; the file body is read later
                // through load.
                MultiFileExport.MultiFileExportAsyncData d = new MultiFileExport.MultiFileExportAsyncData(file.fileName, file.fileSize, psC);
                fileNamesAndHeaders.add(d);
                fileLengths += file.fileSize;
            }
            return ReceiveResponse.normal;
        }

        public int size() {
            return fileNamesAndHeaders.size();
        }

        public long fileLengths() {
            return fileLengths;
        }
    }

    static class RawTrafficDataPlusFilenameIterator implements Iterator<MultiFileExport.MultiFileExportData>, RawTrafficDataHeaderReceiver {

        private final ArrayList<HeaderPlusFilename> fileNamesAndHeaders = new ArrayList<>();

        /**
         * -1 means before the first element; hasNext moves it forward.
         */
        private int currentCursor = -1;

        private final PsProjectCountData psC;

        private final BooleanSupplier interruptor;

        private final boolean loadBodyInMultiFileExportData;

        @Override
        public boolean hasNext() {
            // Sorts once, before the first advance. Collections.sort is stable, so files with
            // equal headers keep their arrival order.
            if (currentCursor == -1 && sorter != null) {
                Collections.sort(fileNamesAndHeaders, new HeaderPlusFilenameComparator(sorter));
            }
            // On interruption the cursor is pushed to the end, so this call and every later one
            // return false.
            if (interruptor != null && interruptor.getAsBoolean()) {
                currentCursor = fileNamesAndHeaders.size();
            }
            // hasNext itself advances the cursor, so it must be called exactly once before each
            // next; a second call skips an element. With three files it returns true at cursors 0,
            // 1 and 2, and false at 3.
            currentCursor++;
            return currentCursor < fileNamesAndHeaders.size();
        }

        @Override
        public MultiFileExport.MultiFileExportData next() {

            RawTrafficDataFilename fileName = fileNamesAndHeaders.get(currentCursor).fileName;

            try {
                // Full data is read here, one file per call, with the body only if it was
                // requested.
                RawTrafficDataPlusFilename f = psC.getRawCountData(fileName, loadBodyInMultiFileExportData);
                return new MultiFileExport.MultiFileExportData(f, psTf);
            } catch (Exception e) {
                // Iterator.next cannot throw checked exceptions, so load failures are wrapped.
                throw new RuntimeException(e);
            }
        }
         //RawTrafficDataHeaderReceiver
        //ONLY META DATA

        private final Predicate<RawTrafficDataPlusFilenameAndTags> filter;

        private final Comparator<RawTrafficDataHeader> sorter;

        public RawTrafficDataPlusFilenameIterator(PsProjectCountData psC, Function<RawTrafficDataFilename, List<Timeframe>> psT, boolean loadBody, BooleanSupplier interruptor, Predicate<RawTrafficDataPlusFilenameAndTags> filter, Comparator<RawTrafficDataHeader> sorter) throws Exception {
            this.psC = psC;
            this.psTf = psT;

            loadBodyInMultiFileExportData = loadBody;
            // Must be assigned before the scan below, because receive calls it during that scan;
            // it must not be null, since receive uses it without a check.
            this.filter = filter;
            this.sorter = sorter;
            this.psC.iterateRawCountMetaData(this);//populates the iterator

            // Assigned after the scan, so it affects only iteration, not metadata collection.
            this.interruptor = interruptor;
        }

        @Override
        public boolean onStart(int numberOfFiles) {
            return true;
        }

        @Override//add each fn, header pair to array list, 
        public ReceiveResponse receive(RawTrafficDataPlusFilenameAndTags file) {
            if (filter.test(file)) {
                // The index records the file's position in arrival order.
                HeaderPlusFilename hpfn = new HeaderPlusFilename(fileNamesAndHeaders.size(), file);
                fileNamesAndHeaders.add(hpfn);
                fileLengths += file.fileSize;
            }
            currentCursor = -1;//start again once setup is complete
            return ReceiveResponse.normal;
        }

        private long fileLengths;

        public int size() {
            return fileNamesAndHeaders.size();
        }

        public long fileLengths() {
            return fileLengths;
        }

        private final Function<RawTrafficDataFilename, List<Timeframe>> psTf;
    }

    static class HeaderPlusFilename {

        final long fileSize;

        RawTrafficDataHeader header;

        RawTrafficDataFilename fileName;

        int index;

        public HeaderPlusFilename(int index, RawTrafficDataPlusFilename file) {
            // Takes the header directly from file.data rather than through header().
            this(index, file.fileName, file.data.header, file.fileSize);
        }

        private HeaderPlusFilename(int index, RawTrafficDataFilename fileName, RawTrafficDataHeader header, long fileSize) {
            this.index = index;
            this.header = header;
            this.fileName = fileName;
            this.fileSize = fileSize;
        }

        @Override
        public String toString() {
            return index + " " + fileName.toString() + " [" + fileSize + "]";
        }
    }

    static class HeaderPlusFilenameComparator implements Comparator<HeaderPlusFilename> {

        private final Comparator<RawTrafficDataHeader> delegate;

        public HeaderPlusFilenameComparator(Comparator<RawTrafficDataHeader> sorter) {
            this.delegate = sorter;
        }

        @Override
        public int compare(HeaderPlusFilename o1, HeaderPlusFilename o2) {
            // Orders entries by header alone, using the sorter given to the iterator.
            return delegate.compare(o1.header, o2.header);
        }

    }

}
