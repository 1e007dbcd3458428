/*
 * Callback that takes a station ID and opens that station's traffic view in the file manager.
 */
package solvedex.filemanager.d2v;

import java.util.function.Consumer;

public class ShowGCTrafficAdapter implements Consumer<String> {

    private final DetectorToVehicleConversionController parent;
    ShowGCTrafficAdapter(DetectorToVehicleConversionController parent) {
        this.parent = parent;
    }

    @Override
    public void accept(String stationID) {
        // A null station ID is ignored without shrinking the window.
        if (stationID==null)
            return;

        // The conversion window is shrunk before the traffic view opens.
        parent.shrink();
        parent.getGCFileManager().openGCTraffic(stationID, 0, 0, true);
    }
}
