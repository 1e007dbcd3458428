/*
 * Menu action that opens the axis editor popup for a report tab, for the X axis when constructed
 * with true and for the Y axis otherwise.
 */
package solvedex.filemanager.filedisplaytabs;

import solvedex.filemanager.EditReportAxisController;
import solvedex.filemanager.GCFileManager;

import java.util.function.Consumer;

public class EditReportAxisAction  implements Consumer<NumericChartTabData> {

    private final GCFileManager gcfm;
    private EditReportAxisController.EditReportAxisEnum axis;

    EditReportAxisAction(GCFileManager gcfm,boolean X_or_Y){
        this.gcfm = gcfm;
        axis = X_or_Y ? EditReportAxisController.EditReportAxisEnum.X :
                EditReportAxisController.EditReportAxisEnum.Y;
    }

    @Override
    public void accept(NumericChartTabData reportTab) {
        // The tab is passed through so the popup edits that report's axis.
        gcfm.popupWindows.showEditReportAxis(axis,reportTab);
    }
}
