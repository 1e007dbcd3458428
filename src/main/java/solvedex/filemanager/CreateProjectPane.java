/*
 * A JavaFX dialog that collects the details of a new project. After the FXML fields are injected,
 * initialize binds the default button's disabled state to an empty title, sets the date picker to
 * now and fills the client combo box with organizations. createProject reads every field and hands
 * the values to the application. The client organization is either the list entry whose name
 * matches the combo box value, or a new organization made from the typed text.
 */
package solvedex.filemanager;

import solvedex.domod.SolveDexOrganization;
import solvedex.domod.SolveDexOrganizationList;
import solvedex.filemanager.dialogs.DialogPane;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfreader.Nullifier;
import solvedex.project.PsSingleProject;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.binding.BooleanBinding;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.util.StringConverter;

/**
 * Dialog pane for creating a new project.
 */
public class CreateProjectPane extends DialogPane {

    @FXML private TextField textTitle;
    @FXML private DatePicker datePicker;
    @FXML private ComboBox<SolveDexOrganization> cbClientName;
    @FXML private TextField textClientProjectID;
    @FXML private TextField textMyProjectID;
    @FXML private TextField textClientEmail;
    @FXML private TextField textLatitude;
    @FXML private TextField textLongitude;
    @FXML private TextArea textDescription;

    private ProjectListCB cbOrgs;
    /**
     * constructor
     */
    public CreateProjectPane(GCFileManager app) {
        // The dialog title and the default button text both come from the application's resource
        // bundle.
        super(app, app.resources.getString("CreateProjectPane.title"));

        defaultButtonText = app.resources.getString("common.save");
        helpTopic = "screen_newproject";
        super.autoFitScreen=true;
        setAlwaysOnTop(true);
    }

    @Override
    final protected void onShow() {
        textTitle.requestFocus();
    }

    @Override
    public boolean getHelpButtonVisible() {
        return true;
    }

    /**
     * Latitude or longitude that fails to parse becomes 0, and the organization may be a new
     * object that carries only a name when the typed client matches no listed entry.
     */
    public PsSingleProject createProject() throws Exception{
        String title = textTitle.textProperty().get();
        String desc = textDescription.textProperty().get();
        
        long date = DatePickerHelper.getDate(datePicker);
        
        double lat = parseDouble(textLatitude.getText());
        double lng = parseDouble(textLongitude.getText());
        
        SolveDexOrganization org = cbOrgs.getOrganization();
        
        return application.createProject(-1L, title, date, desc, 
                textMyProjectID.getText(), lat, lng, 10d, 
                org.getOrgID(), org.getName(), 
                textClientProjectID.getText(), textClientEmail.getText(), null, true);
    }

    /**
     * Any parse failure, including blank or null text, gives 0.0. So "abc" yields 0.0 while "12.5"
     * yields 12.5.
     */
    private double parseDouble(String str) {
        try {
            return Double.parseDouble(str);
        } catch (Exception e){
            return 0d;
        }
    }
    
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        super.initialize(location, resources);
        
        // The Save button stays disabled while the title is empty, so createProject never sees a
        // blank title through this button.
        defaultButtonDisabled.bind(new HasTitle_Disabled(this));
        DatePickerHelper.setToNow(datePicker);
        
        // The combo box helper is created once and reused if initialize runs again. refresh(null)
        // then clears any typed text.
        if (cbOrgs == null) {
            cbOrgs = new ProjectListCB(application.engine, cbClientName);
        }
        cbOrgs.refresh(null);
    }
    
        static class SolveDexOrganizationStringConverter extends StringConverter<SolveDexOrganization> {
            /**
             * Typed text becomes a new organization that has only a name set. null maps to null in
             * both directions.
             */
            @Override public SolveDexOrganization fromString(String string) {
                if (string == null) return null;
                SolveDexOrganization result = new SolveDexOrganization();
                result.setName(string);
                return result;
            }
            @Override public String toString(SolveDexOrganization organization) {
                return organization == null ? null :organization.getName();
            }
        }
    
    /**
     * disable if title is empty
     */
    static class HasTitle_Disabled extends BooleanBinding {
        
        private final CreateProjectPane parent;
        
        /**
         * Binding to the title's text property marks the value invalid on each edit, so
         * computeValue runs again.
         */
        private HasTitle_Disabled (CreateProjectPane p) {
            parent = p;
            bind(p.textTitle.textProperty());
        }

        @Override
        protected boolean computeValue() {
            // Returns true, meaning disabled, exactly when the title has zero characters.
            return parent.textTitle.textProperty().getValue().length() == 0;
        }
        
    }
    
    /**
     * Keeps the organization list and the combo box items in step, so that a name shown in the box
     * can be matched back to its list entry.
     */
    static class ProjectListCB {
            SolveDexOrganizationList orgs;
            final GCFReaderApplication engine;
            final ComboBox<SolveDexOrganization> cb;

            ProjectListCB(GCFReaderApplication e, ComboBox<SolveDexOrganization> t) {
                engine = e;
                cb = t;
            }

            public void refresh(String selectedName) {
                // A signed-in user gets the organizations related to them from the CRM, and anyone
                // else gets all project organizations. Any failure gives an empty list, so a
                // client name can still be typed.
                try {
                    orgs = engine.user.getIsSignedIn() ? 
                            engine.crm.getOrgsRelatedToCurrentUser() : 
                            engine.projects.getAllOrganizations();
                } catch (Exception e) {
                    orgs = new SolveDexOrganizationList();
                }

                cb.getItems().setAll(orgs);
                // A null name clears the editor text. A name that is not in the list leaves the
                // current selection as it was.
                if (selectedName == null) {
                    cb.getEditor().setText(null);
                } else {
                    int index = orgs.getIndexOfName(selectedName);
                    if (index > -1) cb.getSelectionModel().select(index);
                }
            }
            
            public SolveDexOrganization getOrganization() {
                Object value = cb.getValue();
                int index = -1;
                // The value's toString is matched against the organization names. An empty box
                // leaves the index at -1.
                if (value != null) {
                    index = orgs.getIndexOfName(value.toString());
                }
                
                SolveDexOrganization result = null;
                if (index != -1) {
                    result = orgs.get(index);
                } else {
                    // With no match, a new organization is named from the editor text after it has
                    // passed through Nullifier.nullify.
                    result = new SolveDexOrganization();
                    result.setName(Nullifier.nullify(cb.getEditor().getText()));
                }
                return result;
            }
        }
    
}
