/*
 * Writes cluster performance rows as comma-separated text instead of the inherited table output.
 * It does so by supplying a row builder that puts a comma after each cell and ignores row
 * boundaries and class names.
 */
package com.wellalin.trafficsensors2.io;

import com.wellalin.trafficsensors2.DetectionCluster;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.function.Predicate;

/**
 * Overrides the <code>DetectionClusterPerformancePrinter</code> to create
 * a CSV file output.
 */
public class DetectionClusterPerformanceCSVPrinter extends DetectionClusterPerformancePrinter
{

    public DetectionClusterPerformanceCSVPrinter(File toFile, Predicate<DetectionCluster> filter, boolean metricOrUSC) 
        throws FileNotFoundException
    {
        super(toFile,filter,metricOrUSC);
        // Builds the header row with the CSV builder and prints it to out, so the header line is
        // written as soon as the printer is constructed.
        RowBuilder rb = newRowBuilder();
        appendStartTable(rb,metricOrUSC);
        out.println(rb.toString());
    }

    @Override
    protected RowBuilder newRowBuilder() {
        return new CSVRowBuilder();
    }
    
    /**
     * A <code>RowBuilder</code> designed to output a CSV Table structure.
     */
    static class CSVRowBuilder extends RowBuilder {

        CSVRowBuilder(StringBuilder s) {
            super(s);
        }
        public CSVRowBuilder() {
            this(new StringBuilder());
        }
        private char DELIM = ',';
        
        @Override
        public void appendTD(long value) {
            // Every cell ends with the delimiter, so a row of "a" and "b" reads "a,b," with a
            // trailing comma.
            sb.append(value);
            sb.append(DELIM);
        }
        @Override
        public void appendTD(long value, String className) {
            appendTD(value);
        }
        @Override
        public void appendTD(String value) {
            // A null value leaves an empty cell.
            if(value != null)
                sb.append(value);
            sb.append(DELIM);
        }
        @Override
        public void appendTHs(String... ths) {
            for(String th: ths)
                appendTD(th);
        }

        /**
         * No row markers are needed, because each builder's text is printed as a line with
         * println, as the constructor does.
         */
        @Override
        public void startRow(String className) {
            //unnecessary
        }
        @Override
        public void endRow() {
            //unnecessary
        }
    }
    
}
