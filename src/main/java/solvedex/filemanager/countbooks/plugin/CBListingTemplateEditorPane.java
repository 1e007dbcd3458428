/*
 * Editor pane for a listing template entry: three text areas hold the HTML placed before the
 * listing, the template applied to each count file, and the HTML placed after it, with a web view
 * previewing the result. setTOCEntryData binds the element and its template file, and fills the
 * areas before rendering a first preview. Saving stores the texts and the selected station
 * selector on the element, then rewrites the template file and refreshes the preview. The combo
 * box and the new and edit buttons are handled by DataSelectorCBHelper, which is created anew for
 * each bound element.
 */
package solvedex.filemanager.countbooks.plugin;

import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.filemanager.countbooks.TOCEntry;
import solvedex.filemanager.countbooks.TOCListingTemplateElement;
import solvedex.filemanager.countbooks.TOCStationSelector;
import solvedex.filemanager.htmltemplates.HTMLTagLibraryDecoder;
import solvedex.filemanager.htmltemplates.HTMLTemplateFileCodec;
import solvedex.gcfreader.Nullifier;
import solvedex.gcfreader.exports.multi.MultiFileReceiverList;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextArea;
import javafx.scene.web.WebView;

public class CBListingTemplateEditorPane extends CBEditorPane {

    @FXML
    protected TextArea textHtmlBefore;
    
    @FXML
    protected TextArea textHtmlTemplate;
    
    @FXML
    protected TextArea textHtmlAfter;
    
    @FXML
    private WebView previewView;
    
    @FXML
    private ComboBox<TOCStationSelector> comboSelectorID;
    
    private DataSelectorCBHelper cbHelper;
    
    /**
     * Element being edited; onRefresh and saveTOCEntryData both read it, so they need
     * setTOCEntryData to have bound one first.
     */
    private TOCListingTemplateElement e;
    /**
     * Template file written on save; it stays null until a bind succeeds, and while null the save
     * skips file writing.
     */
    private File htmlDataStore;
    
    public CBListingTemplateEditorPane() 
    {
        super(CountBooksDocumentElementEnum.ListingTemplate);
    }

    @Override
    public void setTOCEntryData(TOCEntry value)
    {
        // Any entry that is not a TOCListingTemplateElement is ignored, and the pane keeps its
        // previous element.
        if(value instanceof TOCListingTemplateElement)
        {
            e = (TOCListingTemplateElement) value;
            
            this.cbHelper = new DataSelectorCBHelper(this.comboSelectorID, e, plugin);
            
            File htmlTemplateFile = plugin.storage_file.getHTMLTemplateFile(e);

            bind(e, htmlTemplateFile);
        }
    }
    
    
    @Override
    protected void saveTOCEntryData() throws Exception 
    {
        // Each text passes through Nullifier before it is stored on the element and written to the
        // file.
        String before = Nullifier.nullify( this.textHtmlBefore.getText() );
        String mid = Nullifier.nullify( this.textHtmlTemplate.getText() );
        String after = Nullifier.nullify( this.textHtmlAfter.getText() );
        
        this.e.setHTMLTemplate(before, mid, after);
        this.e.setFileSelector(this.cbHelper.getSelectorID());
        
        if(this.htmlDataStore == null) return;
        
        try
        {
            // The old file is deleted before the codec encodes the three parts again; errors in
            // this step are swallowed, so the element's own copy is still kept.
            htmlDataStore.delete();
            
            HTMLTemplateFileCodec codec = new HTMLTemplateFileCodec(htmlDataStore);
            codec.encode(before, mid, after);
        }
        catch(Exception e)
        {}
        
        onRefresh();
    }

    /**
     * Builds the preview HTML in order: the document CSS in a style tag, the before text, one
     * rendered template per count file, then the after text.
     */
    @FXML
    protected void onRefresh()
    {
        String css = e.getDocument().getCSSText();
        
        String before = this.textHtmlBefore.getText();
        String template = this.textHtmlTemplate.getText();
        String after = this.textHtmlAfter.getText();
        
        
        int MAX_FILES = 20;
        boolean LOAD_BODY = false;
        
        if(template != null)
        {
            // Count bodies are requested only when the template contains a <gcfvalue: tag, the
            // case where per-file values are needed; other templates load without them.
            LOAD_BODY = template.indexOf("<gcfvalue:") > -1;
        }
        
        StringBuilder content = new StringBuilder();
        
        if(css != null)
        {
            content.append("<style>");
            content.append(css);
            content.append("</style>");
        }
        
        if(before != null)
        {
            content.append(before);
        }
        
        try
        {
            GCFileManagerCurrentProject cp = plugin.getCurrentProject();
            
            PreviewHTMLBuilder previewBuilder = new PreviewHTMLBuilder(template, cp.createHTMLTagLibraryDecoder());
            
            TOCStationSelector selector = cbHelper.getValue();
            
            // With no selector chosen, null rules are passed; MAX_FILES, 20, is passed as the file
            // limit.
            MultiFileReceiverList files = cp.getCounts(LOAD_BODY, MAX_FILES, selector != null ? selector.rules : null);
            
            content.append(previewBuilder.getHTML(files));
        }
        catch(Exception ex)
        {
            // A failure here is reported through the plugin context, and the preview is still
            // loaded with the CSS, before and after parts.
            plugin.getContext().handleException(ex, "Getting project files during preview");
        }
        
        
        if(after != null)
        {
            content.append(after);
        }
        
        previewView.getEngine().loadContent(content.toString());
    }
    
    /**
     * Fills the three areas, then records NEW as the file that later saves write to. With
     * DEBUG_USE_FILE false the texts always come from the element's getters. When filling throws,
     * the template area shows the exception, the other two are emptied, and htmlDataStore is not
     * updated.
     */
    private void bind( TOCListingTemplateElement OLD, File NEW )
    {
        boolean DEBUG_USE_FILE = false;
        
        try
        {
            if(NEW.exists() && DEBUG_USE_FILE)
            {
                HTMLTemplateFileCodec codec = new HTMLTemplateFileCodec( NEW );
                
                String[] items = codec.decode();
                textHtmlBefore.setText(items[0]);
                textHtmlTemplate.setText(items[1]);
                textHtmlAfter.setText(items[2]);
            }
            else
            {
                textHtmlBefore.setText( OLD.getHTMLBefore() );
                textHtmlTemplate.setText( OLD.getHTMLTemplate() );
                textHtmlAfter.setText( OLD.getHTMLAfter() );
            }
            htmlDataStore = NEW;
        }
        catch(Exception ex)
        {
            textHtmlBefore.setText("");
            textHtmlTemplate.setText(ex + " " + ex.getMessage());
            textHtmlAfter.setText("");
        }

        onRefresh();
    }

    @FXML
    private void onEditSelector(ActionEvent action) 
    {
        cbHelper.execEdit();
    }

    @FXML
    private void onNewSelector(ActionEvent action) 
    {
        cbHelper.execNew();
    }

    /**
     * Renders the template once for each count through the tag library decoder and joins the
     * results. A null template yields an empty string, and a null result for one count is skipped.
     */
    static class PreviewHTMLBuilder
    {
        private final String template;
        private final HTMLTagLibraryDecoder tagdecoder;
        
        public PreviewHTMLBuilder(String template, HTMLTagLibraryDecoder td)
        {
            this.template = template;
            this.tagdecoder = td;
        }
        
        public String getHTML(Iterable<? extends RawTrafficDataPlusFilename> counts)
        {
            if(template == null) return "";
            
            StringBuilder result = new StringBuilder();
            for(RawTrafficDataPlusFilename count : counts)
            {
                String content = this.tagdecoder.parse(count, null, template);
                
                if(content != null)
                {
                    result.append(content);
                }
            }
            return result.toString();
        }
        
    }
    
}
