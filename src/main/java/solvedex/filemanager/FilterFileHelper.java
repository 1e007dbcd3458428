/*
 * Turns a combo box of filter types, a value text field and an optional toggle button into a
 * WorkbenchRowFilter that is handed to a consumer. The combo lists an empty first entry and then
 * every enum value, each shown by its description. Picking a type or typing a value unchecks the
 * toggle, so the user must press it again to send the filter. A toggle press builds the filter
 * from the current name, value and check state, and turning it off clears both fields first.
 * setValues fills the fields and the toggle from a saved filter.
 */
package solvedex.filemanager;

import solvedex.domod.ResourceMessages;
import solvedex.filemanager.GCFileManagerCurrentProject.WorkbenchRowFilter;

import java.util.ArrayList;
import java.util.function.Consumer;

import javafx.event.ActionEvent;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.util.StringConverter;

public class FilterFileHelper {
    private final ComboBox<MultiFileExportFilterEnum> cbFilterType;
    private final TextField txtFilterValue;
    private MFExportFilterStringConverter converter ;
    private Consumer<GCFileManagerCurrentProject.WorkbenchRowFilter> onFilterApplied;
    private ToggleButton bnToggle;

    public FilterFileHelper(ComboBox<MultiFileExportFilterEnum> cb, TextField txtFilterValue, ResourceMessages resources) {
        cbFilterType = cb;
        this.txtFilterValue = txtFilterValue;
        converter = new MFExportFilterStringConverter(resources);

        cbFilterType.setConverter(converter);
        ArrayList<MultiFileExportFilterEnum> items = new ArrayList<>();
        // The leading null entry means "no filter"; the converter shows it as null text.
        items.add(null);
        for (MultiFileExportFilterEnum e: MultiFileExportFilterEnum.values()) {
            items.add( e);
        }
        cbFilterType.getItems().setAll(items);

        cbFilterType.setOnAction(a->cbFilterTypeChanged(a));
        cb.setEditable(false);
        // Any key press unchecks the toggle, so an edited value is not sent until the toggle is
        // pressed again.
        txtFilterValue.setOnKeyPressed(ke-> txtFilterValueChanged());
        setTextValueWidth(220);
    }

    public String getName() {
        MultiFileExportFilterEnum result =  cbFilterType.getValue();
        return result != null ? result.name() : null;
    }
    public String getValue() {
        return txtFilterValue.getText();
    }

    public void setTextValueWidth(int value) {
        this.txtFilterValue.setPrefWidth(value);
    }

    /**
     * Without a toggle button, filters always count as applied.
     */
    public boolean getShouldApply() {
        return bnToggle == null ? true : bnToggle.isSelected();
    }

    private void setValues(String fType, String fValue) {
        MultiFileExportFilterEnum fT = null;
        if (fType != null) {
            try {
                // A name that matches no enum constant is ignored, so the combo is cleared to the
                // empty entry.
                fT = MultiFileExportFilterEnum.valueOf(fType);
            } catch (Exception ne) {}
        }
        cbFilterType.setValue(fT);
        txtFilterValue.setText(fValue);

    }


    protected void clearValues() {
        setValues(null, null);
    }

    private void cbFilterTypeChanged(ActionEvent o) {
        if (!(o.getTarget() instanceof ComboBox)) return;
        boolean resetFilter = false;
        ComboBox<MultiFileExportFilterEnum> cb = (ComboBox<MultiFileExportFilterEnum>) o.getTarget();
        // Let's show some info.
        try {
            // Picking the empty entry makes getValue return null, and the exception path clears
            // the prompt and text and marks the filter for reset.
            txtFilterValue.setPromptText(cb.getValue().getPrompt(converter.resources));
        } catch (Exception e) {
            txtFilterValue.setPromptText(null);
            txtFilterValue.clear();
            resetFilter = true;
        }
        if (bnToggle != null ) bnToggle.setSelected(false);
        // With the toggle now unchecked, bnToggleChanged clears both fields and sends a filter
        // with no name, no value and applies set to false.
        if (resetFilter) {
            this.bnToggleChanged();
        }
    }

    private void txtFilterValueChanged() {
        if (bnToggle != null ) bnToggle.setSelected(false);
    }

    private void bnToggleChanged() {
        if (this.onFilterApplied == null) return;
        // Turning the toggle off clears the fields before the filter is built, so, for example,
        // unchecking with a type chosen and text "abc" sends a null name, a null value and false.
        if (!this.bnToggle.isSelected()) {
            setValues(null, null);
        }
        this.onFilterApplied.accept(
                new WorkbenchRowFilter(getName(), getValue(), this.bnToggle.isSelected())
        );
    }



    public void setToggle(ToggleButton bnT) {
        this.bnToggle = bnT;
        // The toggle's handler is attached only here, so a filter is sent only after the toggle
        // has been set through this method.
        this.bnToggle.setOnAction(a->this.bnToggleChanged());
    }

    public void setOnFilterApplied(Consumer<WorkbenchRowFilter> c) {
        this.onFilterApplied = c;
    }



    public void setValues(WorkbenchRowFilter workbenchRowFilter) {
        if (workbenchRowFilter != null) {
            setValues(workbenchRowFilter.fType, workbenchRowFilter.value);
            // A saved filter with no type always restores the toggle unchecked, whatever its
            // applies flag says.
            if (bnToggle != null) bnToggle.setSelected(workbenchRowFilter.fType != null ? workbenchRowFilter.applies : false);
        }
        else {
            clearValues();
        }
    }

    static class MFExportFilterStringConverter extends StringConverter<MultiFileExportFilterEnum> {
        private final ResourceMessages resources;

        MFExportFilterStringConverter(ResourceMessages r) {
            this.resources = r;
        }

        @Override
        public String toString(MultiFileExportFilterEnum e) {
            if (e == null) {
                return null;
            }
            return e.getDescription(resources);
        }

        @Override
        public MultiFileExportFilterEnum fromString(String s) {
            for (MultiFileExportFilterEnum e: MultiFileExportFilterEnum.values()) {
                // Finds the constant whose description equals the text by checking each value in
                // turn; text matching no description gives null.
                if (e.getDescription(resources).equals(s)) return e;
            }
            return null;
        }
    }
}
