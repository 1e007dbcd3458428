/*
 * Builds a TOCDocument from an early JSON layout that has no document id, variables or selectors.
 * decode walks the sections array. parseSection turns each entry of a section's elements list into
 * a document section of its own. parseForEachElement then fills each each-station section with
 * pages.
 */
package solvedex.filemanager.countbooks.io;

import com.vaultagemedia.io.json.JSONArrayFacade;
import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.filemanager.countbooks.TOCDocument;
import solvedex.filemanager.countbooks.TOCDocumentDecoder;
import solvedex.filemanager.countbooks.TOCEachStationSection;
import solvedex.filemanager.countbooks.TOCElementEnum;
import solvedex.filemanager.countbooks.TOCSection;
import solvedex.filemanager.countbooks.TOCSummarySection;

public class V_ALPHA_Decoder implements TOCDocumentDecoder {

    @Override
    public TOCDocument decode(JSONObjectFacade obj) {
        TOCDocument result = new TOCDocument(null);
        result.setTitle(obj.getString("title"));

        JSONArrayFacade sections = obj.getArray("sections");
        for (int i = 0; i < sections.size(); i++) {
            parseSection(sections.getObject(i), result);
        }

        return result;
    }

    private void parseSection(JSONObjectFacade secObj, TOCDocument doc) {
        String title = secObj.getString("title");
        JSONArrayFacade pages = secObj.getArray("elements");

        // Each item is matched by its exact, case-sensitive type. A foreach item adds an
        // each-station section with no selector and converts its nested elements into pages.
        // Listing and image items both add a summary section titled with the outer section's
        // title. Any other type adds nothing.
        for (int p = 0; p < pages.size(); p++) {
            JSONObjectFacade obj = pages.getObject(p);
            String type = obj.getString("type");
            String id = obj.getString("id");
            TOCSection result = null;

            if (type.equals("foreach")) {
                TOCEachStationSection fe = doc.addEachStationSection(null);
                result = fe;
                JSONArrayFacade elements = obj.getArray("elements");
                // parse each element into a foreach page

                for (int i = 0; i < elements.size(); i++) {
                    parseForEachElement(elements.getObject(i), fe);
                }
            } else if (type.equals("listing")) {
                TOCSummarySection ss = doc.addSummarySection();
                result = ss;
                result.setTitle(title);
            } else if (type.equals("image")) {
                TOCSummarySection ss = doc.addSummarySection();
                result = ss;
                result.setTitle(title);
            }

        }

    }

    /**
     * Element types are compared with TOCElementEnum constant names. fragmentchart adds a chart
     * page and fragmenttable adds a table page, both with the element id, and scene adds a scene
     * page. Any other type is ignored.
     */
    private void parseForEachElement(JSONObjectFacade obj, TOCEachStationSection result) {
        String type = obj.getString("type");

        if (type.equals(TOCElementEnum.fragmentchart.name())) {
            result.addChartPage(obj.getString("id"), true);
        } else if (type.equals(TOCElementEnum.fragmenttable.name())) {
            result.addTablePage(obj.getString("id"), true);
        } else if (type.equals(TOCElementEnum.scene.name())) {
            result.addScenePage();
        }
    }
}
