/*
 * Models a report document as an ordered list of sections, a map of station selectors keyed by
 * lower-cased ID, named scripted variables, and style settings. Selectors are made through
 * newStationSelector, which returns any existing entry for that ID. Elements attach to a selector
 * through bindSelector, and lookups that miss fall back to the everything-matches selector that
 * the constructor registers. Sections are appended with the current list size as their index, and
 * getPages and getElements walk sections, then pages, into flat lists. CSS text builds up in one
 * buffer, either directly or through CSSFragmentData blocks that write a rule when closed.
 */
package solvedex.filemanager.countbooks;

import solvedex.filemanager.scripts.GCFMExecutable;
import solvedex.gcfreader.Nullifier;
import solvedex.gcfselectors.GCFileSelector;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * defines the structure and presentation of a document
 *
 */
public class TOCDocument implements TOCEntry, Iterable<TOCSection> {

    /**
     * Holds sections in document order; the add-section helpers pass the list size at creation
     * time as the new section's index.
     */
    protected final List<TOCSection> sections;

    private String ID;
    private long lastModified;
    /**
     * Variables are keyed by ID, so newVariable with an ID already present replaces the earlier
     * variable through HashMap.put.
     */
    public final HashMap<String, GCFMExecutable.GCFMScriptedVariable> variables;
    public GCFMExecutable.GCFMScriptedVariable newVariable(String ID)
    {
        GCFMExecutable.GCFMScriptedVariable result=new GCFMExecutable.GCFMScriptedVariable(ID);
        variables.put(ID, result);
        return result;
    }
    public Collection<GCFMExecutable.GCFMScriptedVariable> getVariables()
    {
        return this.variables.values();
    }
    public GCFMExecutable.GCFMScriptedVariable getVariable(String ID)
    {
        return this.variables.get(ID);
    }
    /**
     * the complete list of station selectors defined for this document
     */
    protected final Map<String, TOCStationSelector> selectors;

    /**
     * Returns the map's live values view, which includes the everything-matches selector and any
     * system selectors as well as user-defined ones.
     */
    public Collection<TOCStationSelector> getSelectors() {
        return selectors.values();
    }        
    /**
     * Normalizes an ID by nullifying it and then lower-casing it, so "Main" and "main" name the
     * same selector; the result is null when Nullifier.nullify yields null.
     */
    private String fixSelectorID(String selectorID)
    {
        selectorID = Nullifier.nullify(selectorID);
        if (selectorID == null) {
            return null;
        }
        return selectorID.toLowerCase();
    }
    /**
     * gets a specific selector
     */
    public TOCStationSelector getSelector(String selectorID) 
    {
        selectorID=fixSelectorID(selectorID);
        //if the selector ID is NULL, return an EverythingMatchesSelector
        //if the selector ID is STRING but not found, return EverythingMatchesSelector
        //if selector ID points to existing selector, return the selector
        TOCStationSelector result = selectors.get(selectorID);
        // A null normalized ID is never stored as a key, because newStationSelector rejects it, so
        // it always reaches the fallback.
        return (result!=null?result:everythingMatchesSelector);        
    }

    public GCFileSelector bindSelector(String selectorID, TOCElement entry)
    {
        selectorID=fixSelectorID(selectorID);
        if (selectorID == null) {
            return null;
        }
        // Matches only selectors whose getID equals the lower-cased ID, and returns whatever
        // setReference gives back for the entry.
        for (TOCStationSelector s : getSelectors()) {
            if (s.getID().equals(selectorID)) {
                return s.setReference(entry);                  
            }
        }        
        return null;
    }
    public boolean unbindSelector(String selectorID, TOCElement entry)
    {
        // The ID only gates the call: the loop removes the entry from the first selector that
        // reports holding it, whichever selector that is.
        selectorID=fixSelectorID(selectorID);
        if (selectorID == null) {
            return false;
        }
        for (TOCStationSelector s : getSelectors()) {            
            if (s.removeReference(entry)) {
                return true;
            }
        }        
        return false;
    }
    public TOCStationSelector newStationSelector(String selectorID)
    {
        selectorID=fixSelectorID(selectorID);
        if (selectorID == null) {
            return null;
        }
        // Get-or-create: an existing selector is returned untouched, so its mode and rules are
        // kept.
        TOCStationSelector result = selectors.get(selectorID);
        if (result != null) {            
            return result;            
        }
        result=new TOCStationSelector(selectorID, this);
        // New selectors start in OR mode; newANDFileSelector and addEachStationSection switch this
        // off afterwards.
        result.rules.use_or_and=true;          
        selectors.put(selectorID, result);
        return result;
    }
    public TOCStationSelector newStationSelector(GCFileSelector rules)
    {        
        // rules.ID must normalize to a non-null value, because a null result would be dereferenced
        // on the next line.
        TOCStationSelector result = this.newStationSelector(rules.ID);
        result.rules.copyFrom(rules);
        return result;
    }
    public GCFileSelector newANDFileSelector(String ID)
    {        
        // The same non-null ID precondition holds here, and the selector is forced into AND mode
        // even if it already existed.
        TOCStationSelector fs = this.newStationSelector(ID);
        fs.rules.use_or_and = false;
        return fs.rules;
    }
    
    public TOCStationSelector addSystemSelector(SYSTEM_SELECTORS s) throws Exception
    {
        // Always builds a fresh selector and puts it under the enum name, replacing any selector
        // already stored under that key.
        TOCStationSelector result= new TOCStationSelector(s.getId(), this);
        s.setRules(result.rules);
        selectors.put(s.getId(), result);
        return result;
    }
    /**
     * constructs a TOCDocument
     *
     * @param id unique ID for this document, may be null
     */
    public TOCDocument(String id) {
        setID(id);
        selectors = new HashMap<>();
        sections = new ArrayList<>();        
        variables=new HashMap<>();
        // Must exist before any lookup, since getSelector and addEachStationSection fall back to
        // it; it is also stored in the map under its own ID, "NONE".
        everythingMatchesSelector=new EverythingMatchesSelector(this);
        selectors.put(everythingMatchesSelector.getID(), everythingMatchesSelector);
    }

    public int size() {
        return sections.size();
    }

    public TOCSection getSection(int index) {
        return sections.get(index);
    }

    @Override
    public String getID() {
        return ID;
    }

    public void setID(String value) {
        if (value != null) {
            // An empty string becomes null, so hasID is false for both null and "".
            if (value.length() < 1) {
                value = null;
            }
        }
        ID = value;
    }

    public boolean hasID() {
        return ID != null;
    }
    private File styledoc = null;
    private File jsdoc = null;
    /**
     * Accumulates style rules; getCSSText reports an empty buffer as null rather than "".
     */
    private final StringBuilder cssText = new StringBuilder();

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String value) {
        // Stores a nullified title, so toString falls back to the section count when the title is
        // blank.
        title = Nullifier.nullify(value);
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long date) {
        lastModified = date;
    }
    public int indexOf(TOCSection tocSection) {
        return sections.indexOf(tocSection);
    }

    public void add(TOCSection s) {
        sections.add(s);
    }

    public void add(int index, TOCSection s) {
        sections.add(index, s);
    }

    @Override
    public boolean delete() {
        // A document cannot remove itself from anything, so delete always reports failure.
        return false;
    }
    public File getCSSDoc()
    {
        return styledoc;
    }
    public void setCSSDoc(File value) 
    {
        styledoc = value;
    }
    public File getJSDoc()
    {
        return jsdoc;
    }
    public void setJSDoc(File value) 
    {
        jsdoc = value;
    }
    public String getCSSText()
    {
        return cssText.length()==0 ? null : cssText.toString();
    }
    public void addCSSText(String value)
    {
        if (value == null) {
            return;
        }
        cssText.append(value);
    }
    public void setCSSText(String value)
    {
        this.cssText.setLength(0);
        if (value != null) {
            this.cssText.append(value);
        }
    }
    /**
     * Needs at least one argument, because cssData[0] is read unchecked; that argument is the CSS
     * selector and the rest are declaration lines.
     */
    public void addCSSFragment(String ... cssData) {
        //if the first selector is already added, don't add all of them
        String cssSelector=cssData[0];
        // The check is a substring test over the whole buffer, so the block is skipped whenever
        // the selector text appears anywhere, including inside another rule.
        if (this.cssText.indexOf(cssSelector) > -1) {
            return;
        }
        // For example, addCSSFragment(".hdr", "color: red;") appends ".hdr {\n  color: red;\n}\n".
        CSSFragmentData fd=new CSSFragmentData(this, new String[] {cssSelector});
        for(int i=1; i < cssData.length; i++)
        {
            fd.add(cssData[i]);
        }
        fd.close();
    }
    /**
     * The returned builder writes nothing until close is called, so callers use it in
     * try-with-resources or close it by hand.
     */
    public CSSFragmentData newCSSFragment(String ... forSelectorIDs) {
        return new CSSFragmentData(this, forSelectorIDs);    
    }
    /**
     * Collects declaration lines for one or more selectors and appends them to the parent's buffer
     * as a single rule block.
     */
    public static class CSSFragmentData implements AutoCloseable
    {
        private final String[] forSelectorIDs;
        private final TOCDocument parent;
        private final List<String> cssData;
        
        protected CSSFragmentData(TOCDocument p, String[] s)
        {
            this.cssData=new ArrayList<>();
            this.parent=p;
            this.forSelectorIDs=s;
        }
        public CSSFragmentData add(String ...cssLines)
        {
            for(String cssLine : cssLines)
            {
                cssData.add(cssLine);
            }
            return this;
        }
        private String cssSelectors()
        {
            // Joins the selectors with ", ", so {"a", "b"} becomes "a, b".
            StringBuilder result=new StringBuilder();
            for(String s : this.forSelectorIDs)
            {
                if (result.length() > 0) {
                    result.append(", ");
                }
                result.append(s);
            }
            return result.toString();
        }        
        @Override
        public final void close()
        {
            // Each call appends a full block, so closing twice writes the rule twice.
            StringBuilder sb=new StringBuilder(cssSelectors()+" {\n");
            for(String cssLine : this.cssData)
            {
                sb.append("  "+cssLine+"\n");
            }
            sb.append("}\n");            
            this.parent.cssText.append(sb.toString());
        }
    }
    public class TableFragment
    {
        public String backgroundColor;

        public void setEverySecondRowColor(String row1, String row2)
        {

        }


        public void setBorder()
        {
            
        }
    }
    @Override
    public String toString() {
        if (title != null) {
            return title;
        }
        // Falls back to a count label, for example "Document [3 sections]".
        return "Document [" + size() + " sections]";
    }

   
    /**
     * implements Iterable
     *
     * @return Iterator
     */
    @Override
    public final Iterator<TOCSection> iterator() {
        return sections.iterator();
    }
    public TOCSummarySection addSummarySection() {
        // The index is the list size before appending, which equals the section's position only
        // while sections are only appended.
        TOCSummarySection result = new TOCSummarySection(this, sections.size());
        sections.add(result);
        return result;
    }

    /**
     * adds a section to the document, assigning it the station selector rules
     * supplied
     *
     * @param selectorID
     * @return a TOCEachStationSection
     */
    public TOCEachStationSection addEachStationSection(String selectorID) {
        // Sections that name the same ID share one selector object, and a null or blank ID gives
        // them the everything-matches selector.
        TOCStationSelector s = this.newStationSelector(selectorID);
        if (s == null) {
            s = everythingMatchesSelector;
        }
        
        TOCEachStationSection result = new TOCEachStationSection(this, sections.size(), s);
        // Forces AND mode on the chosen selector, overriding the OR default of newStationSelector;
        // this also applies to the shared fallback selector.
        s.rules.use_or_and=false;        
        sections.add(result);
        return result;
    }

    public boolean deleteSection(TOCSection s) {
        return sections.remove(s);
    }

    /**
     * returns all the elements defined in this document
     *
     * @return Iterable of TOCElement
     */
    public Iterable<TOCElement> getElements() {
        // Builds a fresh list on each call, in section then page order. Only TOCElementPage pages
        // contribute elements; other page kinds are skipped.
        ArrayList<TOCElement> result = new ArrayList<>();

        for (TOCPage p : getPages()) {
            //if the page is a TOCElementPage
            if (p instanceof TOCElementPage) {
                //cast
                TOCElementPage ep = (TOCElementPage) p;
                //for each element on the page
                for (TOCElement e : ep) {
                    //add to our results
                    result.add(e);
                }
            }
        }

        return result;
    }

    /**
     * returns all the pages in this document
     *
     * @return Iterable of TOCPage
     */
    public Iterable<TOCPage> getPages() {
        // Relies on each section being iterable over its pages, and copies them so callers can
        // change sections while using the result.
        ArrayList<TOCPage> result = new ArrayList<>();

        for (TOCSection section : this) {
            for (TOCPage p : section) {
                result.add(p);
            }
        }

        return result;
    }
    /**
     * Defaults to printalert until setOnElementError is given a name.
     */
    private OnElementErrorEnum onElementError = OnElementErrorEnum.printalert;
    public String title;

    public OnElementErrorEnum getOnElementError() {
        return this.onElementError;
    }

    public void setOnElementError(String value) {
        if (value != null) {
            // valueOf needs the exact constant name and throws IllegalArgumentException otherwise;
            // a null value keeps the current setting.
            this.onElementError = OnElementErrorEnum.valueOf(value);
        }
    }
    private final EverythingMatchesSelector everythingMatchesSelector;
    /**
     * The catch-all selector, registered under ID "NONE"; it adds no rules beyond what
     * TOCStationSelector gives it.
     */
    static class EverythingMatchesSelector extends TOCStationSelector
    {
        protected EverythingMatchesSelector(TOCDocument p)
        {
            super("NONE", p);
        }   
    }
    @Override
    public boolean accept(TOCEntry child) {
        //returns true if the child is a section
        return child instanceof TOCSection;
    }

    @Override
    public TOCEntry getParent() {
        //the parent is always null for the document
        return null;
    }
    @Override
    public TOCDocument getDocument()
    {
        return this;
    }
    
    
    
}
