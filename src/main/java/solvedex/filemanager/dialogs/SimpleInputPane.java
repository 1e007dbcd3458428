package solvedex.filemanager.dialogs;

import solvedex.domod.IdDescImpl;
import solvedex.filemanager.GCFileManager;
import solvedex.traffic.formats.IdDesc;

import java.util.ArrayList;

import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.util.StringConverter;

/**
 * displays a simple one-line text prompt, along with an input field.
 */
public class SimpleInputPane extends DialogPane {

    @FXML
    public TextField inputMessage;

    @FXML
    private PasswordField inputPassword;

    /**
     * Matches by description text, so when two items share a description fromString returns the
     * first one.
     */
    static class InputComboboxConverter extends StringConverter<IdDesc> {

        private final SimpleInputPane parent;
        InputComboboxConverter(SimpleInputPane parent) {
            this.parent = parent;
        }

        @Override
        public IdDesc fromString(String desc) {
            for (IdDesc i : parent.inputCombobox.getItems()) {
                if (i.getDescription().equals(desc)) {
                    return i;
                }
            }
            return null;
        }

        @Override
        public String toString(IdDesc item) {
            return item != null ? item.getDescription() : null;
        }
    }

    @FXML
    public ComboBox<IdDesc> inputCombobox;

    @FXML
    private Label labelMessage;

    /**
     * Constructor
     * @param fileManager -
     * @param title what will appear at the top of the dialog
     */
    public SimpleInputPane(GCFileManager fileManager, String title) {
        super(fileManager, title);
        // Runs after the FXML load in the super constructor, so inputCombobox is already injected
        // here.
        inputCombobox.setConverter(new InputComboboxConverter(this));
    }

    /**
     * change the input control to be a combobox (choice list).
     * @param options -
     * @param value the value to be pre-selected
     */
    public void setInput(Object[] options, String value) {
        inputMessage.setVisible(false);
        inputMessage.setPrefWidth(0);
        inputPassword.setVisible(false);
        inputPassword.setPrefWidth(0);
        inputCombobox.setVisible(true);

        ArrayList<IdDesc> items = new ArrayList<>();
        // Every option is wrapped as an IdDescImpl; getInput later returns the item's id, not its
        // description.
        for (Object o : options) {
            items.add(toSimpleInputPaneItem(o));
        }
        inputCombobox.getItems().setAll(items);
        // The preselected value is a new wrapper object, not one of the list items, so it is
        // selected only if the wrapper's equality matches a list item.
        inputCombobox.setValue(toSimpleInputPaneItem(value));
        inputType = InputTypeEnum._choice;
    }

    private IdDescImpl toSimpleInputPaneItem(Object o) {
        if (o == null) {
            return new IdDescImpl("");
        }
        if (o instanceof String) {
            return new IdDescImpl((String) o);
        }
        if (o instanceof Number) {
            return new IdDescImpl(((Number) o));
        }
        if (o instanceof Boolean) {
            return new IdDescImpl(((Boolean) o));
        }
        if (o instanceof IdDescImpl) {
            return (IdDescImpl) o;
        }
        if (o instanceof IdDesc) {
            return new IdDescImpl((IdDesc) o);
        }
        if (o instanceof Enum) {
            return new IdDescImpl(((Enum<?>) o).name());
        }

        return new IdDescImpl(o.toString());
    }

    /**
     * helper function for setting a boolean
     * @param defaultValue -
     */
    public void setInput(Boolean defaultValue) {
        // defaultValue must not be null; offers true and false as the two choices.
        setInput(new Object[]{true, false}, defaultValue.toString());
    }

    /**
     * change the interior data-entry control to be a TextField, and set up so that it can be numeric (or not)
     *
     * @param value the value to be displayed in the prompt
     * @param treatAsNumeric if the control is of type string, but the value can be parsed as a number, then set to true for this method to build a number-entry TextField.
     */
    public void setInput(Object value, boolean treatAsNumeric) {

        if (value instanceof Boolean) {
            setInput(((Boolean) value));
            return;
        }
        inputType = InputTypeEnum._string;
        inputCombobox.setVisible(false);
        TextField tfToUse = null;
        // isSecret must be set before this call, since it decides which field is shown.
        if (isSecret) {
            inputMessage.setVisible(false);
            tfToUse = inputPassword;
        } else {
            inputPassword.setVisible(false);
            tfToUse = inputMessage;
        }
        tfToUse.setVisible(true);

        if (value == null) {
            tfToUse.setPromptText(null);
            tfToUse.clear();
        } else {
            tfToUse.setText(value.toString());
            tfToUse.setPromptText(value.toString());
        }

        // A null value with treatAsNumeric throws here and is caught, so it falls back to plain
        // text.
        try {
            if (treatAsNumeric) {
                Double.parseDouble(value.toString());
            }
        } catch (Exception e) {
            // the value is not a number, so fall back to plain text
            treatAsNumeric = false;
        }

        if (treatAsNumeric) {
            tfToUse.setPrefWidth(140);
            inputType = InputTypeEnum._number;
            // Uses the "#" pattern, so only numbers without a decimal part will parse.
            DialogInputHelper.setNumeric(tfToUse, "#");
        } else {
            // Clears any numeric filter left from an earlier call on the same field.
            tfToUse.setTextFormatter(null);
            tfToUse.setPrefWidth(1000);
        }
    }

    enum InputTypeEnum {
        _string,
        _number,
        _choice,
        _file
    }

    private InputTypeEnum inputType = InputTypeEnum._string;

    public boolean returnBlanksAsNull = true;
    /**
     * default false
     */
    public boolean isSecret = false;

    /**
     * call this AFTER the OK button has been pressed
     * @return the value that the user entered.  blank or null corresponds to user pressing OK with no value (blank is returned as null if returnBlanksAsNull=true).
     *
     */
    @SuppressWarnings("UnusedReturnValue")
    public String getInput() {
        String result = null;
        // Which control is read depends on combobox visibility, not on inputType.
        if (inputCombobox.isVisible()) {
            IdDesc item = inputCombobox.getValue();
            if (item != null) {
                result = item.getId();
            }
        } else {
            result = isSecret ? inputPassword.getText() : inputMessage.getText();
        }
        if (result == null) {
            return null;
        }
        // An empty string becomes null by default; set returnBlanksAsNull to false to tell "OK
        // with blank" apart from no selection.
        if (returnBlanksAsNull && result.length() == 0) {
            return null;
        } else {
            return result;
        }
    }

    /**
     * what to display in the prompt (null hides the label)
     * @param message -
     */
    public void setMessage(String message) {
        if (message != null) {
            Tooltip tt = new Tooltip(message);
            inputCombobox.setTooltip(tt);
            labelMessage.setTooltip(tt);
            labelMessage.setText(message);
            labelMessage.setVisible(true);
        } else {
            labelMessage.setVisible(false);
        }
    }

    @Override
    protected void onShow() {  }
}
