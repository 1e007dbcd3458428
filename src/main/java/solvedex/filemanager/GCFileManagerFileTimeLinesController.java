/*
 * Builds a scrollable timeline chart with one bar per project file spanning that file's time
 * range, coloured from the file's tags, plus a context menu that acts on the bar last clicked.
 * init creates the scroll pane, the bar-click handler and the popup menu, and createScrollPane
 * then gathers every file's timespan and fills a HackedGanttChart. A bar click passes through
 * HackedGanttChartClickedBar, which stores the file in the popup menu for its later actions and
 * hands over a ChangedFileTimefilter. After a tag or timeframe edit, that callback asks the
 * clicked bar to recompute its style.
 */
package solvedex.filemanager;

import solvedex.domod.TagValues;
import solvedex.filemanager.uiactions.tagfile;
import solvedex.gcfreader.SimpleTimespanWriter;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.Timeframe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.StackPane;

public class GCFileManagerFileTimeLinesController extends GCFileManagerAbstractController {
	public ScrollPane scrollPane;
	private Consumer<HackedGanttChart.LinkingExtraData> onClickBar;
	private FileTimeLinesPopupMenu popupMenu;

	/**
	 * Must run before createScrollPane, which reads onClickBar. The scroll pane must also exist
	 * before bindTo attaches the menu to it.
	 */
	protected void init() {
		this.scrollPane = new ScrollPane();
		this.scrollPane.setFitToWidth(true);
		this.onClickBar = new HackedGanttChartClickedBar(this);
		this.popupMenu = new FileTimeLinesPopupMenu(this);
		this.popupMenu.bindTo(this.scrollPane);
	}

	/**
	 * The flag is passed straight to getAllFileTimespans, and the Recompute menu item calls this
	 * with false. When no file has a span, the pane is emptied and null is returned instead of the
	 * pane.
	 */
	public ScrollPane createScrollPane(boolean updateWithHeaderOrBody) throws Exception {
		SimpleTimespanWriter timespanMaker = new SimpleTimespanWriter();
		timespanMaker.getOptions().fromToSeparateCols = false;
		timespanMaker.getOptions().showFilename = false;
		Map<String, Timeframe> spans = null;
		ArrayList<String> names = new  ArrayList<String>();
		
		// Each key of the returned map is treated as a file name, and its value as that file's
		// start and end.
		spans = timespanMaker.getAllFileTimespans(this.getCurrentProject().counts(), updateWithHeaderOrBody);
		names.addAll(spans.keySet());
		
		if (names.size() == 0) {
			this.scrollPane.setContent(null);
			return null;
		}
		names.sort(null); // sort
		GetColorFromTimeframe getColor = new GetColorFromTimeframe(this);
		HackedGanttChart stackedBarChart = new HackedGanttChart();
		stackedBarChart.setOnClick(onClickBar);
		
		// The loop walks the sorted names from the end, so bars are added in descending name
		// order: for names [a, b, c] the chart receives c, then b, then a.
		for (int i = names.size() - 1; i >= 0; i--) {
			String fileName = names.get(i);
			Timeframe startEnd = spans.get(fileName);
			stackedBarChart.add(startEnd, getColor);
		}        
        stackedBarChart.setPrefHeight(800);
        stackedBarChart.setAnimated(false);
        this.scrollPane.setContent(stackedBarChart);
        // Drawn only after every bar is added and the chart is placed in the pane.
        stackedBarChart.draw();
        return this.scrollPane;
	}

	/**
	 * Turns a bar's timeframe into a background colour string. The label is parsed as a file name,
	 * and any exception, including a failed parse, yields null.
	 */
	static class GetColorFromTimeframe implements Function<Timeframe, String> {
		private final GCFileManagerAbstractController parent;
		GetColorFromTimeframe(GCFileManagerAbstractController parent) {
			this.parent = parent;
		}
		@Override
		public String apply(Timeframe tf) {
			try {
				return getColor(new RawTrafficDataFilename(tf.label));
			} catch (Exception e) {
				return null; // ignore error
			}
		}
		/**
		 * The first match wins: any stored timeframe for the file gives the validtimeframes colour
		 * even when it is also tagged. After that, recount is checked before accepted, and null is
		 * returned when none applies.
		 */
		private String getColor(RawTrafficDataFilename fileName) throws Exception {
			List<Timeframe> fileTimeframes = this.parent.getCurrentProject().getPs().tags().getTimeframes(fileName);
			if (fileTimeframes.size() > 0) {
				return WorkbenchFilesTreeView.getBackgroundColor.apply(WKTagIDs.validtimeframes);
			}
			TagValues tags = this.parent.getCurrentProject().getPs().tags().getValues(fileName);
			// Tags are stored and looked up by the enum's ordinal.
			if (tags.contains(WKTagIDs.recount.ordinal())) {
				return WorkbenchFilesTreeView.getBackgroundColor.apply(WKTagIDs.recount);
			} else if (tags.contains(WKTagIDs.accepted.ordinal())) {
				return WorkbenchFilesTreeView.getBackgroundColor.apply(WKTagIDs.accepted);
			}
			return null;
		}
	}
	
	/**
	 * Menu items are built in field order, which fixes their order in the menu. The Edit and
	 * Delete texts stay blank until popupSelectedFilename fills in a file name.
	 */
	public static class FileTimeLinesPopupMenu extends GCFMAbstractPopupMenu {
		private MenuItem mnuExport = super.addMenuItem("Export", null, null);
		private MenuItem mnuRecompute = super.addMenuItem("Recompute from body records (slow)", null, null);
		private MenuItem mnuSetFiletimeframe = super.addMenuItem("", null, null);
		private MenuItem mnuDelete = super.addMenuItem("", null, null);
		private MenuItem mnuTagRecount = super.addMenuItem("Tag as RECOUNT", null, null);
		private MenuItem mnuTagAccepted = super.addMenuItem("Tag as ACCEPTED", null, null);
		private SeparatorMenuItem mnuSeparator = super.addSeparator();
		private MenuItem mnuShowReportTabs = super.addMenuItem("Show Report Tabs", null, null);
		/**
		 * Set only by popupSelectedFilename on a bar click, and kept until the next such click
		 * replaces it.
		 */
		private FilesTableRowWrapper_File selectedFile;
		private Consumer<Object> onChangedTimeframes;
		
		private final GCFileManagerFileTimeLinesController parent() {
			return (GCFileManagerFileTimeLinesController) this.parent;
		}
		FileTimeLinesPopupMenu(GCFileManagerFileTimeLinesController parent) {
			super(parent);
		}
		private void popupSelectedFilename(FilesTableRowWrapper_File value, Consumer<Object> onChangedTimeframes) {
			this.selectedFile = value;
			this.onChangedTimeframes = onChangedTimeframes;
			this.mnuSetFiletimeframe.setText("Edit " + value.fileName.toString());
			this.mnuDelete.setText("Delete " + value.fileName.toString());
		}
		@Override
		public boolean initPopup(ContextMenuEvent e) {
			// The file actions show only when the click lands on a StackPane and a file has been
			// stored. Otherwise only Export and Recompute are visible.
			boolean clickedTimeBar = (e.getTarget() instanceof StackPane) && this.selectedFile != null;
			this.mnuExport.setVisible(!clickedTimeBar);
			this.mnuRecompute.setVisible(!clickedTimeBar);
			this.mnuSetFiletimeframe.setVisible(clickedTimeBar);
			this.mnuDelete.setVisible(clickedTimeBar);
			this.mnuTagRecount.setVisible(clickedTimeBar);
			this.mnuTagAccepted.setVisible(clickedTimeBar);
			this.mnuSeparator.setVisible(clickedTimeBar);
			this.mnuShowReportTabs.setVisible(clickedTimeBar);
			return true;
		}
		@Override
		public void doHandle(MenuItem target) {
			try {
				if (target == this.mnuExport) {
					// Exports timelines for all files in the project as CSV, then hands the
					// resulting file to the file manager's exec.
					File f = this.parent.getCurrentProject().newExporter("csv_projecttimelines", null, null).exportAllFilesInProject();
					this.parent.getGCFileManager().exec(f);
					return; // done
				} else if (target == this.mnuRecompute) {
					// The return value is not needed, because createScrollPane replaces the
					// content of the same scrollPane in place.
					this.parent().createScrollPane(false); // recompute from body records (slow)
					return; // done
				}
				// all later targets require a file selected
				if (this.selectedFile == null) {
					return; // ignore click
				}				
				if (target == this.mnuShowReportTabs) {
					this.parent.getGCFileManager().popupWindows.workbenchFileTabsPopout.popout();
					this.parent.getGCFileManager().getUIState().fileSelectionManager.set(this.selectedFile);
					return; // done
				} else if (target == this.mnuTagRecount) {
					// Passes recount as the first tag id and accepted as the fourth argument. Tag
					// as ACCEPTED below swaps the two. The callback then restyles the clicked bar.
					tagfile.execTag(this.selectedFile, WKTagIDs.recount.ordinal(), null, WKTagIDs.accepted.ordinal(), this.parent.getGCFileManager());
					if (this.onChangedTimeframes != null) {
						this.onChangedTimeframes.accept(this);
					}
					return; // done
				} else if (target == this.mnuTagAccepted) {
					tagfile.execTag(this.selectedFile, WKTagIDs.accepted.ordinal(), null, WKTagIDs.recount.ordinal(), this.parent.getGCFileManager());
					if (this.onChangedTimeframes != null) {
						this.onChangedTimeframes.accept(this);
					}
					return; // done
				} else if (target == this.mnuSetFiletimeframe) {
					// All popup windows are closed before the timeframe editor opens. The bar is
					// restyled only when run reports a change.
					this.parent.getGCFileManager().popupWindows.closeAll();
					FilesTableRowWrapper_File f = this.selectedFile;
					PopupWindowManager.FileTimeframesExec showTF = this.parent.getGCFileManager()
							.popupWindows.getFileTimeframesExec(f);
					boolean didChange = false;
					didChange = showTF.run();
					if (didChange && this.onChangedTimeframes != null) {
						this.onChangedTimeframes.accept(this);
					}
					return; // done
				} else if (target == this.mnuDelete) {					
					FilesTableRowWrapper_File f = this.selectedFile;
					this.parent.getGCFileManager().removeGCFile(f.fileName.toString(), true, true);
					return; // done
				}
			} catch (Exception ex) {
				// Any exception from the actions above goes to the file manager's handler instead
				// of escaping the menu.
				this.parent.getGCFileManager().handleException(ex, this);
			}
		}
	} // end of FileTimeLinesPopupMenu
	
	static class HackedGanttChartClickedBar implements Consumer<HackedGanttChart.LinkingExtraData> {
		final GCFileManagerFileTimeLinesController parent;
		private HackedGanttChartClickedBar(GCFileManagerFileTimeLinesController parent) {
			this.parent = parent;
		}
		@Override
		public void accept(HackedGanttChart.LinkingExtraData ed) {
			RawTrafficDataFilename selectedFilename = ed.getFilename();
			FilesTableRowWrapper_File currentClickedFile = this.parent.getGCFileManager().getUIState().getFileFromName(selectedFilename);
			// Only when getIsLeftOrRightClick is false does the clicked file and a restyle
			// callback go to the menu. Otherwise the click does nothing here.
			if (!ed.getIsLeftOrRightClick()) {
				this.parent.popupMenu.popupSelectedFilename(currentClickedFile, new ChangedFileTimefilter(this, ed));
			}
		}
	
	}
	/**
	 * Ignores the value it receives and only restyles the bar the callback was created for.
	 */
	static class ChangedFileTimefilter implements Consumer<Object> {
		final HackedGanttChartClickedBar parent;
		final HackedGanttChart.LinkingExtraData ed;
		private ChangedFileTimefilter(HackedGanttChartClickedBar parent, HackedGanttChart.LinkingExtraData ed) {
			this.parent = parent;
			this.ed = ed;
		}
		@Override
		public void accept(Object value) {
			ed.recomputeStyle();
		}
	}
}
