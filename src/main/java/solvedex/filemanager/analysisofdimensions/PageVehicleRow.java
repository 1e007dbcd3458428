/*
 * Gathers vehicle rows for a page of fixed size. isReady is true only while the count equals the
 * page size, for example after exactly 50 adds with a page size of 50.
 */
package solvedex.filemanager.analysisofdimensions;

import solvedex.filemanager.VehicleTableRow;

import java.util.ArrayList;
import java.util.List;

public class PageVehicleRow {
    final int PAGE_SIZE;
    
    public PageVehicleRow( int pageSize ) {
        this.PAGE_SIZE = pageSize;
    }
    
    int START_PAGE = 0;
    public final List<VehicleTableRow> selectedVehicles = new ArrayList<>();

    public void add( VehicleTableRow vehicleRow ) { 
        selectedVehicles.add( vehicleRow );
    }

    public boolean isReady() {
        return selectedVehicles.size() == PAGE_SIZE;
    }
}
