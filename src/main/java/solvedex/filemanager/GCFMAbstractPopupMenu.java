/*
 * Wraps one JavaFX ContextMenu per instance: subclasses fill it in initPopup and act on choices in
 * doHandle. bindTo attaches the menu to a node. A context-menu request on that node runs initPopup
 * and shows the menu at the pointer only when it returns true, and a primary click on the node
 * hides the menu. All item actions reach this object's single ActionEvent handler, which passes
 * the fired MenuItem, with its user data from newMenuItem, to doHandle.
 */
package solvedex.filemanager;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.MouseButton;

/**Manages basic hide showing and submenu handling and i18n keys.
 */
public abstract class GCFMAbstractPopupMenu implements EventHandler<ActionEvent> {
	private final ContextMenu mnu;
	/**
	 * Set each time the menu is shown; hide ignores clicks within 200 ms of it.
	 */
	private long showTime;
	/**
	 * The node last given to bindTo, used as the owner when the menu is shown.
	 */
	private Node t;
	public final GCFileManagerAbstractController parent;

	public GCFMAbstractPopupMenu(final GCFileManagerAbstractController p) {
		parent = p;
		mnu = new ContextMenu();
		mnu.setAutoHide(true);
		mnu.setOnAction(this);
	}
	
	protected GCFileManager.LanguageResourceHelper i18n() {
		return parent.getGCFileManager().resources;
	}
	
	public abstract boolean initPopup(ContextMenuEvent e); 
	public abstract void doHandle(MenuItem m);
	
	protected SeparatorMenuItem addSeparator() {
		final SeparatorMenuItem result = new SeparatorMenuItem();
		mnu.getItems().add(result);
		return result;
	}
	protected void addItem(final MenuItem m) {
		if( m instanceof Menu) {
			((Menu) m).setOnAction(this);
		}
		mnu.getItems().add(m);
	}
	protected Menu addSubmenu(final String enKey) {
		// enKey is looked up in the i18n resources, and the text found becomes the submenu label.
		final String en = i18n().getString(enKey);
		final Menu result = new Menu(en);
		addItem(result);
		return result;
	}
	public MenuItem newMenuItem(final String en, final String imgSrc, final Object userData) {
		MenuItem result = null;
		// null gives a text-only item, text starting with '/' is loaded as an image 20 px high
		// with its ratio kept, and any other text is shown as a label icon; imgSrc must not be
		// empty.
		if( imgSrc == null) {
			result = new MenuItem(en);
		} else if (imgSrc.charAt(0) == '/') {
			result = new MenuItem(en, new ImageView(new Image(imgSrc, -1, 20, true, false)));
		} else {
			result = new MenuItem(en, new Label(imgSrc));
		}
		result.setUserData(userData);
		return result;
	}
	public MenuItem addMenuItem(final String en, final String imgSrc, final Object userData) {
		final MenuItem result = newMenuItem(en, imgSrc, userData);
		addItem(result);
		return result;
	}
	@Override
	final public void handle(ActionEvent event) {
		Object t = event.getTarget();
		if( t instanceof MenuItem) {
			doHandle((MenuItem) t);
		}
	}
	final public void popup(final ContextMenuEvent e) {
		// When initPopup returns false, the event is not consumed and other handlers still get it.
		final boolean shouldPopup = initPopup(e); 
		if( shouldPopup) {
			e.consume();
			popupNoInit(e.getScreenX(), e.getScreenY());			
		}
	}
	public void popupNoInit(double screenX, double screenY) {
		showTime = System.currentTimeMillis();
		mnu.show(t, screenX, screenY);
	}
	final public void hide() {
		// Keeps the click that comes with opening the menu from closing it: a click 150 ms after
		// show is ignored.
		if( System.currentTimeMillis() - showTime > 200) {
			mnu.hide();
		}
	}


	final public void bindTo(final Node target) {
		// setOn... replaces any click and context-menu handlers already on target.
		target.setOnMouseClicked((e)->{if(e.getButton() == MouseButton.PRIMARY) { this.hide(); }});
		target.setOnContextMenuRequested((e)->{this.popup(e);});
		t = target;	
	}


}
