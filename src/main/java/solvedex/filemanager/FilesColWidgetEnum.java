/*
 * Control columns for the files table: each constant builds a fresh control for one row from that
 * row's computed values, and its property ID matches a get_control_ getter of the row wrapper.
 */
package solvedex.filemanager;

import javafx.scene.control.Control;
import javafx.scene.control.ProgressIndicator;

public enum FilesColWidgetEnum {

    adt(null, "ADT Power"){
        @Override public Control newControl(FilesTableRowWrapper_File file) {
            Number ADT = file.get_gcfvalue_adt();
            // Without an ADT value this returns null instead of an indicator.
            if( ADT == null )return null;
            //ToDo: normalize indicator to bigger data ranges, maybe by understanding ADT.

            //log10 ( 1,000,000 ) -> 6, thus div by 7 to keep the indicator below 1.0
            double indicatorValue = Math.log10( ADT.doubleValue() ) / 7;
            // Example: ADT 1,000 gives log10 of 3, divided by 7, about 0.43.
            ProgressIndicator result = new ProgressIndicator(indicatorValue);
            return result;
        }
    }
    ;
    private final String controlDesc;
    public final String textResourceID;
    
    FilesColWidgetEnum(String rID, String cD){
        this.textResourceID = rID;
        this.controlDesc = cD;
    }
    public String getDescription(){
        return controlDesc;
    }

    public int getTableColWidth() {
        return 80;
    }

    public String getTreeItemPropertyID(){
        return "_control_" + name();
    }

    public abstract Control newControl(FilesTableRowWrapper_File file);
}
