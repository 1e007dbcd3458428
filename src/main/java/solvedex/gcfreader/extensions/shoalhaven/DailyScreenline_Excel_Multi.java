/*
 * Exports daily screenline results to an xlsx workbook. It reuses the CSV multi-export and swaps
 * in a formatter that writes each result line as a spreadsheet row. Two user parameters control
 * the rows: "f" picks the enum variation, and "popuponcolumn" sets the column where the shoalhaven
 * variation attaches a comment built by ScreenlineTextReport. init must run before printLine
 * because it creates the workbook and sheet; close writes the workbook to the file passed to init.
 */
package solvedex.gcfreader.extensions.shoalhaven;

import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcfreader.exports.ExcelFileWrapper;
import solvedex.gcfreader.exports.FileExportContextUserParam;
import solvedex.gcfreader.exports.WKExportOriginEnum;
import solvedex.gcfreader.exports.multi.DailyScreenline_CSV_Multi;
import solvedex.gcfreader.exports.multi.dailyscreenline.CSV_ResultLine;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class DailyScreenline_Excel_Multi extends DailyScreenline_CSV_Multi {

  @Override
  public String getId() {
    return "xlsx_dailyscreenline";
  }

  @Override
  public String getOrigin() {
    return WKExportOriginEnum.Shoalhaven.name();
  }

  @Override
  public String getExt() {
    return WKFileExportFormatEnum.xlsx.name();
  }

  @Override
  protected DailyScreenline_CSV_Multi.DailyScreenline_Multi_Formatter createFormatter() {
    return new DailyScreenline_Excel_Multi_Formatter();
  }

  @Override
  public List<FileExportContextUserParam.FileExportParam> getParamsOptions() {
    List<FileExportContextUserParam.FileExportParam> result = super.getParamsOptions();
    // The range is the whole enum, so the offered names are the ones init later parses with
    // valueOf.
    FileExportContextUserParam.FileExportParam f = new FileExportContextUserParam.FileExportParam("f", ExcelFormatVariation.class, "Format variation", ExcelFormatVariation.normal);
    f.setRangeAsEnum(ExcelFormatVariation.values());
    result.add(f);
    // A fresh options instance supplies the default shown to users, so it matches the formatter's
    // own starting value.
    ExcelFormatOptions options = new ExcelFormatOptions();
    FileExportContextUserParam.FileExportParam popuponcolumn = new FileExportContextUserParam.FileExportParam("popuponcolumn", Integer.class, "Popup on column", options.popupOnColumn);
    result.add(popuponcolumn);
    return result;
  }

  static enum ExcelFormatVariation {
    normal {
      @Override
      public void printLine(ExcelFileWrapper.ExcelRowWrapper row, List<Object> values, CSV_ResultLine source, ExcelFormatOptions options) {
        // Writes the values into cells from column 0, in list order.
        row.setValues(0, values);
      }
    },
    shoalhaven {
      @Override
      public void printLine(ExcelFileWrapper.ExcelRowWrapper row, List<Object> values, CSV_ResultLine source, ExcelFormatOptions options) {
        // Writes the plain cells first, then adds the comment; with a null source the row ends up
        // the same as with normal.
        normal.printLine(row, values, source, options);
        if(source==null)return;
        ScreenlineTextReport popupBuilder=new ScreenlineTextReport();
       String[] popupLines=popupBuilder.apply(source);
        // The comment author is userName followed by a colon, the text is the report lines, and
        // the box is sized popupColumns by popupRows.
        row.openComment(options.popupOnColumn)
                .setAuthorAndTextPattern(options.userName + ":", popupLines)
                .setSize(options.popupColumns, options.popupRows)
                .commit();
      }
    };

    public abstract void printLine(ExcelFileWrapper.ExcelRowWrapper row, List<Object> values, CSV_ResultLine source, ExcelFormatOptions options);

  }

  static class ExcelFormatOptions {

    public String sheetName = "RESULT";
    public String userName = "SOLVEDEX";
    public int popupColumns = 8;
    public int popupRows = 18;
    /**
     * Column index where the popup comment is anchored; the popuponcolumn parameter can replace
     * it.
     */
    public int popupOnColumn=72+57;
  }

  static class DailyScreenline_Excel_Multi_Formatter extends DailyScreenline_CSV_Multi.DailyScreenline_Multi_Formatter {

    private File excelFile;
    private ExcelFileWrapper excel;
    private ExcelFileWrapper.ExcelSheetWrapper sheet;
    private ExcelFormatVariation variation = ExcelFormatVariation.normal;
    public final ExcelFormatOptions options = new ExcelFormatOptions();
    /**
     * Index of the next row; rows are written one after another from 0.
     */
    private int rowID = 0;

    public DailyScreenline_Excel_Multi_Formatter() {
    }

    @Override
    public void init(FileExportContextUserParam filterCode, File file) throws Exception {
      this.excelFile = file;
      excel = new ExcelFileWrapper();
      sheet = excel.createSheet(this.options.sheetName);
      // Widens column 1 to 50 characters.
      sheet.setColumnWidthInCharacters(1,50);
      try {
        if (filterCode.hasValue()) {
          // Falls back to the current variation name when "f" is absent; if the lookup gives null,
          // the whole parameter text is tried as a variation name.
          String f = filterCode.getNamedValue("f", this.variation.name());
          if (f != null) {
            // Lower-cased and trimmed so "Shoalhaven " matches shoalhaven. An unknown name throws,
            // the catch swallows it, and normal stays in place.
            this.variation = ExcelFormatVariation.valueOf(f.toLowerCase().trim());
          } else {
            this.variation = ExcelFormatVariation.valueOf(filterCode.toString().toLowerCase());
          }
        }
      } catch (Exception e) {
        //nothing
      }
      // Sits outside the try, so it runs even when the filter has no value; the current column is
      // passed as the fallback.
      this.options.popupOnColumn=filterCode.getNamedValue("popuponcolumn",this.options.popupOnColumn);
    }

    @Override
    public void printLine(List<Object> values,CSV_ResultLine source) {
      ExcelFileWrapper.ExcelRowWrapper row = sheet.createRow(rowID);
      this.variation.printLine(row, values, source, this.options);
      this.rowID++;
    }

    @Override
    protected void append(StringBuilder result, String value) {
      // A null value adds nothing to the builder.
      if (value == null) {
        return;
      }
      result.append(value);
    }

    @Override
    public void close() throws IOException {
      // Saves the workbook before closing the wrapper.
      excel.saveTo(excelFile);
      excel.close();
    }

  }

}
