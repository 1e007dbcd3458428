/*
 * One item on a TOCElementPage, typed by TOCElementEnum, with a fragment ID, a layout, an optional
 * file selector binding and two property sets for computation and display. Title and table
 * order-by are stored in the display attribute set under AttributeEnum keys. Binding a selector
 * goes through the owning document, which finds it by ID and records this element as a reference.
 * The ID is built from the parent page ID, the type name and the fragment ID, and document access
 * is delegated to the parent page.
 */
package solvedex.filemanager.countbooks;

import solvedex.formats.reports.ReportDisplayOptions;
import solvedex.formats.reports.compiler.AttributeEnum;
import solvedex.formats.reports.compiler.GCFPubTagAttributeSet;
import solvedex.gcfreader.Nullifier;
import solvedex.gcfselectors.GCFileSelector;

import java.util.List;
import java.util.Properties;

public class TOCElement implements TOCEntry {

    /**
     * the page containing this element
     */
    protected TOCElementPage parent;
    /**
     * Fixed at construction; it decides which is* test holds and which sections accept the
     * element.
     */
    public final TOCElementEnum elementType;
    /**
     * the base fragment ID from the table of every fragment of this type of
     * element
     */
    public String fragmentID;
    public final TOCElementLayout layout;

    /**
     * Stays null until setFileSelector finds a selector with the given ID.
     */
    private GCFileSelector fileSelector;

    public String selectorID() {
        return fileSelector == null ? null : fileSelector.ID;
    }
    
    
    public List<String> getOrderBy()
    {
        // Decodes the comma-joined table_orderby attribute, giving an empty list when that
        // attribute is null or empty.
        TOCEachStationSection.ParseTokenToList t = new TOCEachStationSection.ParseTokenToList(',');
        t.set(reportDisplayProperties.getAttribute(AttributeEnum.table_orderby));
        return t.toList();
    }
    public void setOrderBy(String ... values)
    {        
        // Drops null values before joining, so setOrderBy("name", "date") stores "name,date", and
        // no arguments store null.
        TOCEachStationSection.ParseTokenToList t = new TOCEachStationSection.ParseTokenToList(',');
        t.setArray(values);
        this.reportDisplayProperties.setAttribute(AttributeEnum.table_orderby, t.toString());
    }
    public GCFileSelector getFileSelector()
    {
        return this.fileSelector;
    }
    
    public boolean setFileSelector(GCFileSelector fs)
    {
        // fs must be non-null. Binding is by ID, so it succeeds only if the document holds a
        // selector under that lower-cased ID.
        return this.setFileSelector(fs.ID);
    }
    public boolean setFileSelector(String sID) {                
        // The document returns null for a blank or unknown ID, so a failed call sets fileSelector
        // to null and returns false.
        this.fileSelector=this.getDocument().bindSelector(sID, this);
        return this.fileSelector!=null;
    }
    protected TOCElement(TOCElementPage p, TOCElementEnum rt) {
        // The layout starts with every position, cell and size at zero.
        layout = new TOCElementLayout();
        this.parent = p;
        this.elementType = rt;
    }

    /**
     * the unique ID for this element within the document
     */
    @Override
    public String getID() {
        // For example, a parent ID "P", type fragmenttable and fragment "vol" give
        // "P.fragmenttable.vol"; without a fragment the result is "P.fragmenttable".
        StringBuilder result = new StringBuilder(parent.getID());
        result.append('.');
        result.append(elementType);
        if (fragmentID != null) {
            result.append('.');
            result.append(fragmentID);
        }
        return result.toString();
    }

    /**
     * Free-form properties for computing the report, separate from the display attributes.
     */
    public final Properties reportComputationProperties = new Properties();
    public final GCFPubTagAttributeSet reportDisplayProperties = new GCFPubTagAttributeSet();
    public ReportDisplayOptions reportDisplayOpts() {
        // Builds a new options wrapper on each call over the same attribute set.
        return new ReportDisplayOptions(reportDisplayProperties);
    }
    public String chartLayoutData;

    public int getIndex() {
        // The position is whatever the parent page's indexOf reports for this element.
        return this.parent.indexOf(this);
    }

    public boolean isCompatibleWith(TOCSection s) {
        return this.elementType.isCompatibleWith(s);        
    }

    public boolean isStationFragment() {
        return isStationFragmentChart() || isStationFragmentTable();
    }

    public boolean isStationFragmentChart() {
        return this.elementType == TOCElementEnum.fragmentchart;
    }

    public void setChartLayout(String value) {
        this.chartLayoutData = Nullifier.nullify(value);
    }
    public boolean isStationFragmentTable() {
        return this.elementType == TOCElementEnum.fragmenttable;
    }

    public boolean isStationListing() {
        return this.elementType == TOCElementEnum.listing;
    }
    public boolean isListingTemplate() {
        return this.elementType == TOCElementEnum.listingtemplate;
    }

    public boolean isImage() {
        return this.elementType == TOCElementEnum.image;
    }
    public boolean isStationScene() {
        return this.elementType == TOCElementEnum.scene;
    }

    public boolean isTextArea(){
        return this.elementType == TOCElementEnum.textarea;
    }
    public boolean isStationLayout() {
        return this.elementType == TOCElementEnum.layout;
    }

    
    public boolean isProjectTimeframes() {
        return this.elementType == TOCElementEnum.timeframes;
    }

    public boolean isProjectMap() {
        return this.elementType == TOCElementEnum.summarymap;
    }

    public boolean isProjectImages() {
        return this.elementType == TOCElementEnum.summaryimages;
    }    
    public boolean isSLDChart() {
        //TODO: implement or remove this method
        return false;
    }    
    
    @Override
    public void setTitle(String value) {
        // A blank title is stored as null, so toString falls back to the ID.
        this.reportDisplayProperties.setAttribute(AttributeEnum.title, Nullifier.nullify(value));
    }
    @Override
    public String getTitle() {
        return this.reportDisplayProperties.getAttribute(AttributeEnum.title);        
    }

    @Override
    public boolean delete() {
        return this.parent.delete(this);
    }

    @Override
    public String toString() {
        String t = this.getTitle();
        if (t != null) {
            return t;
        }
        return this.getID();
    }

    @Override
    public TOCElementPage getParent() {
        return parent;
    }

    @Override
    public TOCDocument getDocument() {
        return this.parent.getDocument();
    }

    @Override
    public boolean accept(TOCEntry child) {
        // Elements are leaves and accept no children.
        return false;
    }
}
