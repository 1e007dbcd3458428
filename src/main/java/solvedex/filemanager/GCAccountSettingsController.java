/*
 * A JavaFX settings view that manages the user's own sign-in account and a table of extra stored
 * service credentials. initialize binds the table columns to OtherAccountRow getters and builds
 * one add-account menu item per SupportedAccountTypeEnum constant. It then calls showData, which
 * re-reads everything from the engine's credentials manager. Each constant runs its own prompt
 * sequence and stores the result. Sign-in, unlinking and every completed add call showData again,
 * so the view is always rebuilt from stored state rather than patched in place.
 */
package solvedex.filemanager;

import com.vaultagemedia.apputils.Nullifier;

import solvedex.domod.DataValidationMsgEnum;
import solvedex.domod.EmailAddressFormatVerifier;
import solvedex.domod.EmailValidator;
import solvedex.domod.SupplyChainFormat;
import solvedex.gcfreader.GCFReaderApplicationUser;
import solvedex.gcfreader.GCSignInErrorCode;
import solvedex.gcfreader.SOLVEDEXCredentialsManager;
import solvedex.security.GCCredentials;
import solvedex.security.GCCredentialsSimpleImpl;
import solvedex.security.GCCredentialsStore;
import solvedex.traffic.formats.RawFmtUtils;

import java.util.ArrayList;
import java.util.function.Predicate;

import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;

/**
 * As a SettingsController.SetView, this controller is refreshed through setView whenever the
 * settings screen shows it, and getTitleID supplies the resource key for its menu title.
 */
public class GCAccountSettingsController extends GCFileManagerAbstractController implements SettingsController.SetView {
	/**
	 * Banner text that showData sets to either the signed-in summary or the not-signed-in message.
	 */
	@FXML Label lblSignInStatus;
    @FXML TextField textEmail;
    @FXML PasswordField textPassword;
    /**
     * Mirrors engine config autoSignIn on every refresh, but its state is written back to config
     * only after a successful sign-in.
     */
    @FXML CheckBox cbSignInWhenRequired;

    /**
     * Holds one OtherAccountRow per store ID returned by getOtherCredentialStoreIDs, rebuilt
     * wholesale by showData.
     */
    @FXML TableView<OtherAccountRow> tbOtherAccounts;
    @FXML TableColumn<OtherAccountRow, String> colOtherAccountID;
    @FXML TableColumn<OtherAccountRow, String> colOtherAccountName;
    @FXML TableColumn<OtherAccountRow, String> colOtherAccountDescription;
    @FXML TableColumn<OtherAccountRow, String> colOtherAccountAddress;
    @FXML TableColumn<OtherAccountRow, Boolean> colOtherAccountPasswordSet;
    @FXML TableColumn<OtherAccountRow, String> colOtherAccountLastUpdate;
    
    @FXML MenuButton mbAddAccount;
    


    @FXML public void initialize() {
    	// Setup Tables

    	this.colOtherAccountID.setCellValueFactory(new PropertyValueFactory("storeID"));
    	// Each property name given to PropertyValueFactory is resolved against a matching getter
    	// of OtherAccountRow. For example, "name" reads getName(), which returns the credentials
    	// id. A name with no matching getter leaves that column blank.
    	this.colOtherAccountName.setCellValueFactory(new PropertyValueFactory("name"));
    	this.colOtherAccountDescription.setCellValueFactory(new PropertyValueFactory("description"));
    	this.colOtherAccountAddress.setCellValueFactory(new PropertyValueFactory("address"));
    	// "passwordSet" resolves to getPasswordSet, which yields a Boolean and not the password
    	// itself.
    	this.colOtherAccountPasswordSet.setCellValueFactory(new PropertyValueFactory("passwordSet"));
    	this.colOtherAccountLastUpdate.setCellValueFactory(new PropertyValueFactory("lastUpdate"));

    	// Adds a "vkType" = "email" entry to the field's JavaFX properties map, where other code
    	// can look it up by key.
    	this.textEmail.getProperties().put("vkType", "email");

        // Menu items follow the enum's declaration order. Each item keeps its constant as user
        // data and runs that constant's exec against this controller.
        for (SupportedAccountTypeEnum e : SupportedAccountTypeEnum.values()) {
        	MenuItem mnu = new MenuItem(e.getTitle());
        	mnu.setUserData(e);
        	mnu.setOnAction(new ExecMenuItemSelectAction(e, this));
        	this.mbAddAccount.getItems().add(mnu);
        }

    	// A custom row factory is needed so that each row gets its own double-click handler bound
    	// to that specific TableRow.
    	this.tbOtherAccounts.setRowFactory((tv) -> {
    		TableRow<OtherAccountRow> row = new TableRow<OtherAccountRow>();
    		row.setOnMouseClicked(new DoubleClickedAccount(row, GCAccountSettingsController.this));
    		return row;  
    	});

        // Runs last so the first fill happens after the columns and the menu are wired.
        this.showData();
    }

    /**
     * Called on each re-show, so edits made elsewhere become visible without rebuilding the
     * controller.
     */
    @Override public void setView() throws Exception {
        this.showData();
    }

    @Override public String getTitleID() {
        return "menu.systemsettings.myaccount";
    }

    protected void showData() {
    	// Show data for my personal account
    	try {
    		// If the credentials manager throws, the email field shows "ERROR " plus the message
    		// instead of the exception propagating, and the password field keeps whatever it held
    		// before.
    		GCCredentials creds = getEngine().getCredentialsManager().getGCCredentials();
	        if (creds != null) {
	        	this.textEmail.setText(creds.getId());
	        	this.textPassword.setText(creds.getPassword());
	        } else {
	    		// When no personal credentials exist, both fields are cleared.
	    		this.textEmail.setText(null);
	        	this.textPassword.setText(null);
	        }
    	} catch (Exception exIgnored) {
    		this.textEmail.setText("ERROR " + exIgnored.getMessage());
    	}

        // Sits outside the try, so a failure reading config here propagates out of showData.
        this.cbSignInWhenRequired.setSelected(getEngine().config.autoSignIn);
        
        // Banner message about my account inc. experienceLevel -------------------------
        GCFReaderApplicationUser user = this.getGCFileManager().getUIState().getUser();
        // The UI state must always supply a non-null user, because this line dereferences it
        // without a check.
        if (user.getIsSignedIn()) {
        	String label = super.getMessages().getResourceMessageWithParams("GCAccountSettings.youraresignedin", user.getFullName(), user.getCountryID());
        	// The experience level's enum name is appended in brackets. A level named X yields a
        	// suffix of " [X user]".
        	label += " [" + user.experienceLevel.name() + " user]";
        	lblSignInStatus.setText(label);
        } else {
        	lblSignInStatus.setText(super.getResourceMessage("GCAccountSettings.notsignedin"));
        }
        //------------------------------------------------------------------------------

        
        // Fill in table of 'other' accounts
        ArrayList<OtherAccountRow> allAccounts = new ArrayList();
        // Rows are collected first and handed to the table only after the loop. If any store
        // lookup throws, the table ends up empty rather than showing a partial list.
        try {
        	for (String storeid : getEngine().getCredentialsManager().getOtherCredentialStoreIDs()) {
            	GCCredentialsStore store = getEngine().getCredentialsManager().getCredentialsStore(storeid);
            	allAccounts.add(new OtherAccountRow(store));
        	}
        	this.tbOtherAccounts.setItems(FXCollections.observableArrayList(allAccounts));
        } catch (Exception e) {
        	tbOtherAccounts.getItems().clear();
        }
 	}

    @FXML private void onSignIn() throws Exception {
        final String TITLE = super.getMessages().getErrorMessage(115);
        String email = Nullifier.notNull(textEmail.getText()).toString();
        Predicate<String> validator = new EmailValidator();
        // An invalid email address stops here with error 114, before any credentials object is
        // built or any sign-in attempt is made.
        if (!validator.test(email)) {
        	getGCFileManager().popup.alert(TITLE
        			, super.getMessages().getErrorMessage(114));
        	return;
        }
        
       	// The checkbox is read before signing in, but its value is applied only in the ok branch.
       	boolean autoSignIn = cbSignInWhenRequired.isSelected();
        GCCredentials creds = getEngine().getCredentialsManager().newGCCredentialsObject(email, textPassword.getText());
        GCSignInErrorCode result = getEngine().gcSignIn.signInToSOLVEDEXAccount(creds);
        switch (result) {
        case ok:
            // On success, the auto-sign-in choice is persisted to the config file first. The view
            // is then refreshed and the file workbench is shown.
            getEngine().config.autoSignIn = autoSignIn;
        	getEngine().saveConfigPropertiesFile();
        	this.showData();
			getGCFileManager().showFileWorkbench(false);
			break;
        case noapp:
        	getGCFileManager().popup.alert(TITLE
        			, "You need to register GC File Manager"
        			, "Registration is free.");
        	break;
        case inactive:
           	getGCFileManager().popup.alert(TITLE
        			, "This account is deactivated!"
        			, "Contact support");
           	break;
        case other:
         	getGCFileManager().popup.alert(TITLE
        			, "Try checking the following:"
        			, "- Is your computer connected to the internet?" , "- Do you need to connect to a proxy server?");
          	break;
      	case password:
    		getGCFileManager().popup.alert(TITLE
        			, super.getMessages().getErrorMessage(116)
        			, "Try again.");
        	break;
        case usernotfound:
    		getGCFileManager().popup.alert(TITLE
        			, "You must register your email address."
        			, "Registration is free.");
        	break;
        }
    }

    @FXML private void onRegister() throws Exception {
    	getGCFileManager().showExternalBrowser(getEngine().crm.getFileManagerRegister());
    }
    
    /**
     * Does nothing when no row is selected. Once the user confirms, the table is refreshed whether
     * or not the delete succeeded. When the delete fails, an alert is shown before that refresh.
     */
    @FXML private void onDeleteAccount(javafx.event.ActionEvent evt) {
    	final String title = "Unlink Account";
    	OtherAccountRow r = tbOtherAccounts.getSelectionModel().getSelectedItem();
    	if (r == null) return;
    	// The confirmation names both the store ID and the account id, so the user can tell apart
    	// stores that share the same id.
    	if (getGCFileManager().popup.confirm(title, "Remove link to this '" + r.creds.getStoreID() + "' account?\n" + r.creds.getId())) {
    		boolean didDelete = getEngine().getCredentialsManager().deleteCredentialsStore(r.getStoreID());
    		if (!didDelete)
    			getGCFileManager().popup.alert(title, "This account cannot be removed");
         	this.showData();
    	}
    }

//Menu Events ======================================================================

    static class ExecMenuItemSelectAction implements EventHandler<ActionEvent> {
    	/**
    	 * The controller whose showData and popups the chosen constant's exec uses.
    	 */
    	GCAccountSettingsController owner;
    	final GCAccountSettingsController.SupportedAccountTypeEnum selected;
     	ExecMenuItemSelectAction(GCAccountSettingsController.SupportedAccountTypeEnum mnu, GCAccountSettingsController owner) {
    		selected = mnu;
    		this.owner = owner;
     	}
    	/**
    	 * A null selection is ignored; otherwise the constant's own prompt sequence runs.
    	 */
    	public void handle(ActionEvent event) {
    		if (this.selected == null) return;
    		this.selected.exec(owner);
       	}
    }
    
    /**
     * Double-clicking a row only posts an info message that signing in cannot be tested; no
     * sign-in is attempted.
     */
    static class DoubleClickedAccount extends MouseDoubleClickHandler<OtherAccountRow> {
      	private final GCFileManagerAbstractController parent;
    	protected DoubleClickedAccount(TableRow<OtherAccountRow> row, GCFileManagerAbstractController parent) {
    		super(row);
    		this.parent = parent;
    	}
    	@Override public void handleDoubleClick(javafx.scene.input.MouseEvent ev) {
    		try {
        		// Any Throwable raised while building this message is passed to parent.debug, so
        		// it never escapes into the mouse event handler.
        		parent.info("Cannot test signing into: " + getItem().getStoreID() + " " + getItem().getName());
    		} catch (Throwable  ev2) {
    			this.parent.debug(ev2);
    		}
    	}
    }

	//Events for creating different types of accounts =======================================================

    enum SupportedAccountTypeEnum {
    	/**
    	 * Three prompts: chain ID, security key and description. Cancelling any of them, or
    	 * entering a chain ID that fails SupplyChainFormat.isOK, ends the sequence with nothing
    	 * stored and no message shown.
    	 */
    	GCSupplyChain("Data Supply Chain") {
    		@Override protected void exec(GCAccountSettingsController parent) {

    			// Ask for supply chain ID -----------------------------------
    			String title = getTitle();
    			// The relay post URL is only shown to the user as a note in the first prompt; it
    			// is not stored with the credentials.
    			String serviceURL = parent.getEngine().config.getRelayService().postUrl();
    			final String line1="Paste your Supply Chain ID";
    			final String line2="This is 36 characters long";
    			final String line3 = "(Note: Current server is: " + serviceURL + ")";
    			String chainID = parent.getGCFileManager().popup.prompt(
    					title

    					, getStepMessage(parent, 1, 3, line1, line2, line3), null, true, null);
    			if (!SupplyChainFormat.isOK(chainID)) {
    				return;
        		}
    			//--------------------------------------------------------------
    			// Ask for security key
    			String securityKey = parent.getGCFileManager().popup.promptPassword(
    					title
    					, getStepMessage(parent, 2, 3, "Security Key", "This is provided by the owner"), null, true, null);
    			if (securityKey == null) return;
    			//------------------------------------------------------------
    			// Ask for user notes
    			String description = parent.getGCFileManager().popup.prompt(
    					title
    					, getStepMessage(parent, 3, 3, "Description for this supply chain", "Used to prompt you later"), null, true, null);
    			if (description == null) return;
    			//------------------------------------------------------------
    	    	confirmAndAdd(parent, SOLVEDEXCredentialsManager.WK_Prefixes.relay, title, chainID, securityKey, description);
    		}
    	},

    	/**
    	 * The description result is not null-checked here. Cancelling that step still ends without
    	 * storing anything, because confirmAndAdd returns on a null description. The user name is
    	 * passed as null, so only the API key and the description are stored.
    	 */
    	CKAN("CKAN Account") {
    		@Override protected void exec(GCAccountSettingsController parent) {

    			// Ask for API key -----------------------------------
    			String title = getTitle();
    			final String line1="Paste your CKAN API key";
    			final String line2="This is normally 36 characters long";
    			String apiKey = parent.getGCFileManager().popup.promptPassword(
    					title
    					, getStepMessage(parent, 1, 2, line1, line2), null, true, null);
    			if (apiKey == null) {
    				return;
        		}
    			
    			//------------------------------------------------------------
    			// Ask for user notes
    			String description = parent.getGCFileManager().popup.prompt(
    					title
    					, getStepMessage(parent, 2, 2, parent.getResourceMessage("GCAccountSettings.accountdesc"), "Used to prompt you later"), null, true, null);
     			//------------------------------------------------------------
    	    	confirmAndAdd(parent, SOLVEDEXCredentialsManager.WK_Prefixes.ckan, title, null, apiKey, description);
    		}
    	},

    	/**
    	 * Collects user name, password and description, each cancellable, then stores them under
    	 * the sftp prefix.
    	 */
    	SFTP("SFTP Account") {
    		@Override protected void exec(GCAccountSettingsController parent) {
    			String title = getTitle();

    			//------------------------------------------------------------
    			// Ask for user name
    			String userName = parent.getGCFileManager().popup.prompt(
    					title
    					, getStepMessage(parent, 1, 3, "Paste your user name"), null, true, null);
    			if (userName == null)   return;
    			//--------------------------------------------------------------
    			// Ask for password
    			String password = parent.getGCFileManager().popup.promptPassword(
    					title
    					, getStepMessage(parent, 2, 3, parent.getResourceMessage("common.password"), "This is provided by the SFTP service owner"), null, true, null);
    			if (password == null) return;
    			//------------------------------------------------------------
    			// Ask for user notes
    			String description = parent.getGCFileManager().popup.prompt(
    					title
    					, getStepMessage(parent, 3, 3, parent.getResourceMessage("GCAccountSettings.accountdesc"), "Used to prompt you later"), null, true, null);
    			if (description == null) return;
    			//------------------------------------------------------------

    	    	confirmAndAdd(parent, SOLVEDEXCredentialsManager.WK_Prefixes.sftp, title, userName, password, description);
    		}
    	},

    	/**
    	 * The address is checked by EmailAddressFormatVerifier right after entry. A non-null
    	 * result means invalid: its text is shown with error 114 and the sequence stops before the
    	 * password prompt.
    	 */
    	EmailInbox("Email Inbox") {
    		@Override protected void exec(GCAccountSettingsController parent) {
    			String title = getTitle();

    			//------------------------------------------------------------
    			// Ask for email address
    			String userName = parent.getGCFileManager().popup.prompt(
    					title
    					, getStepMessage(parent, 1, 3, "Enter your email address"), null, true, null);
    			if (userName == null)  return;
    			//------------------------------------------------------------
    			EmailAddressFormatVerifier verifier = new EmailAddressFormatVerifier();
    			DataValidationMsgEnum msg = verifier.validate(userName);
    			if (msg != null) {
    				parent.getGCFileManager().popup.alert(
    						title, parent.getMessages().getErrorMessage(114), msg.toString());
    				return;
    			}
    			//------------------------------------------------------------
    			// Ask for password
    			String password = parent.getGCFileManager().popup.promptPassword(
    					title
    					, getStepMessage(parent, 2, 3, parent.getResourceMessage("common.password")), null, true, null);
    			if (password == null)  return;
    			//--------------------------------------------------------------
    			// Ask for user notes
    			String description = parent.getGCFileManager().popup.prompt(
    					title
    					, getStepMessage(parent, 3, 3, parent.getResourceMessage("GCAccountSettings.accountdesc"), "Used to prompt you later"), null, true, null);
    			if (description == null)  return;
    			//------------------------------------------------------------
    	    	confirmAndAdd(parent, SOLVEDEXCredentialsManager.WK_Prefixes.emailinbox, title, userName, password, description);
    		}
    	},
    	
 	   	/**
 	   	 * Does not go through confirmAndAdd. It builds GCCredentialsSimpleImpl directly with a
 	   	 * fixed store ID and user name and calls storeCredentials itself, so an exception there is
 	   	 * not caught by an error popup as it is in confirmAndAdd.
 	   	 */
 	   	MCAtlyst("Metrocount Atlyst") {
    		@Override protected void exec(GCAccountSettingsController parent) {
    			String title = getTitle();

    			// Ask for password   --------------------------
    			String password = parent.getGCFileManager().popup.promptPassword(
    					title
    					, getStepMessage(parent, 1, 2, "API KEY"), null, true, null);
    			if (password == null) return;
    			//--------------------------------------------------------------

    			// Accounts have ID type, username, password, and description, but for Atlyst this simplifies to:
    			// username is just 'default' and the ID is always 'atlyst_0'.
    			final int INDEX = 0;
    			final String username = "default";
    			// Evaluates to "atlyst_0" on every run, so each Atlyst account added is stored
    			// under the same ID.
    			final String storeIDzzz = "atlyst_" + INDEX; 

     			//------------------------------------------------------------
    			// Ask for user notes
    			String description = parent.getGCFileManager().popup.promptString(
    					title
    					, new String[] {getStepMessage(parent, 2, 2, parent.getResourceMessage("GCAccountSettings.accountdesc"))}, "My Atlyst Account", true, null);
    			if (description == null)  return;
    			
    	        if (!confirmStore(parent, title, description)) return;
     	       	GCCredentialsSimpleImpl impl = new GCCredentialsSimpleImpl(storeIDzzz, username, password);
     	       	impl.description = description;
     	      	parent.getEngine().getCredentialsManager().storeCredentials(impl);
       	        parent.showData();
    		}
    	},

    	/**
    	 * A five-step sequence for accounts with a free-form store ID, user name, password,
    	 * address and description. It stores its own GCCredentialsSimpleImpl so that the address
    	 * can be set on it.
    	 */
    	Other("General Service Account") {
    		@Override protected void exec(GCAccountSettingsController parent) {
    			// Adds other type of account, ID must not match a well-known prefix as these are reserved.
    			String title = getTitle();

    			// Ask for ID   --------------------------
    			String storeID = parent.getGCFileManager().popup.prompt(
    					title
    					, getStepMessage(parent, 1, 5, "Enter Service ID"), null, true, null);
    			if (storeID == null) return;
    			//--------------------------------------------------------------
    			for (SOLVEDEXCredentialsManager.WK_Prefixes wkprefix : SOLVEDEXCredentialsManager.WK_Prefixes.values()) {
    				// An ID matching any well-known prefix ends the sequence silently, so reserved
    				// ID ranges can only be created by their dedicated constants.
    				if (wkprefix.matches(storeID)) return;
    			}

    			// Ask for user name ----------------------------------
    			String username = parent.getGCFileManager().popup.prompt(
    					title
    					, getStepMessage(parent, 2, 5, "Enter User Name"), null, true, null);
    			if (username == null) return;
    			//--------------------------------------------------------------

    			// Ask for password   --------------------------
    			String password = parent.getGCFileManager().popup.prompt(
    					title
    					, getStepMessage(parent, 3, 5, parent.getResourceMessage("common.password")), null, true, null);
    			if (password == null) return;
    			//--------------------------------------------------------------

    			// Ask for service address --------------------------
    			String address = parent.getGCFileManager().popup.prompt(
    					title
    					, getStepMessage(parent, 4, 5, parent.getResourceMessage("GCAccountSettings.address")), null, true, null);
    			if (address == null) return;
    			//--------------------------------------------------------------

      			//------------------------------------------------------------
    			// Ask for user notes
    			String description = parent.getGCFileManager().popup.prompt(
    					title
    					, getStepMessage(parent, 5, 5, parent.getResourceMessage("GCAccountSettings.accountdesc")), null, true, null);
    			if (description == null)  return;
    			
    	        if (!confirmStore(parent, title, description)) return;
     	       	GCCredentialsSimpleImpl impl = new GCCredentialsSimpleImpl(storeID, username, password);
     	       	impl.description = description;
     	       	impl.address = address;
     	      	parent.getEngine().getCredentialsManager().storeCredentials(impl);
       	        parent.showData();
    		}
    	}
    	;
    	/**
    	 * Bare display name: getTitle prefixes it with "Add ", while toString returns it
    	 * unchanged.
    	 */
    	public final String _title;
    	
    	/**
    	 * Formats the "GCAccountSettings.stepxy" resource with the step number and the total, then
    	 * adds each action on its own line. For example, step 2 of 3 with "Security Key" and "This
    	 * is provided by the owner" gives the formatted header, then "\nSecurity Key\nThis is
    	 * provided by the owner". The resource template must accept two integer arguments, or
    	 * String.format throws.
    	 */
    	protected String getStepMessage(GCFileManagerAbstractController controller, int step, int stepTotal, String... actions) {
    		String msg1 = String.format(controller.getResourceMessage("GCAccountSettings.stepxy"), step, stepTotal);
    		StringBuilder result = new StringBuilder(msg1);
    		for (int i=0; i<actions.length; i++) {
    			result.append('\n');
    			result.append(actions[i]);
    		}
    		return result.toString();
    	}
    	
         /**
          * Returns true only when the user accepts the store-account confirmation, which shows the
          * description as detail.
          */
         protected boolean confirmStore(GCAccountSettingsController parent, String title, String description) {
        	return parent.getGCFileManager().popup.confirm(title, parent.getResourceMessage("GCAccountSettings.storeaccount")
        			, description);
        }

       	/**
       	 * The shared final step for the prefix-based types: it aborts on a null description, asks
       	 * for confirmation, then stores under the given well-known prefix. A storage exception is
       	 * shown as an error popup, and the view is refreshed afterwards whether or not storing
       	 * succeeded.
       	 */
       	protected void confirmAndAdd(GCAccountSettingsController parent, SOLVEDEXCredentialsManager.WK_Prefixes prefix, String title, String userName, String password, String description) {

    		// Notes field should be filled in for EVERY account.
			if (description == null) return;
			//------------------------------------------------------------

	        if (!confirmStore(parent, title, description)) return;
	        
	       	GCCredentials creds = null;
	      	try {
				creds = parent.getEngine().getCredentialsManager().storeCredentials(prefix, userName, password, description);
			} catch (Exception e) {
				parent.getGCFileManager().popup.error(this, title, e);
			}
      	    parent.showData();
      }
       SupportedAccountTypeEnum(String title) {
    	    _title = title;
    	}
    	/**
    	 * Produces dialog titles such as "Add SFTP Account" from the constant "SFTP Account".
    	 */
    	public String getTitle() {
    		return "Add " + _title;
    	}
    	@Override public String toString() {
    		return _title;
    	}
    	// abstract method for each enum to implement
    	protected abstract void exec(GCAccountSettingsController parent);
    }
    
    //Class for each row of table to display the 'other' accounts ============================================================
    
    public static class OtherAccountRow {
    	/**
    	 * A read-only adapter that exposes one credentials store to the table through getters
    	 * named to match the column property names.
    	 */
    	private final GCCredentialsStore store;
    	private final GCCredentials creds;
    	public OtherAccountRow (GCCredentialsStore store) {
    		this.store = store;
    		// The store's contents are read and cast once at construction, so a row reflects the
    		// credentials as they were when showData built it.
    		this.creds = (GCCredentials)store.get();
    	}
    	public  String getStoreID() { return this.store.getStoreID(); }
    	/**
    	 * The "name" column shows the credentials id, such as a user name or email address.
    	 */
    	public String getName() {  return this.creds.getId();}
    	public String getDescription() { return this.creds.getDescription(); }
    	public String getAddress() { return this.creds.getAddress(); }
    	/**
    	 * Reports only whether a password exists: any non-null value, even an empty string, counts
    	 * as set.
    	 */
    	public Boolean getPasswordSet()  { return this.creds.getPassword() != null; }
    	/**
    	 * An update time above 0 is shown as an ISO 8601 date without a time. A time of 0 or below
    	 * yields null, which leaves the cell blank.
    	 */
    	public String getLastUpdate()  { return (this.creds.getUpdateTime() > 0) ? RawFmtUtils.ISO8601_DATEONLY_format(this.creds.getUpdateTime()) : null; }

    	@Override public String toString() {
    		return getStoreID() + " " + getName() + " " + getAddress() + " " + getDescription();
    	}
    }
}
