/*
 * Builds and sends one POST that appends rows to a table of a dataset, using the bearer token and
 * authority set through the fluent base class.
 */
package solvedex.filemanager.plugins.powerbi.impl;

import java.io.IOException;

public class AddRowRequest extends AuthorizedRequest<AddRowRequest> {
    private String dataset;
    private String table;
    private String rows;

    public AddRowRequest dataset(String datasetID) {
        this.dataset = datasetID;
        return this;
    }

    public AddRowRequest table(String tableName) {
        this.table = tableName;
        return this;
    }

    public AddRowRequest rows(String rowsJson) {
        this.rows = rowsJson;
        return this;
    }

    /**
     * dataset, table and authority must be set first, since they form the table URL; rows is sent
     * unchanged as the JSON body, and the raw response is returned.
     */
    public Http.Response send() throws IOException {
        Http http = new Http();
        Http.Response response = http.url(authority.getTableUrl(dataset, table))
                .contentType("application/json")
                .header("Authorization", "Bearer " + authorization)
                .content(rows)
                .post();
        return response;
    }
}
