/*
 * Shows each vehicle class of a classification system as one row of a JavaFX table, with the class
 * defaults, its rules as text, and statistics gathered from a file for that class. initialize
 * binds every column to a ClassificationRow getter by property name. setClassificationSystem
 * builds one row per class ID. Each row owns a ChannelClassCountData whose counts and sums grow
 * through inc and add and are zeroed by clearSums. Those fields are plain values rather than
 * JavaFX properties, so the table only shows new numbers after refresh. A double-click on a row
 * hands that row to the consumer given to setOnDoubleClickRow.
 */
package solvedex.filemanager;

import solvedex.domod.DecimalFormatEnum;
import solvedex.traffic.classification.VCRule;
import solvedex.traffic.classification.VehicleClassification;
import solvedex.traffic.classification.VehicleClassificationSystem;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

import java.util.ArrayList;
import java.util.function.Consumer;

import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;

public class ClassificationSystemRulesTableController extends GCFileManagerAbstractController {
    
    /**
     * Each item is one ClassificationRow, and the columns below read their cells from its getters.
     */
    @FXML private TableView<ClassificationRow> tbSelectedClasses;
  
    
    @FXML private TableColumn<ClassificationRow,Integer>    colId;
    @FXML private TableColumn<ClassificationRow,String>     colCode;
    @FXML private TableColumn<ClassificationRow,String>     colDescription;
    @FXML private TableColumn<ClassificationRow,Double>     colPCU;
    @FXML private TableColumn<ClassificationRow,Integer>    colMass;
    @FXML private TableColumn<ClassificationRow,Double>     colESAL;
    @FXML private TableColumn<ClassificationRow,Double>     colAxles;
    @FXML private TableColumn<ClassificationRow,String>     colRules;
    @FXML private TableColumn<ClassificationRow,Integer>    colFileCurrentVCount;
    @FXML private TableColumn<ClassificationRow,Integer>    colFileRuleVCount;
    @FXML private TableColumn<ClassificationRow,String>     colFileAxles;
    @FXML private TableColumn<ClassificationRow,String>     colFileMass;
    @FXML private TableColumn<ClassificationRow,String>     colFileLength;
    @FXML private TableColumn<ClassificationRow,String>     colFileWBase;
    
    
    @FXML
    private void initialize() throws Exception {
        {
            // PropertyValueFactory first looks for a property method and then capitalises the
            // first letter to find a getter, so "iD" resolves to getID(), which a name of "id"
            // would not reach.
            colId.setCellValueFactory( new PropertyValueFactory<>("iD"));
            colCode.setCellValueFactory( new PropertyValueFactory<>("code"));
            colDescription.setCellValueFactory( new PropertyValueFactory<>("description"));   
            // getDefaultPCU returns null for a zero or negative default, so such a cell is drawn
            // empty rather than showing 0.
            colPCU.setCellValueFactory( new PropertyValueFactory<>("defaultPCU"));
            colMass.setCellValueFactory( new PropertyValueFactory<>("defaultMass"));
            colESAL.setCellValueFactory( new PropertyValueFactory<>("defaultESAL"));
            colAxles.setCellValueFactory( new PropertyValueFactory<>("defaultAxles"));   
        }
        // hide some fields
        {
            // These columns stay bound to their getters, so making them visible again needs no
            // further setup.
            colMass.setVisible(false);
            colESAL.setVisible(false);
            colAxles.setVisible(false);
        }
        
        {
            // The rules text holds one rule per line, so a row grows taller when a class has
            // several rules.
            colRules.setCellValueFactory( new PropertyValueFactory<>("rules"));   
            
            // These columns read the row's sum object; getters run when cells are drawn, so
            // changed sums appear only after refresh().
            colFileCurrentVCount.setCellValueFactory( new PropertyValueFactory<>("fileCurrentVCount"));
            colFileRuleVCount.setCellValueFactory( new PropertyValueFactory<>("fileRuleVCount"));    
            colFileAxles.setCellValueFactory( new PropertyValueFactory<>("fileAxles"));
            colFileMass.setCellValueFactory( new PropertyValueFactory<>("fileMass"));   
            colFileLength.setCellValueFactory( new PropertyValueFactory<>("fileLength"));
            colFileWBase.setCellValueFactory( new PropertyValueFactory<>("fileWBase"));
        }
    }    
    
    /**
     * Installs a row factory in which every row gets its own double-click handler that passes the
     * row's item to the given consumer.
     */
    public void setOnDoubleClickRow(Consumer<ClassificationRow> e) {
        tbSelectedClasses.setRowFactory((TableView<ClassificationRow> tv) -> {
            TableRow<ClassificationRow> row = new TableRow<>();
            row.setOnMouseClicked(new DoubleClickedClassification(row,e));
            return row;
        });
    }
    
 
    /** Populates table with classes */
    public void setClassificationSystem(VehicleClassificationSystem m_ClassificationSystem) {
        // The rows are collected first and then applied with a single setAll, which replaces all
        // earlier rows; a null system therefore leaves the table empty.
        ArrayList<ClassificationRow> al =new ArrayList();
        {
            // fill columns, with classification info
            if (m_ClassificationSystem!=null) {
                 // Rows appear in the order in which getClassIDs iterates.
                 for (Integer classID:m_ClassificationSystem.getClassIDs()) {
                     VehicleClassification vc = m_ClassificationSystem.getVehicleClass(classID);
                     al.add(new ClassificationRow(vc,m_ClassificationSystem));
                 }
            }
            tbSelectedClasses.getItems().setAll(al);
        }
    }
    
    public ObservableList<ClassificationRow> getItems() {
        return tbSelectedClasses.getItems();
    }
    
    public void clear() {
        tbSelectedClasses.getItems().clear();
    }
    
    /**
     * Zeroes the statistics in place and keeps the rows; call refresh() afterwards so that the
     * cleared values are shown.
     */
    public void clearSums() {
        for (ClassificationRow classRow : tbSelectedClasses.getItems()) {
            classRow.sum.clear();
        }
    }
    
    public void refresh() {
        tbSelectedClasses.refresh();
    }
    
     /**
      * Adapts the base double-click handler to a Consumer by passing on the item that the base
      * class reports through getItem().
      */
     static class DoubleClickedClassification extends MouseDoubleClickHandler<ClassificationRow> {
        private final Consumer<ClassificationRow> delegate;

        public DoubleClickedClassification(TableRow<ClassificationRow> row,Consumer<ClassificationRow> onDoubleClick) {
            super(row);
            this.delegate = onDoubleClick;
        }

        @Override
        public void handleDoubleClick(MouseEvent event) {
            delegate.accept(getItem());
        }
    }
    

    /** 
     * Represents a vehicle class, and rules that apply to that class. 
     * */
    public static class ClassificationRow {
        /**
         * The class this row displays; every getter below reads from it or from sum.
         */
        protected final VehicleClassification vehClass;
        /**
         * Kept so that the row can look up the system's unclassified class.
         */
        protected final VehicleClassificationSystem system;
        /** Provides observable statistics. */
        protected final ChannelClassCountData sum = new ChannelClassCountData();
    
        public ClassificationRow(VehicleClassification vehicleClass, VehicleClassificationSystem classSystem) {
            vehClass = vehicleClass;
            system = classSystem;
        }
        
        public String toDisplayClassInfo() {
            return vehClass.getID() +" "+vehClass.getCode();
        }
        
        /**
         * A row counts as unclassified when its class ID equals the ID of the system's
         * unclassified class.
         */
        protected boolean isUnclassified() {
            return vehClass.getID() == system.getUnclassified().getID();
        }
        
        protected VCRule getUnclassified() {
            return system.getUnclassified().getRule();
        }
        
        public int getID() {
            return vehClass.getID(); 
        }
        
        public String getCode() {
            
            return vehClass.getCode();
        }
        
        public String getDescription() {
            return vehClass.getDescription();
        }
        
        /**
         * Boxed return types allow null, which leaves the cell blank when a default is zero or
         * unset.
         */
        public Double getDefaultPCU() {
            return (vehClass.defaultValues.PCU>0)?vehClass.defaultValues.PCU:null;
        }
        
        public Integer getDefaultMass() {
            // The cast truncates a fractional mass, so 1500.7 kg is shown as 1500.
            return (vehClass.defaultValues.massKg>0)?(int)vehClass.defaultValues.massKg:null;
        }
        
        public Double getDefaultAxles() {
            return (vehClass.defaultValues.axlesPerVehicle>0)?vehClass.defaultValues.axlesPerVehicle:null;
        }
        
        public Double getDefaultESAL() {
            return (vehClass.defaultValues.ESAL>0)?vehClass.defaultValues.ESAL:null;
        }
        
        /** All rules, separated by newline; suspect rules in upper case */
        public String getRules() {
             // One line per rule, with a newline placed before every rule except the first; for a
             // plain rule "a" followed by a suspect rule "b" the result is "a\nB".
             StringBuilder result = new StringBuilder();
             for (VCRule r : vehClass) {
                if (result.length()>0)
                    result.append('\n');
                if (r.isSuspect()) 
                    result.append(r.toString().toUpperCase());
                else 
                    result.append(r.toString());
             }
             return result.toString();
        }
        
        /** Number of file vehicles with the existing class of this row, regardless of rule. */
        public int getFileCurrentVCount() {
            // Read straight from the sum; this number can differ from the rule-based count below.
            return sum.CountExistingVehs;
        }
        
        /** Number of file vehicles computed into this class. */
        public int getFileRuleVCount() {
            return sum.CountComputedVehs;
        }
       
        public String getFileAxles() {
            // Shows the mean only when at least one vehicle had a positive axle count and null
            // otherwise; axle counts 2 and 3 give 5/2 = 2.50.
            return (sum.Axles.vehicles>0)?DecimalFormatEnum.df2.apply(sum.Axles.average()):null;
        }
        
        public String getFileMass() {
            // Mass is formatted with df0, while axles, length and wheelbase use df2.
            return (sum.Masses.vehicles>0)?DecimalFormatEnum.df0.apply(sum.Masses.average()):null;
        }
        
        public String getFileLength() {
            return (sum.Lengths.vehicles>0)?DecimalFormatEnum.df2.apply(sum.Lengths.average()):null;
        }
        
        public String getFileWBase() {
            return (sum.WBases.vehicles>0)?DecimalFormatEnum.df2.apply(sum.WBases.average()):null;
        }
       
    }
    
    /**
     * A running total and the number of vehicles in it, so that averages can be merged and
     * recomputed exactly.
     */
    static class ChannelClassCountData_Statistic{
        double value;
        int vehicles;
        
        /**
         * Called only with positive values by inc, so vehicles counts the vehicles that had this
         * field, not all vehicles.
         */
        private void addVehicle(double amount) {
            value+=amount;
            vehicles++;
        }
        /**
         * Adding totals and counts gives a weighted mean: two vehicles averaging 2 (total 4) plus
         * one averaging 5 give 9/3 = 3, not (2+5)/2 = 3.5.
         */
        private void add(ChannelClassCountData_Statistic other) {
            value+=other.value;
            vehicles+=other.vehicles;
        }
        private void reset() {
            value =0;
            vehicles=0;
        }
        
        /**
         * Returns 0 when empty instead of dividing by zero; the getters check vehicles before they
         * call this.
         */
        public double average() {
            if (vehicles>0)
                return value/vehicles; 
            else 
                return 0;
        }
    }
    
    /**
     * Per-class tallies for one row: two vehicle counts plus four field statistics.
     */
    static public class ChannelClassCountData  {
       /**
        * inc never changes this count; it grows only through add and is zeroed by clear.
        */
       int CountExistingVehs;
       int CountComputedVehs;

       ChannelClassCountData_Statistic Axles = new ChannelClassCountData_Statistic();
       ChannelClassCountData_Statistic Masses = new ChannelClassCountData_Statistic();
       ChannelClassCountData_Statistic Lengths = new ChannelClassCountData_Statistic();
       ChannelClassCountData_Statistic WBases = new ChannelClassCountData_Statistic();
       
       /**
        * Each call counts one computed vehicle, but a field adds to its statistic only when
        * positive, so missing or zero values don't pull the averages down.
        */
       public void inc(VehicleRec veh) {
            CountComputedVehs ++;
            // intValue drops any fraction of the axle count before the check.
            int axles = VehicleFieldsEnum.naxles.getNumber(veh).intValue();
            if (axles>0) 
                Axles.addVehicle(axles);
            
            double mass = VehicleFieldsEnum.mass.getNumber(veh).doubleValue();
            if (mass>0) 
                Masses.addVehicle(mass);
            
            double length = VehicleFieldsEnum.length.getNumber(veh).doubleValue();
            if (length>0) 
                Lengths.addVehicle(length);
            
            double wbase = VehicleFieldsEnum.wbase.getNumber(veh).doubleValue();
            if (wbase>0) 
                WBases.addVehicle(wbase);
       }
       /**
        * Merges another tally field by field, keeping each average weighted by vehicle count.
        */
       public void add(ChannelClassCountData other) {
           CountExistingVehs += other.CountExistingVehs;
           CountComputedVehs += other.CountComputedVehs;
           Axles.add(other.Axles);
           Masses.add(other.Masses);
           Lengths.add(other.Lengths);
           WBases.add(other.WBases);
       }
       
       /**
        * Zeroes both counts and all four statistics; this is what clearSums applies to each row.
        */
       public void clear() {
            CountExistingVehs=0;
            CountComputedVehs=0;
            Axles.reset();
            Masses.reset();
            Lengths.reset();
            WBases.reset();
       }
   }
   
}
