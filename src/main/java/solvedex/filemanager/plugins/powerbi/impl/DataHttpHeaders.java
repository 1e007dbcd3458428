/*
 * Builds a one-entry client header map and a semicolon-separated header string, both fixed at
 * construction; toString returns the string.
 */
package solvedex.filemanager.plugins.powerbi.impl;

import java.util.HashMap;
import java.util.Map;

public class DataHttpHeaders {
    private final Map<String, String> header;
    private final String headerValues;

    public DataHttpHeaders() {
        this.header = new HashMap<>();
        buildHeader();
        headerValues = buildHeaderValues();
    }

    private void buildHeader() {
        header.put("x-client-SKU", "java");
    }

    private String buildHeaderValues() {
        StringBuilder sb = new StringBuilder();
        sb.append( "x-client-SKU=java;" );
        sb.append( "x-client-VER=1.0;" );
        // On a JVM whose os.arch is amd64, the full string is
        // x-client-SKU=java;x-client-VER=1.0;x-client-CPU=amd64; with a trailing semicolon.
        sb.append( "x-client-CPU=" + System.getProperty("os.arch") + ";" );
        return sb.toString();
    }

    @Override
    public String toString() {
        return headerValues;
    }
}
