/*
 * Writes surveys to a single-sheet Excel workbook: a header row at row 0 and one row per survey
 * below it, in the same thirteen-column order as the CSV export. The workbook is built fully in
 * memory before saveTo is called, so the file is written only after every row is filled.
 */
package solvedex.filemanager.plugins.tsuplink;

import solvedex.gcfreader.exports.ExcelFileWrapper;

import java.io.File;

/**
 *
 * Writes a list of Surveys to Excel
 */
public class ExportTSSurveysExcel implements ExportTSSurveys {
    public void export(Iterable<TrafficServerSurveyRecord> items, File excelFile) throws Exception {
        
        ExcelFileWrapper wb = toWorkbook(items);
        wb.saveTo(excelFile);
    }

    private ExcelFileWrapper toWorkbook(Iterable<TrafficServerSurveyRecord> items) {
        ExcelFileWrapper excel = new ExcelFileWrapper();
        ExcelFileWrapper.ExcelSheetWrapper s = excel.createSheet("Sheet 1");
        
        String[] header = {"surveyid", "stationid", "lat", "lng", "region", "route", "exitno", "road", "lrsid", "city", "description", "directionality", "invoiceid"};
        // Row counter starting at 0: the header takes row 0 and the first survey goes in row 1.
        int row = 0;
        s.createRow(row++).setValues(0, header);
        //write the rows of surveys
        for(TrafficServerSurveyRecord survey : items)
            this.toExcelRow(survey, s.createRow(row++));
        
        return excel;
    }

    private void toExcelRow(TrafficServerSurveyRecord survey, ExcelFileWrapper.ExcelRowWrapper bodyRow) {
        int cell = 0;
        // Cells are filled left to right by post-incrementing cell, so the order of these calls
        // must match the header array.
        bodyRow.setValue(cell++, Long.valueOf(survey.getSurveyID()));
        bodyRow.setValue(cell++, survey.getStationID());
        bodyRow.setValue(cell++, Double.valueOf(survey.getCoordinate().getLatitude()));
        bodyRow.setValue(cell++, Double.valueOf(survey.getCoordinate().getLongitude()));
        bodyRow.setValue(cell++, survey.getRegion());
        bodyRow.setValue(cell++, survey.getRoute());
        bodyRow.setValue(cell++, survey.getExitNo());
        bodyRow.setValue(cell++, survey.getRoad());
        bodyRow.setValue(cell++, survey.getLRSID());
        bodyRow.setValue(cell++, survey.getCity());
        bodyRow.setValue(cell++, survey.getDescription());
        bodyRow.setValue(cell++, survey.getDirectionality());
        String invoiceid = survey.getInvoiceID();
        if(invoiceid == null)
            invoiceid = survey.getInvoiceID();
        // The invoice ID is set through the underlying row object instead of setValue. cell is 12
        // at this point, matching the last header column, invoiceid.
        bodyRow.row.createCell(cell++).setCellValue(invoiceid);
    }

}
