/*
 * Selects a report printer by format. Each constant carries the MIME type of its output and a
 * create method that returns a printer bound to the given PrintWriter. That printer is later
 * called with the report data and a number formatter such as NumericDataFormat. The printer
 * constructors are protected, so creation goes through this enum within the package.
 */
package solvedex.traffic.onlineqc;

import java.io.PrintWriter;
import java.util.function.BiConsumer;
import java.util.function.DoubleFunction;

public enum OnlineQCReportFormat {
    
    text("text/plain") {
        @Override
        public BiConsumer<OnlineQCReportData,DoubleFunction<String>> create(PrintWriter out) {
            return new TextReportPrinter(out);
        }
    },
    json("application/json") {
        @Override
        public BiConsumer<OnlineQCReportData,DoubleFunction<String>> create(PrintWriter out) {
            return new JSONReportPrinter(out);
        }
    },
    html("text/html") {
        @Override
        public BiConsumer<OnlineQCReportData,DoubleFunction<String>> create(PrintWriter out) {
            return new HTMLReportPrinter(out);
        }
    };
            
    private String mimeType;

    OnlineQCReportFormat(String mt) {
        this.mimeType = mt;
    }

    public abstract BiConsumer<OnlineQCReportData,DoubleFunction<String>> create(PrintWriter out);
    
    public String getMimeType() {
        return this.mimeType;
    }
    
}
