/*
 * Context menu for the selected row of the controller's vehicle table. initPopup fills three
 * number fields from the selected observation and returns false when nothing is selected. The
 * plain items, go to frame and remove, carry an enum name as user data that doHandle matches to a
 * PopupEventNames action. The reclassify, channel and regroup rows run their own Set button
 * handlers instead. Every action re-reads the current selection and does nothing when no row is
 * selected.
 */
package solvedex.filemanager.videoplayer;

import solvedex.filemanager.GCFMAbstractPopupMenu;
import solvedex.traffic.formats.VehicleRec;

import java.util.function.Consumer;

import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.HBox;

public class TCLiteSelectEventPopup extends GCFMAbstractPopupMenu{

	/**
	 * Casts the parent held by the base class; the constructor is only ever given a
	 * TouchCounterLiteController.
	 */
	private final TouchCounterLiteController parent(){
		return (TouchCounterLiteController)parent;

	}

	
	/**
	 * Constant names double as the user data of the matching menu items, so renaming a constant
	 * changes which item triggers it.
	 */
	enum PopupEventNames{
		rewind(){
			@Override
			public void execute(TouchCounterLiteController parent, VehicleRecWrapper obs){
				parent.setVideoToTime(obs.getTimeInVideo());
			}
		},
		deleteobs(){
			@Override
			public void execute(TouchCounterLiteController parent, VehicleRecWrapper obs){
				parent.tbVehicles.getItems().remove(obs);
			}
		};

		public abstract void execute(TouchCounterLiteController parent, VehicleRecWrapper obs);
	}	
	
	private final SetIntegerMenuItem mnu_reclassify;
	private final SetIntegerMenuItem mnu_rechannel;
	private final SetIntegerMenuItem mnu_regroup;
	
	protected TCLiteSelectEventPopup(TouchCounterLiteController controller) {
		super(controller);
		super.addMenuItem("Go to frame", null, PopupEventNames.rewind.name());
		mnu_reclassify = new SetIntegerMenuItem("Reclassify",this);
		mnu_reclassify.setOnClickButton(value -> setVehClass(value));
		super.addItem(mnu_reclassify);
		mnu_rechannel = new SetIntegerMenuItem("Set channel",this);
		mnu_rechannel.setOnClickButton(value -> setVehChannel(value));
		super.addItem(mnu_rechannel);
		mnu_regroup = new SetIntegerMenuItem("Regroup",this);
		mnu_regroup.setOnClickButton(value -> setVehGroups(value));
		super.addItem(mnu_regroup);		
		super.addSeparator();
		super.addMenuItem("Remove",
			"/solvedex/filemanager/assets/ic_delete_black_48dp.png", 
		PopupEventNames.deleteobs.name());
		
	}
	

	@Override
	public boolean initPopup(ContextMenuEvent e){

		VehicleRecWrapper obs = 
			parent().tbVehicles.getSelectionModel().getSelectedItem();
		if(obs == null)return false;

		mnu_reclassify.setValue(obs.getVehclass());
		mnu_rechannel.setValue(obs.getChannel());
		mnu_regroup.setValue(obs.getGroupString());
		
		parent().execPause(true);
		return true;
	}

	@Override
	public void doHandle(MenuItem target){
		Object ud = target.getUserData();
		if(ud == null)return;
		VehicleRecWrapper obs = 
			parent().tbVehicles.getSelectionModel().getSelectedItem();		
		if(obs == null)return;
		for(PopupEventNames evt: PopupEventNames.values()){
			// Compares the item's user data with each constant name; items without user data were
			// already skipped above.
			if(target.getUserData().equals(evt.name())){
				evt.execute(parent(),obs);
				break;
			}
		}
	}
	
	private void setVehClass(Integer newValue){
		if(newValue == null)return;
		VehicleRecWrapper obs = 
			parent().tbVehicles.getSelectionModel().getSelectedItem();
		if(obs == null)return;
		obs.setVehClass(newValue);
		parent().tbVehicles.refresh();
	}

	private void setVehChannel(Integer newValue){
		
		if(newValue == null)return;
		VehicleRecWrapper obs = 
			parent().tbVehicles.getSelectionModel().getSelectedItem();
		if(obs == null)return;
		obs.setVehChannel(newValue);
		parent().tbVehicles.refresh();
	}	
	
	private void setVehGroups(Integer newValue){
		if(newValue == null)return;
		
		VehicleRecWrapper rec = 
			parent().tbVehicles.getSelectionModel().getSelectedItem();		
		if(rec == null)return;

		// Each decimal digit of the entered number is one axle group. Entering 12 gives a one-axle
		// group at spacing 0.0, then a two-axle group whose axles get 5.0 and 1.2, and a 0 digit
		// adds nothing.
		String groupStr = newValue.toString();
		VehicleRec obs = rec.getObs();
		
		obs.axles.clear();
		if(obs.axleGroups != null)obs.axleGroups.clear();
		// each digit is the number of axles in one group
		for(int i = 0; i < groupStr.length();i++){
			int axlInGroup = Integer.parseInt(groupStr.substring(i, i+1));
			parent().touchCounterLiteEngine.vehicleClassifier.addGroup(obs, axlInGroup);
		}
		obs.naxles = obs.axles.size();
		// The first classification value is reset to 0 before assignVehClass, which only assigns a
		// class when getTCValue() is 0 and a rule-based system is loaded.
		obs.otherClassifications.vclassType[0] = 0; 
		parent().touchCounterLiteEngine.vehicleClassifier.assignVehClass(obs);
		parent().tbVehicles.refresh();
	}
	
	/**
	 * Menu row made of a label, a short text field and a Set button; setValue fills the field and
	 * the button reads it back.
	 */
	static class SetIntegerMenuItem extends CustomMenuItem{
	
		private TextField intField;
		private TCLiteSelectEventPopup parent;
		private final Button btn;

		public SetIntegerMenuItem(String name,TCLiteSelectEventPopup popup){
			this.parent = popup;
			HBox g = new HBox();
			g.setSpacing(3);
			g.setAlignment(Pos.CENTER_RIGHT);
			this.intField = new TextField();
			intField.setMaxWidth(40);
			this.btn = new Button("Set");
			g.getChildren().addAll(new Label(name),intField,btn);
			setContent(g);

			
		}
		
		public void setOnClickButton(Consumer<Integer> handler){
			btn.setOnAction(evt -> {
				Integer newValue = null;
				// Text that is not a valid integer is ignored, so the handler only ever receives a
				// parsed number.
				try{
					newValue = Integer.parseInt(intField.getText());
				}catch(Exception e){
					return;
				}
				if(newValue != null){
					handler.accept(newValue);
				}
			});
		}
		
		/**
		 * A null value empties the field rather than showing the text null.
		 */
		public void setValue(String value){
			if(value == null) {
				intField.clear();
				return;
			}
			intField.setText(value);
		}
		
		public void setValue(Integer value){
			if(value == null) {
				intField.clear();
				return;
			}
			intField.setText(Integer.toString(value));
		}
		
	}	
}
