package solvedex.filemanager;

import solvedex.traffic.formats.IdDesc;
import solvedex.traffic.formats.operators.DelimitedLineBuilder;

import java.util.Collection;

import javafx.scene.control.TableRow;
import javafx.scene.input.MouseEvent;

/**
 * 
 * Handler dispatcher of user events in the project properties table.
 *
 * 
 */
public class PropertyRowClickHandler extends MouseDoubleClickHandler<GCFileManagerEditProjectController.PropertyWrapper>{
	
	protected final GCFileManager fileMan;

	public PropertyRowClickHandler(TableRow<GCFileManagerEditProjectController.PropertyWrapper> r, GCFileManager gcfm) {
		super(r);
		fileMan = gcfm;
	}

	@Override
	public final void handleDoubleClick(MouseEvent event) {
		
		GCFileManagerEditProjectController.PropertyWrapper item = getItem();
		// Double-clicks on empty rows carry no item and are ignored.
		if(item == null)
			return;
		
		IdDesc[] opts = null;
		if(item.hasOptions()) {
			Collection<? extends IdDesc> currentValues = getOptions(item); 
			opts = item.getOptions(currentValues);
			// An empty option list is treated like no options, so the user gets a free text prompt
			// rather than an empty choice list.
			if(opts != null && opts.length == 0)
				opts = null;
		}

		String details = DelimitedLineBuilder.arrayToString('\n', item.getDetails());
		
		String result = null;
		
		// with options, let the user choose one; otherwise prompt for free text
		if(opts != null)
			result = fileMan.popup.prompt(item.getTitle(), details, opts, item.getValue(), null);
		else
			result = fileMan.popup.prompt(null, item.getTitle(), details, item.getValue(), false, false, null, item.isSecret());

		try {
			// A null result means the prompt was cancelled; the value stays unchanged but refresh
			// still runs.
			if(result != null)
				item.setValue(result);
			refresh();
		} catch (Exception e) {
			fileMan.handleException(e, "PropertyRowClickHandler handleDoubleClick");
		}
	}
	
	/**
	 * Return the values which are acceptable to the user for this property item.
	 *   
	 * @param item
	 * @return	null by default
	 */
	protected Collection<? extends IdDesc> getOptions(GCFileManagerEditProjectController.PropertyWrapper item) {
		// Subclasses override this to supply the current values the item's option list is built
		// from.
		return null;
	}

	protected void refresh() {}//allow editors to refresh; does nothing by default.
	
}
