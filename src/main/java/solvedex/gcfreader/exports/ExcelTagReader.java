/*
 * Scans the cells of an Excel workbook for text wrapped in the listener's open and close tags. The
 * text between them goes to the listener as TagData.extraData. Calls come in row-major order,
 * sheet by sheet for parseAllSheets, with at most one call per cell.
 */
package solvedex.gcfreader.exports;

import solvedex.filemanager.countbooks.export.html.TaggedFile;

import java.io.File;

public class ExcelTagReader {
    
    private TaggedFile.TagListener onTag;
    private ExcelFileWrapper excel;
    
    public ExcelTagReader(File xls, TaggedFile.TagListener listener) throws Exception {
        excel = new ExcelFileWrapper(xls,true);
        onTag =listener;
    }
    
    
    public void parseAllSheets() throws Exception {
        int maxSheets  = excel.getNumberOfSheets();
        for (int i=0;i<maxSheets;i++) {
            parseSheet(excel.getSheet(i));
        }
    }
    public void parseSheet(String name) throws Exception {
        this.parseSheet(excel.getSheet(name));
    }
    
    public void parseSheet(ExcelFileWrapper.ExcelSheetWrapper sheet) throws Exception {
        
        // Only the top-left 1000 by 1000 cells are scanned, so tags outside that window are never
        // reported.
        int MAX_ROW = 1000;
        int MAX_COL = 1000;
        
        for (int row=0;row<MAX_ROW;row++) {
            for (int col=0;col<MAX_COL;col++) {
                String value = sheet.getCellValue(row, col);
                if (value == null) continue;
                // Only the first open tag and the first close tag in a cell are used. With open
                // "[[" and close "]]", the cell "x[[abc]]y" yields "abc".
                int startPos = value.indexOf(onTag.getOpenTag());
                if (startPos < 0) continue;
                
                startPos += onTag.getOpenTag().length();
                int endPos = value.indexOf(onTag.getCloseTag());
                if (endPos < 0) continue;
                
                String tagPayload = value.substring(startPos, endPos);
                
                TaggedFile.TagData tagData = new TaggedFile.TagData();
                tagData.extraData = tagPayload;
                
                onTag.onTag(tagData);
                
            }
            
            
        }
        
        
        
        
    }
    
    
}
