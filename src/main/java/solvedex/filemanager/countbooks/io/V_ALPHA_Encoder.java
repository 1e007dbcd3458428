/*
 * Turns a TOCDocument into nested maps and lists that a JSON writer can serialize. encode walks
 * the document's sections in iteration order and passes each one to the section overload of
 * toJSON, which in turn walks that section's pages. The per-element helpers build small maps with
 * type, id and layout keys for station fragments and scenes. No state is kept between calls, so
 * one encoder can serve any number of documents.
 */
package solvedex.filemanager.countbooks.io;

import solvedex.filemanager.countbooks.TOCDocument;
import solvedex.filemanager.countbooks.TOCDocumentEncoder;
import solvedex.filemanager.countbooks.TOCEachStationSection;
import solvedex.filemanager.countbooks.TOCElement;
import solvedex.filemanager.countbooks.TOCPage;
import solvedex.filemanager.countbooks.TOCSection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class V_ALPHA_Encoder implements TOCDocumentEncoder {
    @Override
    public Map<String, Object> encode(TOCDocument toc) {
        HashMap<String, Object> result = new HashMap<>();
        result.put("title", toc.getTitle());
        result.put("FV", 0.1);
        ArrayList<Map<String, Object>> sectionsJson = new ArrayList<>();
        for (TOCSection section : toc) sectionsJson.add(toJSON(section));
        result.put("sections", sectionsJson);
        return result;
    }

    /**
     * Java picks this overload from the static type TOCSection. The section's pages go, in
     * iteration order, into a list under "elements".
     */
    private Map<String, Object> toJSON(TOCSection section) {
        HashMap<String, Object> result = new HashMap<>();
        result.put("title", section.getTitle());
        ArrayList<Map<String, Object>> elements = new ArrayList<>();
        for (TOCPage page : section) elements.add(toJSON(page));
        result.put("elements", elements);
        return result;
    }

    private Map<String, Object> toJSON(TOCPage page) {
        HashMap<String, Object> result = new HashMap<>();
        return result;
    }

    /**
     * Marks the map as a "foreach" entry whose selector has TD and TF keys present but null. It
     * keeps only elements that report being a station fragment or a station scene. The fragment
     * test comes first, so an element that is both is encoded once, as a fragment; any other
     * element is dropped.
     */
    private void setForEach(TOCEachStationSection forEach, Map<String, Object> result) {
        result.put("type", "foreach");

        Map<String, Object> selector = new HashMap<>();
        selector.put("TD", null);
        selector.put("TF", null);
        result.put("selector", selector);

        // iterate over TOCElements
        ArrayList<Map<String, Object>> elements = new ArrayList<>();
        for (TOCElement element : forEach.elements()) {
            if (element.isStationFragment()) {
                Map<String, Object> fragment = getFragment(element);
                elements.add(fragment);
            } else if (element.isStationScene()) {
                Map<String, Object> scene = getStationScene(element);
                elements.add(scene);
            }
        }
        result.put("elements", elements);
    }

    private void setStationListing(TOCElement listing, Map<String, Object> result) {
        result.put("type", listing.elementType.name());
        result.put("id", listing.fragmentID);
        result.put("layout", null);
    }

    private void setImage(TOCElement listing, Map<String, Object> result) {
        result.put("type", listing.elementType.name());
        result.put("id", listing.fragmentID);
        result.put("layout", null);
    }

    /**
     * Fragments and scenes share one map shape: the element type's enum name, fragmentID under
     * "id", and a "layout" key that is present but null.
     */
    private Map<String, Object> getFragment(TOCElement element) {
        Map<String, Object> result = new HashMap<>();
        result.put("type", element.elementType.name());
        result.put("id", element.fragmentID);
        result.put("layout", null);
        return result;
    }

    private Map<String, Object> getStationScene(TOCElement element) {
        Map<String, Object> result = new HashMap<>();
        result.put("type", element.elementType.name());
        result.put("id", element.fragmentID);
        result.put("layout", null);
        return result;
    }
}
