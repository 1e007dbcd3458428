/*
 * Keeps the tree view's expand/collapse button in step with a two-state cycle and stores the
 * current state in the button's user data. The constructor calls toggle once; with no state stored
 * yet, that call only sets up the collapse label and tooltip and leaves the tree alone. Each later
 * toggle moves to the next state, applies that state's flag to filesTreeView and updates the
 * label, tooltip and stored state.
 */
package solvedex.filemanager;

import javafx.scene.control.Tooltip;

public class ToggleTreeViewItemsButtonHelper {

	final GCFileManagerWorkbenchFiles parent;

	protected ToggleTreeViewItemsButtonHelper(GCFileManagerWorkbenchFiles p) {
		this.parent = p;
		toggle();
	}

	public ToggleTreeViewItemHelperStatusEnum getCurrentState() {
		return (ToggleTreeViewItemHelperStatusEnum) this.parent.btnToggleTreeViewItems.getUserData();
	}

	public void toggle() {
		ToggleTreeViewItemHelperStatusEnum current = getCurrentState();
		if (current == null) {
			this.parent.btnToggleTreeViewItems.setUserData(ToggleTreeViewItemHelperStatusEnum.collapse);
			this.parent.btnToggleTreeViewItems.setText(ToggleTreeViewItemHelperStatusEnum.collapse.icon);

			this.parent.btnToggleTreeViewItems.setTooltip(  new Tooltip(this.parent.getResourceMessage(
					ToggleTreeViewItemHelperStatusEnum.collapse.descriptionID)));

			return;
		}

		ToggleTreeViewItemHelperStatusEnum next = current.getNext();
		// The state being entered decides the tree. Going from collapse to expand calls
		// setExpanded(false), and going back calls setExpanded(true), so the button always offers
		// the opposite of what was just done.
		this.parent.filesTreeView.setExpanded(next.state);
		
		this.parent.btnToggleTreeViewItems.setText(next.icon);
		this.parent.btnToggleTreeViewItems.setTooltip(  new Tooltip(this.parent.getResourceMessage(next.descriptionID)));
		this.parent.btnToggleTreeViewItems.setUserData(next);
	}


	public static enum ToggleTreeViewItemHelperStatusEnum{
		
		collapse(8624, "common.collapse", true) {
			@Override
			public ToggleTreeViewItemHelperStatusEnum getNext() {
				return ToggleTreeViewItemHelperStatusEnum.expand;
			}
		},

		expand(8628, "common.expand", false) {
			@Override
			public ToggleTreeViewItemHelperStatusEnum getNext() {
				return ToggleTreeViewItemHelperStatusEnum.collapse;
			}
		},
		;

		private final String icon;
		private final boolean state;
		private final String descriptionID;

		ToggleTreeViewItemHelperStatusEnum(int icn,String descID, boolean s) {
			this.state = s;
			// The int is a Unicode code point, turned into a one-character string for the button
			// label.
			this.icon = Character.toString(icn);
			this.descriptionID = descID;
		}

		public abstract ToggleTreeViewItemHelperStatusEnum getNext();


	}

}
