/*
 * Shows a table of per-ID object counts, one row per ObjectCounts passed to setCurrentCounts,
 * which clears and rebuilds all rows on each call. Each row reads its totals from the summary
 * taken when the row is built.
 */
package solvedex.filemanager;

import java.util.Collection;

import javafx.fxml.FXML;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

/** summary counts of vehicles, pedestrians, etc. */
public class AIVehicleDetectionRealTimeSummaryController 
{
    @FXML TableView<TBCounter> tbCounters;
    @FXML TableColumn<TBCounter,String> colID;
    @FXML TableColumn<TBCounter,Integer> colCars;
    @FXML TableColumn<TBCounter,Integer> colBuses;
    @FXML TableColumn<TBCounter,Integer> colTrucks;
    @FXML TableColumn<TBCounter,Integer> colPeople;

    @FXML public void initialize() 
    {
        // PropertyValueFactory upper-cases the first letter of the name, so "iD" resolves to getID
        // and "pedestrians" to getPedestrians.
        colID .setCellValueFactory(new PropertyValueFactory("iD"));
        colCars.setCellValueFactory(new PropertyValueFactory("cars"));
        colTrucks.setCellValueFactory(new PropertyValueFactory("trucks"));
        colBuses.setCellValueFactory(new PropertyValueFactory("buses"));
        colPeople.setCellValueFactory(new PropertyValueFactory("pedestrians"));
    }
    
    
    public void clear()
    {
        this.tbCounters.getItems().clear();
    }
    
    public void setCurrentCounts(Collection<ObjectCounts> counts)
    {
        this.tbCounters.getItems().clear();
        for (ObjectCounts oc : counts)
        {
            TBCounter counter = new TBCounter(oc);
            this.tbCounters.getItems().add(counter);
        }
    }
    
    /**
     * The summary is fetched once in the constructor, so a row keeps the counts of that moment
     * until setCurrentCounts builds fresh rows.
     */
    public static class TBCounter
    {
        ObjectCounts count;
        ObjectCounts.CountForTimeBin summary;
        
        TBCounter(ObjectCounts oc)
        {
            this.count = oc;
            this.summary = count.getSummary();
        }
        
        public String getID() { return count.ID; }
        public int getCars() { return this.summary.getCars(); }
        public int getTrucks() { return this.summary.getTrucks(); }
        public int getBuses() { return this.summary.getBuses(); }
        public int getPedestrians() { return this.summary.getPedestrians(); }
    }
}
