/*
 * Turns a TOCDocument into nested maps and lists ready for JSON output, in the version 1 shape
 * that V_1_Decoder reads. encode writes the document fields, then its variables, selectors and
 * sections. Each section carries its page format and pages, and each element page carries its
 * elements with their layout, properties and template data. Selector rules go through
 * FileSelectorIO.encodeRules. Multi-line text passes through HTML2JSON, so line breaks are stored
 * as -ENTER- markers.
 */
package solvedex.filemanager.countbooks.io;

import solvedex.filemanager.countbooks.PageFormatOptions;
import solvedex.filemanager.countbooks.TOCDocument;
import solvedex.filemanager.countbooks.TOCDocumentEncoder;
import solvedex.filemanager.countbooks.TOCElement;
import solvedex.filemanager.countbooks.TOCElementImage;
import solvedex.filemanager.countbooks.TOCElementLayout;
import solvedex.filemanager.countbooks.TOCElementPage;
import solvedex.filemanager.countbooks.TOCListingTemplateElement;
import solvedex.filemanager.countbooks.TOCPage;
import solvedex.filemanager.countbooks.TOCSection;
import solvedex.filemanager.countbooks.TOCStationSelector;
import solvedex.filemanager.scripts.GCFMExecutable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class V_1_Encoder implements TOCDocumentEncoder {

    @Override
    public java.util.Map<String, Object> encode(TOCDocument toc) {
        java.util.HashMap<String, Object> result = new java.util.HashMap<>();
        
        // FV marks the format version; V_1_Decoder does not read it back.
        result.put("FV", 1.0);
        result.put("id", toc.getID());
        result.put("title", toc.getTitle());
        result.put("csstext", html2JSON.encode(toc.getCSSText()));
        // Stored by enum constant name, so getOnElementError must not return null here.
        result.put("onelementerror", toc.getOnElementError().name());
        
        java.util.ArrayList<java.util.Map<String, Object>> variablesJson = new java.util.ArrayList<>();
        for (solvedex.filemanager.scripts.GCFMExecutable.GCFMScriptedVariable variable : toc.getVariables()) {
            variablesJson.add(toJSONVariable(variable));
        }
        result.put("variables", variablesJson);
        
        java.util.ArrayList<java.util.Map<String, Object>> selectorsJson = new java.util.ArrayList<>();
        for (TOCStationSelector selector : toc.getSelectors()) {
            selectorsJson.add(toJSONSelector(selector));
        }
        result.put("selectors", selectorsJson);

        java.util.ArrayList<java.util.Map<String, Object>> sectionsJson = new java.util.ArrayList<>();
        // Sections are written in the document's iteration order, and the decoder replays that
        // order when it rebuilds them.
        for (TOCSection section : toc) {
            sectionsJson.add(toJSONSection(section));
        }
        result.put("sections", sectionsJson);

        return result;
    }

    /**
     * Writes the body margin's left and top values alongside the six header and footer strings;
     * the decoder reads back only the header and footer strings.
     */
    private java.util.Map<String, Object> toJSONPageFormat(PageFormatOptions header) {
        java.util.Map<String, Object> result = new java.util.HashMap<>();
        result.put("left", header.bodyMargin.getLeft());
        result.put("top", header.bodyMargin.getTop());
        result.put("header_left", header.header.left);
        result.put("header_center", header.header.center);
        result.put("header_right", header.header.right);
        result.put("footer_left", header.footer.left);
        result.put("footer_center", header.footer.center);
        result.put("footer_right", header.footer.right);
        return result;
    }

    private java.util.Map<String, Object> toJSONVariable(GCFMExecutable.GCFMScriptedVariable variable) {
        java.util.HashMap<String, Object> result = new java.util.HashMap<>();
        result.put("id", variable.name);
        result.put("value", variable.value);
        return result;
    }

    private java.util.Map<String, Object> toJSONSelector(TOCStationSelector selector) {
        java.util.HashMap<String, Object> result = new java.util.HashMap<>();
        result.put("id", selector.getID());
        result.put("title", selector.getTitle());
        List<Map<String, Object>> operands = FileSelectorIO.encodeRules(selector.rules);
        result.put("operands", operands);
        return result;
    }

    private java.util.Map<String, Object> toJSONSection(TOCSection section) {
        java.util.HashMap<String, Object> result = new java.util.HashMap<>();
        result.put("title", section.getTitle());
        result.put("type", section.getTypeID());
        // selectorid is written for every section type, but the decoder uses it only for
        // EachStationSection.
        result.put("selectorid", section.getSelectorID());
        result.put("csstext", html2JSON.encode(section.getCSSText()));
        result.put("format", toJSONPageFormat(section.pageFormatOptions));

        java.util.ArrayList<java.util.Map<String, Object>> pagesJson = new java.util.ArrayList<>();
        for (TOCPage p : section) {
            pagesJson.add(toJSON(p));
        }
        result.put("pages", pagesJson);

        return result;
    }

    private final HTML2JSON html2JSON = new HTML2JSON();

    private java.util.Map<String, Object> toJSON(TOCPage page) {
        java.util.HashMap<String, Object> result = new java.util.HashMap<>();
        result.put("title", page.getTitle());
        // Every page writes its title and template. Only element pages add an elements list, and
        // that list is what makes the decoder recreate them as element pages rather than plain TOC
        // pages.
        String htmlTemplate = html2JSON.encode(page.getHTMLTemplate());
        result.put("htmlTemplate", htmlTemplate);

        if (page instanceof TOCElementPage ep) {
            java.util.ArrayList<java.util.Map<String, Object>> elementsJson = new java.util.ArrayList<>();
            for (TOCElement element : ep) {
                elementsJson.add(toJSON(element));
            }
            result.put("elements", elementsJson);
        }

        return result;
    }

    private java.util.Map<String, Object> toJSON(TOCElement element) {
        java.util.HashMap<String, Object> result = new java.util.HashMap<>();

        result.put("title", element.getTitle());
        result.put("type", element.elementType.name());
        result.put("id", element.fragmentID);
        result.put("selectorid", element.selectorID());
        result.put("layout", toJSONLayout(element.layout));
        result.put("computation", toJSONProperties(element.reportComputationProperties));
        // Display properties are written through toMap, while computation properties go through
        // toJSONProperties.
        result.put("display", element.reportDisplayProperties.toMap());

        if (element instanceof TOCListingTemplateElement lte) {
            // HTML takes priority over tabular data. The three-string array keeps before, template
            // and after at indexes 0 to 2, the layout parseElement expects.
            if (lte.hasHTML()) {
                String[] html = {html2JSON.encode(lte.getHTMLBefore()), html2JSON.encode(lte.getHTMLTemplate()), html2JSON.encode(lte.getHTMLAfter())};
                result.put("html", html);
            } else if (lte.hasTabularData()) {
                Map<String, List> tabular = encodeTabularData(lte);
                result.put("tabular", tabular);
            }
        }

        if (element instanceof TOCElementImage ei) {
            // NO Implementation yet
        }

        if (element.isStationFragmentChart()) {
            result.put("chartlayoutdata", html2JSON.encode(element.chartLayoutData));
        }

        return result;
    }

    /**
     * Builds a table description with one column per entry of cols and a single data record.
     * Column i gets the field name "f" + i, and the record stores fields().get(i) under that name,
     * beside id 1. For cols [Station, Count] and fields [x, y], the result is columns
     * [{title:Station, field:f0}, {title:Count, field:f1}] and data [{id:1, f0:x, f1:y}]. fields
     * must have at least as many entries as cols.
     */
    private java.util.Map<String, List> encodeTabularData(TOCListingTemplateElement lte) {
        java.util.ArrayList<java.util.Map<String, Object>> columns = new ArrayList<>();
        java.util.ArrayList<java.util.Map<String, Object>> data = new ArrayList<>();
        java.util.HashMap<String, Object> firstRecord = new HashMap<>();
        firstRecord.put("id", 1);
        data.add(firstRecord);

        for (int i = 0; i < lte.cols().size(); i++) {
            java.util.HashMap<String, Object> column = new HashMap<>();
            column.put("title", lte.cols().get(i));
            column.put("field", "f" + i);
            columns.add(column);
            firstRecord.put("f" + i, lte.fields().get(i));
        }

        java.util.Map<String, List> tabular = new HashMap<>();
        tabular.put("columns", columns);
        tabular.put("data", data);
        return tabular;
    }

    private java.util.Map<String, Object> toJSONLayout(TOCElementLayout element) {
        java.util.HashMap<String, Object> result = new java.util.HashMap<>();
        result.put("top", element.getTop());
        result.put("left", element.getLeft());
        result.put("width", element.widthPx);
        result.put("height", element.heightPx);
        result.put("row", element.getRow());
        result.put("col", element.getCol());
        return result;
    }

    /**
     * Copies each key with its string value. Any non-string value in the Properties comes out as
     * null, because getProperty returns only strings.
     */
    private java.util.Map<String, String> toJSONProperties(Properties properties) {
        java.util.HashMap<String, String> result = new java.util.HashMap<>();

        for (Object key : properties.keySet()) {
            result.put(key.toString(), properties.getProperty(key.toString()));
        }

        return result;
    }

    static class HTML2JSON {

        /**
         * Newlines become the -ENTER- marker and tabs become spaces, so "a\nb\tc" is stored as
         * "a-ENTER-b c".
         */
        public String encode(String str) {
            return str == null ? null : str.replace("\n", "-ENTER-").replace('\t', ' ');
        }

        /**
         * Only the marker is reversed, so the example above decodes to "a\nb c". Tabs are not
         * restored, and any literal -ENTER- in stored text also turns into a line break.
         */
        public String decode(String str) {
            return str == null ? null : str.replace("-ENTER-", "\n");
        }

    }
}
