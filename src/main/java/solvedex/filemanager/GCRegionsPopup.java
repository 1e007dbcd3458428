/*
 * Builds a small JavaFX popup for picking a regional supplier. A region combo box is filled from
 * the browser's countries and their regions. A supplier combo box is refilled each time a region
 * is chosen, and the chosen supplier's operator and name appear in a label. OK passes the chosen
 * supplier to the callback given at construction and hides the popup, while Cancel only hides it.
 * Construction leaves both lists empty, so refreshCountries must be called before the popup is of
 * use.
 */
package solvedex.filemanager;

import solvedex.domod.ResourceMessages;
import solvedex.gcfuri.browser.GCFWebBrowser;
import solvedex.gcfuri.protocol.DomainInfo;
import solvedex.gcfuri.protocol.DomainSupplier;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextAlignment;
import javafx.stage.Popup;
import javafx.stage.Window;

public class GCRegionsPopup  {
    private Popup popup;
    private VBox content = new VBox();
    private HBox topLine = new HBox();
    private HBox bottomLine = new HBox();
    private Button btnOK = new Button();
    private Button btnCancel = new Button();
    private Label title;
    private Label currentSelected;
    private ComboBox<DomainInfo> cbRegions = new ComboBox<>();
    private ComboBox<DomainSupplier> cbSuppliers = new ComboBox<>();
    private final Window owner;
    private final GCFWebBrowser browser;
    /**
     * Receives the selected supplier when OK is pressed. It may be null, in which case OK only
     * hides the popup.
     */
    private final Consumer<DomainSupplier> onOK;
    private ResourceMessages messages;

    /**
     * Builds the whole control tree at once. Nothing appears until show or toggle is called.
     */
    protected GCRegionsPopup(Window own, GCFWebBrowser browser, ResourceMessages messages, Consumer<DomainSupplier> onOK) {
        this.owner = own;
        this.browser = browser;
        this.messages = messages;
        this.onOK = onOK;
        init();
    }

    private void init() {
        this.popup = new Popup();
        title = new Label(messages.getResourceMessage("EditGCURIPane.regionalsuppliers"));
        btnOK.setText(messages.getResourceMessage("common.ok"));
        btnCancel.setText(messages.getResourceMessage("common.cancel"));

        currentSelected = new Label();
        currentSelected.setTextAlignment(TextAlignment.CENTER);

        // EVENT HANDLERS
        btnCancel.setOnAction(e -> {
            this.popup.hide();
        });

        btnOK.setOnAction(e -> {
            DomainSupplier supp = cbSuppliers.getValue();
            // Nothing is passed on when no supplier is chosen or no callback was given, but the
            // popup hides either way.
            if (supp != null && onOK != null) {
                onOK.accept(supp);
            }
            this.popup.hide();
        });

        // Choosing a region reloads its suppliers. If the lookup throws, the supplier list is left
        // exactly as it was.
        cbRegions.setOnAction(e -> {
            try {
                refreshSuppliers();
            } catch (Exception e1) {
                // errors while loading suppliers are ignored
            }
        });

        cbSuppliers.setOnAction(e -> {
            DomainSupplier s = cbSuppliers.getValue();
            if (s != null) {
                currentSelected.setText(s.getOperator() + ": " + s.getName());
            } else {
                // Clears the label when the supplier value is cleared, as refreshSuppliers does
                // when the region has zero or several suppliers.
                currentSelected.setText(null);
            }
        });

        // APPEARANCE
        content.setSpacing(5);
        content.setStyle("-fx-background-color: white; -fx-border-color: black; -fx-border-width: 1; -fx-border-radius: 3; -fx-padding: 10;");

        cbSuppliers.setMinWidth(200);

        btnOK.setMinWidth(80);
        btnCancel.setMinWidth(80);

        topLine.setSpacing(5);
        currentSelected.setPadding(new javafx.geometry.Insets(10));
        bottomLine.setSpacing(10);
        bottomLine.setAlignment(Pos.CENTER);
        bottomLine.getChildren().addAll(btnOK, btnCancel);
        topLine.getChildren().addAll(cbRegions, cbSuppliers);

        // ADD TO CONTAINERS
        content.getChildren().addAll(
                title,
                topLine,
                currentSelected,
                bottomLine
        );

        // A Popup only displays what is in its content list, so without this line the popup would
        // show nothing.
        this.popup.getContent().add(content);

    }

    public int numberOfRegions() {
        return cbRegions.getItems().size();
    }

    public boolean isShowing() {
        return this.popup.isShowing();
    }

    public void toggle() {
        if (!isShowing()) {
            show();
        } else {
            close();
        }
    }

    public void show() {
        // Positioned relative to the owner window fixed at construction.
        this.popup.show(owner);
    }

    public void close() {
        this.popup.hide();
    }

    /**
     * The supplier list is emptied so that no supplier from the old region stays selectable. If
     * the lookup throws, the regions stay cleared and the suppliers are left untouched.
     */
    public void refreshCountries() throws Exception {
        cbRegions.getItems().clear();
        List<DomainInfo> countriesAndStates = getCountriesAndStates(browser);
        cbRegions.getItems().addAll(countriesAndStates);
        cbSuppliers.getItems().clear();
    }

    /**
     * Flattens countries and their regions into one list in which each country is followed
     * directly by its own regions. For example, countries A and B, where A has regions A1 and A2,
     * give A, A1, A2, B. The browser is asked once for the countries and once per country for its
     * regions, and any failure aborts the whole list.
     */
    public static List<DomainInfo> getCountriesAndStates(GCFWebBrowser b) throws Exception {
        List<DomainInfo> result = new ArrayList<>();
        List<DomainInfo> countries = b.getCountries();
        for (DomainInfo c : countries) {
            List<DomainInfo> states = b.getRegions(c);
            result.add(c);
            for (DomainInfo s : states) {
                result.add(s);
            }
        }
        return result;
    }

    public void refreshSuppliers() throws Exception {
        // The region value is whatever is currently chosen, and it is null when nothing is chosen.
        List<DomainSupplier> suppliers = browser.getSuppliers(cbRegions.getValue());

        cbSuppliers.getItems().setAll(suppliers);
        // A single supplier is selected automatically, which changes the value and so also fills
        // the label through the supplier handler. With zero or several suppliers, any earlier
        // choice is cleared, so OK passes nothing until the user picks one.
        if (cbSuppliers.getItems().size() == 1) {
            cbSuppliers.getSelectionModel().select(0);
        } else {
            cbSuppliers.setValue(null);
            cbSuppliers.getSelectionModel().clearSelection();
        }
    }
}
