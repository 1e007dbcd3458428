/*
 * A section tied to one TOCStationSelector, which TOCDocument.addEachStationSection chooses. It
 * offers helpers that append element pages holding a chart, table, scene or layout element. Pages
 * can be moved in only from another section of this same type, and are detached from their old
 * parent first. The order-by setting is kept as one comma-joined string and split on demand
 * through ParseTokenToList, which TOCElement also reuses for its table order attribute.
 */
package solvedex.filemanager.countbooks;

import solvedex.traffic.formats.RawFmtUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * a section that will create pages iteratively for each station
 *
 */
public class TOCEachStationSection extends TOCSection {

    /**
     * the station selector for this section
     */
    private TOCStationSelector selector;

    /**
     * The id is the section's position in the document when it was created.
     */
    protected TOCEachStationSection(TOCDocument p, int id, TOCStationSelector s) {
        super(p, id);
        this.selector = s;
    }

    @Override
    public String getSelectorID() {
        return selector.getID();
    }

    public boolean hasSelector() {
        // Reports whether the selector's rules are active, not whether a selector exists; the
        // document always supplies one.
        return selector.rules.isActive();
    }

    public TOCStationSelector getSelector() {
        return selector;
    }

    @Override
    public boolean moveTo(int index, TOCPage page) {
        //the page added must be of another each-station section
        if (page.getParent() instanceof TOCEachStationSection) {
            // Detaching before inserting keeps the page out of two lists. If the page came from
            // this same section, its removal shifts later positions, so index applies to the list
            // after removal.
            page.delete();
            pages.add(index, page);
            // Re-parents the page so its later getParent and delete calls refer to this section.
            page.parent = this;
            return true;
        }

        return false;
    }

    @Override
    public boolean moveTo(TOCPage page) {
        // Same rule as the indexed form, but the page goes at the end; pages from other section
        // kinds are refused with false.
        if (page.getParent() instanceof TOCEachStationSection) {
            page.delete();
            pages.add(page);
            page.parent = this;
            return true;
        }
        return false;
    }

    private final ParseTokenToList orderBy = new ParseTokenToList(',');

    public List<String> getOrderBy() {
        return this.orderBy.toList();
    }

    public void setOrderBy(String value) {
        this.orderBy.set(value);
    }
    /**
     * Holds one encoded string whose parts are joined by TOKEN and splits it back into a list on
     * request.
     */
    public static class ParseTokenToList
    {
        char TOKEN;
        public ParseTokenToList(char c)
        {
            TOKEN=c;
        }
        public List<String> toList()
        {
            ArrayList<String> result=new ArrayList<>();
            // A null or empty encoding yields an empty list, never null.
            if ((encvalue==null) || (encvalue.length()==0)) {                
                return result;                
            }
            else {
                // The tokens are exactly what RawFmtUtils.split returns for the stored string.
                String[] tokens=RawFmtUtils.split(encvalue, TOKEN);                
                for(String token : tokens) {
                    result.add(token);
                }                    
            }
            return result;
        }
        
        private String encvalue;
        public void set(String v) {
            encvalue=v;
        }

        /**
         * A null or empty array leaves the encoding null. A single value is stored as given, even
         * if it is null. For several values, nulls are skipped and the rest are joined, so {"a",
         * null, "b"} becomes "a,b", and an all-null array stays null.
         */
        public void setArray(String[] values){
            this.encvalue = null;
            if ((values == null) || (values.length == 0)){

            }
            else if (values.length == 1){
                this.encvalue = values[0];
            }
            else{
                StringBuilder value=new StringBuilder();
                
                for (String v : values) {
                    if (v != null) {                        
                        if (value.length() > 0)
                            value.append(TOKEN);
                        value.append(v);
                    }
                }
                if (value.length() > 0){
                    this.encvalue=value.toString();                    
                }
            }
        }
        @Override
        public String toString() {
            // Returns the raw encoding, which can be null.
            return this.encvalue;
        }
    }
    public static final String TYPE_ID = "EachStationSection";

    @Override
    public String getTypeID() {
        return TYPE_ID;
    }

    @Override
    public String getTypeName() {
        return "Each-Station";
    }

    public TOCElementPage addChartPage(String fragmentID, boolean lineOrBar) {
        // A null fragment ID adds nothing and returns null; otherwise a new element page is
        // appended through TOCSection.addElementPage.
        if (fragmentID == null) {
            return null;
        }
        TOCElementPage page = super.addElementPage();
        page.addNumericChartFragment(fragmentID, lineOrBar);
        return page;
    }

    public TOCElementPage addTablePage(String fragmentID, boolean orientation) {
        if (fragmentID == null) {
            return null;
        }
        TOCElementPage page = super.addElementPage();
        TOCElement element = page.addNumericTableFragment(fragmentID, orientation);
        // Puts the table in cell 1,1 so its layout passes isRowColValid.
        element.layout.setRC(1, 1);
        return page;
    }

    public TOCElementPage addScenePage() {
        TOCElementPage page = super.addElementPage();
        page.addElement(TOCElementEnum.scene);
        return page;
    }

    public TOCElementPage addLayoutPage() {
        TOCElementPage page = super.addElementPage();
        page.addElement(TOCElementEnum.layout);
        return page;
    }
}
