/*
 * Builds the right-click menu for a selected video in the videos pane and runs the action picked
 * from it. The constructor tags each item with the name of an action constant as its user data.
 * initPopup records the selected file and its expected MP4 path, then lets each action set its own
 * item's disabled state. doHandle turns the clicked item's user data back into a constant and runs
 * its exec with those recorded values, so initPopup has to succeed before doHandle is used.
 */
package solvedex.filemanager;

import solvedex.domod.SolveDexProjectVideoFile;
import solvedex.filemanager.uiactions.PostToDataSupplyChainHelper;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.File;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.input.ContextMenuEvent;

/** SolveDex context popup menus that appear on Video file objects in the Project File Manager.
 */
public class VideosPane_SelectedVideoPopupMenu extends GCFMAbstractPopupMenu
{
    /**
     * Set by initPopup from the pane's current selection; doHandle passes it to the chosen action.
     */
    private SolveDexProjectVideoFile videoFile;
    private String videoStationID;
    /**
     * Expected MP4 location, made from the file's original directory and its name; the counting
     * and relay items are enabled only when this file exists.
     */
    private File mp4;

    private MenuItem mnuCountByGroups;
    private MenuItem mnuCountByTMC;
    private MenuItem mnuCountByRoundabout;
    private MenuItem mnuPostChain;
    private MenuItem mnuMakeImageDefault;
    private MenuItem mnuRemove;
    private MenuItem mnuDefaultPath;
    private MenuItem mnuEditPath;

    /**
     * Casts the inherited parent back to the VideosPane that the constructor passed to the
     * superclass.
     */
    private final VideosPane parent() { return (VideosPane) parent; }

    VideosPane_SelectedVideoPopupMenu(VideosPane videosPane)
    {
        super(videosPane);

        // Counting Window
        Menu submenuCount = addSubmenu("menu.videotools.counting");
        // The third argument is the constant's name(), which doHandle later turns back into the
        // action with valueOf.
        mnuCountByGroups = newMenuItem("By Axle Groups", null, SelectedVideoContextMenuActions.count_bygroups.name());
        mnuCountByTMC = newMenuItem("Intersection", null, SelectedVideoContextMenuActions.count_bytmc.name());
        mnuCountByRoundabout = newMenuItem("Round-A-Bout", null, SelectedVideoContextMenuActions.count_byroundabout.name());
        submenuCount.getItems().addAll(new MenuItem[] { mnuCountByGroups, mnuCountByTMC, mnuCountByRoundabout });

        mnuPostChain = addMenuItem("Post to Relay", null, SelectedVideoContextMenuActions.postdsc.name());
        mnuMakeImageDefault = addMenuItem("Set image as the Default Image", null, SelectedVideoContextMenuActions.makeimagedefault.name());
        mnuDefaultPath = addMenuItem("Set video paths to default", null, SelectedVideoContextMenuActions.setdefaultpath.name());
        mnuEditPath = addMenuItem("Edit video path", null, SelectedVideoContextMenuActions.editpath.name());
        mnuRemove = addMenuItem("Remove", null, SelectedVideoContextMenuActions.remove.name());
    }

    /** Initialize the popup menu to be displayed.
     *
     * @param e - the context menu event that triggered the popup.
     *
     * @return true if the menu event is valid and the menu can be shown.
     */
    @Override
    public boolean initPopup(ContextMenuEvent e)
    {
        // Reset before any early return, so a rejected popup keeps no station from an earlier one.
        videoStationID = null;

        videoFile = parent().getSelectedFile();
        if (videoFile == null)
        {
            return false;       // nothing selected
        }

        videoStationID = parent().getStationID();

        // Without an original directory no MP4 path can be built, so the menu is refused.
        if (videoFile.getOriginalDirectory() == null)
        {
            return false;
        }

        // Example: original directory /videos/site1 and name cam1.mp4 give /videos/site1/cam1.mp4.
        mp4 = new File(videoFile.getOriginalDirectory(), videoFile.getName());

        // The counting, relay and default-image actions each set their own item here. The path and
        // remove actions leave their item's state unchanged.
        SelectedVideoContextMenuActions.count_bygroups.setDisable(mnuCountByGroups, mp4, parent());
        SelectedVideoContextMenuActions.count_bytmc.setDisable(mnuCountByTMC, mp4, parent());
        SelectedVideoContextMenuActions.count_byroundabout.setDisable(mnuCountByRoundabout, mp4, parent());

        SelectedVideoContextMenuActions.makeimagedefault.setDisable(mnuMakeImageDefault, mp4, parent());
        SelectedVideoContextMenuActions.postdsc.setDisable(mnuPostChain, mp4, parent());
        SelectedVideoContextMenuActions.setdefaultpath.setDisable(mnuDefaultPath, mp4, parent());
        SelectedVideoContextMenuActions.editpath.setDisable(mnuEditPath, mp4, parent());
        SelectedVideoContextMenuActions.remove.setDisable(mnuRemove, mp4, parent());

        return true;
    }

    /** Process the menu event. */
    @Override
    public void doHandle(MenuItem target)
    {
        try
        {
            if (target.getUserData() == null)
            {
                return; // items without user data have no action
            }

            // Enum evaluation of the message that was set in the menu item's user data as string
            SelectedVideoContextMenuActions action = SelectedVideoContextMenuActions.valueOf(target.getUserData().toString());

            // Execute the selected action.
            action.exec(videoFile, mp4, parent());
        }
        catch (Exception e)
        {
            // Any failure goes to the pane's error handler instead of leaving the menu event,
            // including valueOf on an unknown name or an exception thrown by exec.
            parent.handleError(e);
        }
    }

    /** Enum handler for the actions available on the VideosPane. */
    enum SelectedVideoContextMenuActions
    {
        /**
         * Each constant pairs setDisable, called from initPopup, with exec, called from doHandle.
         * The three counting constants differ only in the mode 0, 1 or 2 that they pass to
         * showTouchCounterLite.
         */
        count_bygroups
        {
            @Override void setDisable(MenuItem mnu, File mp4, VideosPane parent) { mnu.setDisable(!mp4.exists()); }

            @Override void exec(SolveDexProjectVideoFile file, File mp4, VideosPane parent) throws Exception
            {
                int mode_groups_tmc_roundabout = 0;
                // Opens the counter on the listener's current file rather than on the file
                // argument, along with the mode and the MP4.
                parent.getGCFileManager().popupWindows.showTouchCounterLite(parent.selectedGCFileListener.currentFile, mode_groups_tmc_roundabout, mp4);
            }
        },
        count_bytmc
        {
            @Override void setDisable(MenuItem mnu, File mp4, VideosPane parent) { mnu.setDisable(!mp4.exists()); }

            @Override void exec(SolveDexProjectVideoFile file, File mp4, VideosPane parent) throws Exception
            {
                int mode_groups_tmc_roundabout = 1;
                parent.getGCFileManager().popupWindows.showTouchCounterLite(parent.selectedGCFileListener.currentFile, mode_groups_tmc_roundabout, mp4);
            }
        },
        count_byroundabout
        {
            @Override void setDisable(MenuItem mnu, File mp4, VideosPane parent) { mnu.setDisable(!mp4.exists()); }

            @Override void exec(SolveDexProjectVideoFile file, File mp4, VideosPane parent) throws Exception
            {
                int mode_groups_tmc_roundabout = 2;
                parent.getGCFileManager().popupWindows.showTouchCounterLite(parent.selectedGCFileListener.currentFile, mode_groups_tmc_roundabout, mp4);
            }
        },

        makeimagedefault
        {
            // No check, so this item's disabled state is not changed here.
            @Override void setDisable(MenuItem mnu, File mp4, VideosPane parent) {  }

            @Override void exec(SolveDexProjectVideoFile file, File mp4, VideosPane parent) throws Exception
            {
                parent.saveSelectedFrameAsDefaultStationImage(file);
            }
        },

        setdefaultpath
        {
            @Override void setDisable(MenuItem mnu, File mp4, VideosPane parent) { }

            @Override void exec(SolveDexProjectVideoFile file, File mp4, VideosPane parent) throws Exception
            {
                File vD = parent.getCurrentProject().getKeyFiles().getVideoDefaultDir();
                // The project's default video directory is only shown in the confirmation text; it
                // is null when none is set.
                String message = (vD != null) ? vD.getAbsolutePath() : null;

                boolean didConfirm = parent.getGCFileManager().popup.confirm("Confirm Default Path", "Use the default path for video", file.getName(), message);

                if (didConfirm)
                {
                    // A null path clears any explicit path for this station, camera and name,
                    // which the prompt offers as using the default path. The list refreshes only
                    // when setVideoPath reports a change.
                    boolean didEdit = parent.getGCFileManager().getCurrentProject().dbfile().setVideoPath(file.getStationID(), file.getCameraID(), file.getName(), null);
                    if (didEdit)
                    {
                        parent.selectedGCFileListener.refresh();
                    }
                }
            }
        },
        editpath
        {
            @Override void setDisable(MenuItem mnu, File mp4, VideosPane parent) { }

            @Override void exec(SolveDexProjectVideoFile file, File mp4, VideosPane parent) throws Exception
            {
                // The prompt shows the current directory, or NONE when there is none.
                String message = (file.getOriginalDirectory() != null) ? file.getOriginalDirectory().getAbsolutePath() : "NONE";

                String newPath = parent.getGCFileManager().popup.promptString("Edit Path for " + file.getName(), new String[] { message }, null, true, null);

                // A null result leaves the stored path unchanged.
                if (newPath != null)
                {
                    // The entered text is stored as given for this station, camera and name, and a
                    // refresh follows only a reported change.
                    boolean didEdit = parent.getGCFileManager().getCurrentProject().dbfile().setVideoPath(file.getStationID(), file.getCameraID(), file.getName(), newPath);
                    if (didEdit)
                    {
                        parent.selectedGCFileListener.refresh();
                    }
                }
            }
        },
        remove
        {
            @Override void setDisable(MenuItem mnu, File mp4, VideosPane parent) { }

            @Override void exec(SolveDexProjectVideoFile file, File mp4, VideosPane parent) throws Exception
            {
                parent.doDeleteVideo(file);
            }
        },

        postdsc
        {
            // Disabled when the MP4 is missing; otherwise a new helper built from the file manager
            // decides.
            @Override void setDisable(MenuItem mnu, File mp4, VideosPane parent)
            {
                if (!mp4.exists())
                {
                    mnu.setDisable(true);
                }
                else
                {
                    PostToDataSupplyChainHelper helper = new PostToDataSupplyChainHelper(parent.getGCFileManager());
                    mnu.setDisable(helper.shouldDisable());
                }
            }

            @Override void exec(SolveDexProjectVideoFile file, File mp4, VideosPane parent) throws Exception
            {
                GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(file.getTime());

                // Calendar months start at 0, hence the +1: a time in March gives MONTH 2 and
                // LocalDate month 3.
                LocalDate date = LocalDate.of(gc.get(Calendar.YEAR), gc.get(Calendar.MONTH) + 1, gc.get(Calendar.DAY_OF_MONTH));
                PostToDataSupplyChainHelper helper = new PostToDataSupplyChainHelper(parent.getGCFileManager());
                // Posts with the pane's camera ID, not the file's, together with the recording
                // date and the MP4.
                helper.postVideo(parent.getCameraID(), date, mp4);
            }
        },
        ;

        /**
         * Called by initPopup with the item that belongs to this constant.
         */
        abstract void setDisable(MenuItem mnu, File mp4, VideosPane parent);
        /**
         * Exceptions propagate to doHandle, which reports them through the pane.
         */
        abstract void exec(SolveDexProjectVideoFile file, File mp4, VideosPane parent) throws Exception;
    }
}
