/*
 * Rebuilds a TOCDocument from the version 1 JSON shape that V_1_Encoder writes. decode sets the
 * document fields, then creates variables and station selectors, then walks the sections, each
 * section's pages and each page's elements. Each new object is filled from its JSON through the
 * parse methods. Multi-line text such as CSS, HTML templates and chart layout passes through the
 * shared HTML2JSON decoder, which turns -ENTER- markers back into line breaks. Unknown section or
 * element types are skipped rather than rejected.
 */
package solvedex.filemanager.countbooks.io;

import com.vaultagemedia.io.json.JSONArrayFacade;
import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.filemanager.countbooks.PageFormatOptions;
import solvedex.filemanager.countbooks.TOCDocument;
import solvedex.filemanager.countbooks.TOCDocumentDecoder;
import solvedex.filemanager.countbooks.TOCElement;
import solvedex.filemanager.countbooks.TOCElementEnum;
import solvedex.filemanager.countbooks.TOCElementImage;
import solvedex.filemanager.countbooks.TOCElementLayout;
import solvedex.filemanager.countbooks.TOCElementPage;
import solvedex.filemanager.countbooks.TOCListingTemplateElement;
import solvedex.filemanager.countbooks.TOCPage;
import solvedex.filemanager.countbooks.TOCSection;
import solvedex.filemanager.countbooks.TOCSummarySection;
import solvedex.filemanager.scripts.GCFMExecutable;
import solvedex.formats.reports.compiler.GCFPubTagAttributeSet;
import solvedex.gcfselectors.GCFileSelector;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class V_1_Decoder implements TOCDocumentDecoder {

    @Override
    public TOCDocument decode(JSONObjectFacade obj) throws Exception {
        TOCDocument result = new TOCDocument(obj.getString("id"));
        result.setTitle(obj.getString("title"));
        // Encoded text is decoded here so its line breaks come back; a null csstext stays null.
        result.setCSSText(html2JSON.decode(obj.getString("csstext")));
        result.setOnElementError(obj.getString("onelementerror"));

        JSONArrayFacade variables = obj.getArray("variables");
        // Each variable is created by id before its value is read; parseVariable skips an entry
        // when newVariable yields null.
        if (variables != null) {
            for (int s = 0; s < variables.size(); s++) {
                JSONObjectFacade varObj = variables.getObject(s);
                String varID = varObj.getString("id");
                parseVariable(varObj, result.newVariable(varID));
            }
        }

        JSONArrayFacade selectors = obj.getArray("selectors");
        if (selectors != null) {
            for (int s = 0; s < selectors.size(); s++) {
                JSONObjectFacade selObj = selectors.getObject(s);
                String selectorID = selObj.getString("id");
                // The selector's rules are filled in place on the object the document has just
                // created for this id.
                parseSelector(selObj, result.newStationSelector(selectorID).rules);
            }
        }

        JSONArrayFacade sections = obj.getArray("sections");
        // Without a sections array, the document keeps only its variables and selectors.
        if (sections == null) {
            return result;
        }

        for (int s = 0; s < sections.size(); s++) {
            JSONObjectFacade secObj = sections.getObject(s);
            // Type matching ignores case. The empty default means a missing type matches neither
            // branch, so that section and its pages are skipped.
            String typeID = secObj.getString("type", "");
            TOCSection section = null;
            if (typeID.equalsIgnoreCase("EachStationSection")) {
                // An each-station section refers to a station selector by its id.
                section = result.addEachStationSection(secObj.getString("selectorid"));
            } else if (typeID.equalsIgnoreCase("SummarySection")) {
                section = result.addSummarySection();
            }
            if (section != null) {
                parseSection(secObj, section);
            }
        }

        return result;
    }

    private void parseVariable(JSONObjectFacade obj, GCFMExecutable.GCFMScriptedVariable result) {
        if (result == null) {
            return;
        }
        result.value = obj.getString("value");
    }

    private void parseSelector(JSONObjectFacade obj, GCFileSelector result) throws Exception {
        if (result == null) {
            return;
        }
        result.setTitle(obj.getString("title"));

        // When both are present, the operands array is used and the rules object is ignored; with
        // neither, only the title is set.
        JSONObjectFacade rulesObj = obj.getObject("rules");
        JSONArrayFacade operandsArr = obj.getArray("operands");

        if (operandsArr != null) {
            FileSelectorIO.decodeRules(operandsArr, result);
        } else if (rulesObj != null) {
            FileSelectorIO.decodeRules_OLD(rulesObj, result);
        }
    }

    private void parseSection(JSONObjectFacade secObj, TOCSection result) {
        result.setTitle(secObj.getString("title"));
        result.setCSSText(html2JSON.decode(secObj.getString("csstext")));
        // The format object must be present, since parsePageFormatOptions reads from it without a
        // null check.
        parsePageFormatOptions(secObj.getObject("format"), result.pageFormatOptions);

        JSONArrayFacade pages = secObj.getArray("pages");
        if (pages != null) {
            for (int p = 0; p < pages.size(); p++) {
                JSONObjectFacade pageObj = pages.getObject(p);
                parsePage(pageObj, result);
            }
        }
    }

    /**
     * Only the six header and footer strings are read. The left and top body margins that
     * V_1_Encoder also writes are not applied, so the section's body margins stay as they were.
     */
    private void parsePageFormatOptions(JSONObjectFacade format, PageFormatOptions result) {
        result.header.left = format.getString("header_left");
        result.header.center = format.getString("header_center");
        result.header.right = format.getString("header_right");
        result.footer.left = format.getString("footer_left");
        result.footer.center = format.getString("footer_center");
        result.footer.right = format.getString("footer_right");
    }

    private V_1_Encoder.HTML2JSON html2JSON = new V_1_Encoder.HTML2JSON();

    private void parsePage(JSONObjectFacade pageObj, TOCSection section) {
        JSONArrayFacade elements = pageObj.getArray("elements");
        TOCPage result = null;

        // A page with an elements array, even an empty one, becomes an element page, and its
        // elements are added in order. Without that array, only a summary section gets a plain TOC
        // page; in any other section, such a page is dropped.
        if (elements != null) {
            TOCElementPage ep = section.addElementPage();
            result = ep;

            for (int i = 0; i < elements.size(); i++) {
                parseElement(elements.getObject(i), ep);
            }
        } else if (section instanceof TOCSummarySection ss) {
            result = ss.addTOCPage();
        }

        // Title and HTML template are applied the same way to either kind of page.
        if (result != null) {
            result.setTitle(pageObj.getString("title"));
            String htmlTemplate = html2JSON.decode(pageObj.getString("htmlTemplate"));
            result.setHTMLTemplate(htmlTemplate);
        }
    }

    private void parseElement(JSONObjectFacade elementObj, TOCElementPage page) {
        TOCElementEnum elementType = null;

        // A missing or unknown type makes valueOf throw. The element is then skipped silently, and
        // the rest of the page still loads.
        try {
            elementType = TOCElementEnum.valueOf(elementObj.getString("type"));
        } catch (Exception ex) {
            return;
        }

        TOCElement result = page.addElement(elementType);

        result.setTitle(elementObj.getString("title"));
        result.fragmentID = elementObj.getString("id");
        result.setFileSelector(elementObj.getString("selectorid"));
        // A missing layout, computation or display object leaves that part at its defaults.
        parseElementLayout(elementObj.getObject("layout"), result.layout);
        parseProperties(elementObj.getObject("computation"), result.reportComputationProperties);
        parseProperties(elementObj.getObject("display"), result.reportDisplayProperties);

        if (result instanceof TOCListingTemplateElement lte) {
            String htmlTemplate = elementObj.getString("htmlTemplate");
            JSONArrayFacade htmlTemplateArray = elementObj.getArray("html");
            JSONObjectFacade tabularData = elementObj.getObject("tabular");
            // The three template forms are checked in priority order. The html array holds the
            // before, template and after strings at indexes 0, 1 and 2. A single htmlTemplate
            // string fills only the middle part. Failing both, tabular data supplies the column
            // titles and field values.
            if (htmlTemplateArray != null) {
                lte.setHTMLTemplate(
                        html2JSON.decode(htmlTemplateArray.getString(0)),
                        html2JSON.decode(htmlTemplateArray.getString(1)),
                        html2JSON.decode(htmlTemplateArray.getString(2)));
            } else if (htmlTemplate != null) {
                lte.setHTMLTemplate(null, html2JSON.decode(htmlTemplate), null);
            } else if (tabularData != null) {
                java.util.ArrayList<String> cols = new ArrayList<>();
                java.util.ArrayList<String> fields = new ArrayList<>();
                decodeTabularData(tabularData, cols, fields);
                lte.setTabularData(cols, fields, null);
            }
        }

        if (result instanceof TOCElementImage ei) {
            // NO Implementation yet
        }

        // Only station fragment charts carry chart layout data.
        if (result.isStationFragmentChart()) {
            String chartLayoutData = elementObj.getString("chartlayoutdata");
            result.setChartLayout(html2JSON.decode(chartLayoutData));
        }
    }

    /**
     * Reverses V_1_Encoder.encodeTabularData. Only the first data record is used, and each
     * column's field key is looked up in that record. For columns [{title:Station, field:f0},
     * {title:Count, field:f1}] and data [{id:1, f0:x, f1:y}], result_cols becomes [Station, Count]
     * and result_fields becomes [x, y]. Both arrays must be present, and data must hold at least
     * one record.
     */
    private void decodeTabularData(JSONObjectFacade tabularData, List<String> result_cols, List<String> result_fields) {
        JSONArrayFacade columns = tabularData.getArray("columns");
        JSONArrayFacade dataArr = tabularData.getArray("data");
        JSONObjectFacade data = dataArr.getObject(0);

        for (int i = 0; i < columns.size(); i++) {
            JSONObjectFacade c = columns.getObject(i);
            String fieldCol = c.getString("field");
            result_cols.add(c.getString("title"));
            String hozAlign = c.getString("hozAlign");
            String field = data.getString(fieldCol);
            result_fields.add(field);
        }
    }

    private void parseElementLayout(JSONObjectFacade layoutObj, TOCElementLayout result) {
        if (layoutObj == null) {
            return;
        }

        // Each missing key falls back to the layout's current value, so a partial object changes
        // only the keys it names. The pair setters take top then left, and row then column.
        result.setPos(layoutObj.getInt("top", result.getTop()),
                layoutObj.getInt("left", result.getLeft())
        );

        result.widthPx = layoutObj.getInt("width", result.widthPx);
        result.heightPx = layoutObj.getInt("height", result.heightPx);
        result.setRC(layoutObj.getInt("row", result.getRow()),
                layoutObj.getInt("col", result.getCol())
        );
    }

    /**
     * Copies every key whose value reads as a non-null string into the display attribute set. Keys
     * with null values are skipped, and existing entries that the object does not name are kept.
     */
    private void parseProperties(JSONObjectFacade obj, GCFPubTagAttributeSet result) {
        if (obj == null) {
            return;
        }
        for (String key : obj.keySet()) {
            String value = obj.getString(key);
            if (value != null) {
                result.setProperty(key, value);
            }
        }
    }

    /**
     * Applies the same copy rule to the computation Properties.
     */
    private void parseProperties(JSONObjectFacade obj, Properties result) {
        if (obj == null) {
            return;
        }
        for (String key : obj.keySet()) {
            String value = obj.getString(key);
            if (value != null) {
                result.setProperty(key, value);
            }
        }
    }

}
