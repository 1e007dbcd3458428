/*
 * Supplies the station data summary listing. It loads the "tbquicklist" table template from
 * report2_tbquicklist.json and can rewrite unit text in the template body. It also adds header CSS
 * for that table class. The unit string is fixed when the object is built and is read only by
 * replaceBodyData.
 */
package solvedex.filemanager.countbooks.quickreports.qr2;

import solvedex.filemanager.countbooks.TOCDocument;
import solvedex.filemanager.countbooks.TOCListingTemplateElement;
import solvedex.filemanager.countbooks.quickreports.ListingTemplateBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class QuickListTemplateBuilder extends ListingTemplateBuilder {

    /**
     * Text put in place of "kph" in body lines; null leaves the template's own units.
     */
    private final String SPEED_UNITS;

    public QuickListTemplateBuilder(final String spUnits) {
     this.SPEED_UNITS = spUnits;
    }
    
    @Override
    public void setTemplate(File includesDir, TOCListingTemplateElement result) throws Exception {
        setJSONTemplateFromTableData(includesDir, "tbquicklist", "report2_tbquicklist.json", result);
    }

    @Override
    protected List<String> replaceBodyData(List<String> body) {
      //no units given - no replacement
      if (this.SPEED_UNITS == null) {
         // Returns null rather than a copy of the body when there is nothing to substitute.
         return null; 
      }
      
      ArrayList<String> result = new ArrayList<>();
      for (String b : body) {
          // Replaces every occurrence in each line, so "Max kph / Avg kph" becomes "Max mph / Avg
          // mph". Results go into a new list and the input list is not changed.
          result.add(b.replace("kph", SPEED_UNITS));
      }
      return result;
    }

    @Override
    public void addCSS(TOCDocument doc) {
        doc.addCSSFragment(".tbquicklist thead th",
                   "background-color: #E0E0E0;",
                   "border-bottom: thin silver solid;");
    }
    
}
