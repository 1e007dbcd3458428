/*
 * Builds the right-click menu of actions for the one file selected in the workbench. Most items
 * carry a UIAction that supplies the item's title and icon and later its disabled state, label and
 * behaviour. Before the menu is shown, initPopup reads the current selection and has each action
 * decide whether its item is enabled and what it says. A click goes to doHandle, which finds the
 * action in the item's user data and runs it on the file selected at that moment. The tag items
 * are check boxes whose marks FileTagsListener keeps in step with the selected file.
 */
package solvedex.filemanager;

import solvedex.filemanager.uiactions.UIAction;
import solvedex.filemanager.uiactions.UIActionContext;
import solvedex.filemanager.uiactions.addtcsyn;
import solvedex.filemanager.uiactions.clone;
import solvedex.filemanager.uiactions.combinechannels;
import solvedex.filemanager.uiactions.combinefiles;
import solvedex.filemanager.uiactions.convert2vehicles;
import solvedex.filemanager.uiactions.convert2vehicles_onechannel;
import solvedex.filemanager.uiactions.convert_bylane_to_bydir;
import solvedex.filemanager.uiactions.convert_from_class_to_volume_only;
import solvedex.filemanager.uiactions.countvideo;
import solvedex.filemanager.uiactions.createclassfactors;
import solvedex.filemanager.uiactions.createtc;
import solvedex.filemanager.uiactions.crmimages;
import solvedex.filemanager.uiactions.cutandshift;
import solvedex.filemanager.uiactions.delete;
import solvedex.filemanager.uiactions.deletechannel;
import solvedex.filemanager.uiactions.externaltrafficmapurl;
import solvedex.filemanager.uiactions.extract;
import solvedex.filemanager.uiactions.extracttimeframes;
import solvedex.filemanager.uiactions.fixtimezone;
import solvedex.filemanager.uiactions.gctraffic;
import solvedex.filemanager.uiactions.lengthtovclass;
import solvedex.filemanager.uiactions.lengthtovclass2;
import solvedex.filemanager.uiactions.magicwand;
import solvedex.filemanager.uiactions.postdsc;
import solvedex.filemanager.uiactions.reclassifytc;
import solvedex.filemanager.uiactions.scalespacing;
import solvedex.filemanager.uiactions.showgcfversions;
import solvedex.filemanager.uiactions.showvehicles;
import solvedex.filemanager.uiactions.split;
import solvedex.filemanager.uiactions.streetview;
import solvedex.filemanager.uiactions.tagfile;
import solvedex.filemanager.uiactions.timeframes;
import solvedex.filemanager.uiactions.trimfile;
import solvedex.filemanager.uiactions.verifygk;
import solvedex.filemanager.uiactions.viewheader;
import solvedex.filemanager.uiactions.viewimg;
import solvedex.filemanager.uiactions.viewsource;
import solvedex.filemanager.uiactions.viewtc;

import java.util.function.BooleanSupplier;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.input.ContextMenuEvent;

/**
 * A special popup menu that shows actions on a specific file selected.
 *
 */
public class Files_SelectedFilePopupMenu extends GCFMAbstractPopupMenu {

  /**
   * The actions in these fields are refreshed in initPopup; viewheader, viewsource, clone and
   * delete have no field, so this class never disables or relabels them.
   */
  private final MenuItem mnu_viewimg;
  private final MenuItem mnu_lengthtovclass;
  private final MenuItem mnu_lengthtovclass2;
  private final MenuItem mnu_createclassfactors;
  private final MenuItem mnu_fixtimezone;
  private final MenuItem mnu_reclassifytc;
  private final MenuItem mnu_scalespacing;
  public final MenuItem mnu_magicwand;
  private final MenuItem mnu_deletechannel;
  private final MenuItem mnu_combinechannels;
  private final MenuItem mnu_combinefiles;
  private final MenuItem mnu_gctraffic;
  private final MenuItem mnu_crmimages;
  private final MenuItem mnu_countvideo;
  private final MenuItem mnu_verifygk;
  private final MenuItem mnu_showvehicles;
  private final MenuItem mnu_postdsc;
  private final MenuItem mnu_showgcfversions;
  private final MenuItem mnu_viewtc;
  private final MenuItem mnu_addtcsyn;
  private final MenuItem mnu_createtc;
  private final MenuItem mnu_streetview;
  /**
   * These stay null unless the context has a traffic map service, and setDisable skips null items,
   * so initPopup can pass them in either case.
   */
  private MenuItem mnu_externaltrafficmapurl;
  private MenuItem mnu_externaltrafficmapadt;
  public final MenuItem mnu_timeframes;
  public final MenuItem mnu_trim;
  public final MenuItem mnu_cutandshift;
  public final MenuItem mnu_extract;
  public final MenuItem mnu_extracttimeframes;
  public final MenuItem mnu_split;
  public final MenuItem mnu_convert2vehicles;
  public final MenuItem mnu_convert2vehicles_onechannel;
  public final MenuItem mnu_convert_bylane_to_bydir;
  public final MenuItem mnu_convert_to_volume_only;
  /**
   * Each wraps a CheckMenuItem in the tags submenu; FileTagsListener sets their check marks and
   * doHandle runs their tagfile actions.
   */
  private TagMenuItem mnu_tagaccepted;
  private TagMenuItem mnu_tagreported;
  private TagMenuItem mnu_tagrecount;
  private TagMenuItem mnu_taglocated;
  private TagMenuItem mnu_tagnotlocated;
  private long showTime;
  /**
   * The listener keeps a reference to this menu and reads the five tag items, which are assigned
   * only in the constructor, so it must not receive a change before construction ends.
   */
  protected final FileTagsListener fileTagListener = new FileTagsListener(this);
  /**
   * The tags submenu, whose disabled state can be bound through setValidFileBinding.
   */
  protected Menu subMenuTags;

  /**
   * One context is shared by every action call for titles, disabled checks, labels and execution.
   */
  private final UIActionContext context;

  /**
   * The order of the addItem, addSeparator and addSubmenu calls fixes the order in which items
   * appear in the menu.
   */
  protected Files_SelectedFilePopupMenu(GCFileManagerWorkbenchFiles workbench) {
    super(workbench);
    // This must come before the first newMenuItem call, because newMenuItem asks each action for
    // its title through this context.
    context = new UIActionContext((GCFileManagerWorkbenchFiles) parent);
    this.addItem(this.newMenuItem(new viewheader()));
    this.addItem(this.newMenuItem(new viewsource()));
    this.mnu_viewimg = this.newMenuItem(new viewimg());
    this.addItem(this.mnu_viewimg);
    this.mnu_crmimages = this.newMenuItem(new crmimages());
    this.addItem(this.mnu_crmimages);
    this.mnu_countvideo = this.newMenuItem(new countvideo());
    this.addItem(this.mnu_countvideo);
    this.mnu_streetview = this.newMenuItem(new streetview());
    this.addItem(this.mnu_streetview);
    this.mnu_externaltrafficmapurl = null;
    this.mnu_externaltrafficmapadt = null;
    // The traffic map item is added only when the context has a traffic map service.
    if (context.trafficMapService != null) {
      this.mnu_externaltrafficmapurl = this.newMenuItem(new externaltrafficmapurl());
      this.addItem(this.mnu_externaltrafficmapurl);
      // An exception from the service query goes to the workbench's handleError, and the rest of
      // the menu is still built.
      try {
        if (context.trafficMapService.hasStationToLatestAADT()) {
        }
      } catch (Exception e) {
        workbench.handleError(e);
      }
    }
    this.mnu_gctraffic = this.newMenuItem(new gctraffic());
    this.addItem(this.mnu_gctraffic);
    this.addSeparator();

    // These three items go into this submenu instead of onto the top level of the menu.
    Menu submenuTC = this.addSubmenu("Files_SelectedFilePopupMenu.typeclass");
    this.mnu_viewtc = this.newMenuItem(new viewtc());
    this.mnu_addtcsyn = this.newMenuItem(new addtcsyn());
    this.mnu_createtc = this.newMenuItem(new createtc());
    submenuTC.getItems().addAll(new MenuItem[]{this.mnu_viewtc, this.mnu_addtcsyn, this.mnu_createtc});

    this.mnu_verifygk = this.newMenuItem(new verifygk());
    this.addItem(this.mnu_verifygk);
    this.mnu_showvehicles = this.newMenuItem(new showvehicles());
    this.addItem(this.mnu_showvehicles);
    this.mnu_postdsc = this.newMenuItem(new postdsc());
    this.addItem(this.mnu_postdsc);
    this.mnu_showgcfversions = this.newMenuItem(new showgcfversions());
    this.addItem(this.mnu_showgcfversions);
    this.addSeparator();
    // subMenuTags must be assigned before the TagMenuItem constructors run, because each one adds
    // its check item to this submenu.
    subMenuTags = this.addSubmenu("Files_SelectedFilePopupMenu.tagfile");

    // The tag items do not go through newMenuItem, so their user data is the TagMenuItem wrapper,
    // which doHandle turns back into the tagfile action. They appear in the submenu in the order
    // of these lines.
    this.mnu_tagaccepted = new TagMenuItem(WKTagIDs.accepted, subMenuTags);
    this.mnu_tagreported = new TagMenuItem(WKTagIDs.reported, subMenuTags);
    this.mnu_tagrecount = new TagMenuItem(WKTagIDs.recount, subMenuTags);
    this.mnu_taglocated = new TagMenuItem(WKTagIDs.located, subMenuTags);
    this.mnu_tagnotlocated = new TagMenuItem(WKTagIDs.notlocated, subMenuTags);

    this.mnu_timeframes = this.newMenuItem(new timeframes());
    this.addItem(this.mnu_timeframes);
    this.mnu_trim = this.newMenuItem(new trimfile());
    this.addItem(this.mnu_trim);
    this.addItem(this.newMenuItem(new clone()));
    this.addItem(this.newMenuItem(new delete()));
    this.addSeparator();
    // The transform actions from here to the end of the constructor go into this submenu.
    Menu mnuAdvancedTransforms = this.addSubmenu("Files_SelectedFilePopupMenu.advancedtransforms");

    this.mnu_lengthtovclass = this.newMenuItem(new lengthtovclass());
    mnuAdvancedTransforms.getItems().add(this.mnu_lengthtovclass);
    this.mnu_lengthtovclass2 = this.newMenuItem(new lengthtovclass2());
    mnuAdvancedTransforms.getItems().add(this.mnu_lengthtovclass2);
    this.mnu_createclassfactors = this.newMenuItem(new createclassfactors());
    mnuAdvancedTransforms.getItems().add(this.mnu_createclassfactors);
    this.mnu_fixtimezone = this.newMenuItem(new fixtimezone());
    mnuAdvancedTransforms.getItems().add(this.mnu_fixtimezone);
    this.mnu_reclassifytc = this.newMenuItem(new reclassifytc());
    mnuAdvancedTransforms.getItems().add(this.mnu_reclassifytc);
    this.mnu_scalespacing = this.newMenuItem(new scalespacing());
    mnuAdvancedTransforms.getItems().add(this.mnu_scalespacing);
    this.mnu_magicwand = this.newMenuItem(new magicwand());
    mnuAdvancedTransforms.getItems().add(this.mnu_magicwand);
    this.mnu_deletechannel = this.newMenuItem(new deletechannel());
    mnuAdvancedTransforms.getItems().add(this.mnu_deletechannel);

    this.mnu_combinechannels = this.newMenuItem(new combinechannels());
    mnuAdvancedTransforms.getItems().add(this.mnu_combinechannels);
    this.mnu_combinefiles = this.newMenuItem(new combinefiles());
    mnuAdvancedTransforms.getItems().add(this.mnu_combinefiles);
    this.mnu_cutandshift = this.newMenuItem(new cutandshift());
    mnuAdvancedTransforms.getItems().add(this.mnu_cutandshift);
    this.mnu_extract = this.newMenuItem(new extract());
    mnuAdvancedTransforms.getItems().add(this.mnu_extract);
    this.mnu_extracttimeframes = this.newMenuItem(new extracttimeframes());
    mnuAdvancedTransforms.getItems().add(this.mnu_extracttimeframes);
    this.mnu_split = this.newMenuItem(new split());
    mnuAdvancedTransforms.getItems().add(this.mnu_split);
    this.mnu_convert2vehicles = this.newMenuItem(new convert2vehicles());
    mnuAdvancedTransforms.getItems().add(this.mnu_convert2vehicles);
    this.mnu_convert2vehicles_onechannel = this.newMenuItem(new convert2vehicles_onechannel());
    mnuAdvancedTransforms.getItems().add(this.mnu_convert2vehicles_onechannel);
    this.mnu_convert_bylane_to_bydir = this.newMenuItem(new convert_bylane_to_bydir());
    mnuAdvancedTransforms.getItems().add(this.mnu_convert_bylane_to_bydir);
    this.mnu_convert_to_volume_only = this.newMenuItem(new convert_from_class_to_volume_only());
    mnuAdvancedTransforms.getItems().add(this.mnu_convert_to_volume_only);
  }


  /**
   * Pairs a check item with a tagfile action and passes itself to that action as a
   * BooleanSupplier, so the action can read the current check mark through getAsBoolean.
   */
  static class TagMenuItem implements BooleanSupplier {

    private final CheckMenuItem mnu;
    private final tagfile action;

    private TagMenuItem(WKTagIDs wk, Menu target) {
      // The label is the enum constant's name in upper case, so WKTagIDs.accepted shows as
      // "ACCEPTED".
      mnu = new CheckMenuItem(wk.name().toUpperCase());
      // This back-reference is how doHandle finds the wrapper, and from it the action, for a
      // clicked tag item.
      mnu.setUserData(this);
      target.getItems().add(mnu);
      this.action = new tagfile(wk, this);
    }


    public void unSelect() {
      mnu.selectedProperty().set(false);
    }


    /**
     * The check mark shows whether the action reports the tag as set on the given file.
     */
    public void select(FilesTableRowWrapper_File newValue) {
      boolean isSet = this.action.isSet(newValue);
      mnu.selectedProperty().set(isSet);
    }


    public UIAction getAction() {
      return this.action;
    }

    @Override
    public boolean getAsBoolean() {
      return mnu.isSelected();
    }
  }


  /**
   * This is called to ensure menu items are clean or ready for the gcf.
   */
  @Override
  public boolean initPopup(ContextMenuEvent _e) {

    // The selected file is read here and not passed in; with no selection the method returns false
    // without touching any item.
    FilesTableRowWrapper_File f = this.context.getGCFileManager().getUIState().fileSelectionManager.getFile();
    if (f == null) return false;

    // Each call has the item's action decide, for this file, whether the item is disabled and what
    // its label is. The tag items are not refreshed here; FileTagsListener handles their check
    // marks.
    this.setDisable(this.mnu_viewimg, f);
    this.setDisable(this.mnu_lengthtovclass, f);
    this.setDisable(this.mnu_lengthtovclass2, f);
    this.setDisable(this.mnu_createclassfactors, f);
    this.setDisable(this.mnu_fixtimezone, f);
    this.setDisable(this.mnu_reclassifytc, f);
    this.setDisable(this.mnu_scalespacing, f);
    this.setDisable(this.mnu_magicwand, f);
    this.setDisable(this.mnu_gctraffic, f);
    this.setDisable(this.mnu_streetview, f);
    // These may be null when there is no traffic map service; setDisable returns at once for null.
    this.setDisable(this.mnu_externaltrafficmapurl, f);
    this.setDisable(this.mnu_externaltrafficmapadt, f);
    this.setDisable(this.mnu_postdsc, f);
    this.setDisable(this.mnu_showgcfversions, f);
    this.setDisable(this.mnu_verifygk, f);
    this.setDisable(this.mnu_showvehicles, f);
    this.setDisable(this.mnu_countvideo, f);
    this.setDisable(this.mnu_viewtc, f);
    this.setDisable(this.mnu_addtcsyn, f);
    this.setDisable(this.mnu_createtc, f);
    this.setDisable(this.mnu_timeframes, f);
    this.setDisable(this.mnu_trim, f);
    this.setDisable(this.mnu_cutandshift, f);
    this.setDisable(this.mnu_extract, f);
    this.setDisable(this.mnu_extracttimeframes, f);
    this.setDisable(this.mnu_convert2vehicles, f);
    this.setDisable(this.mnu_convert2vehicles_onechannel, f);
    this.setDisable(this.mnu_combinechannels, f);
    this.setDisable(this.mnu_deletechannel, f);
    this.setDisable(this.mnu_convert_bylane_to_bydir, f);
    this.setDisable(this.mnu_convert_to_volume_only, f);

    return true;
  }

  /**
   * Disables a menu item according to its action and the selected file, and updates its label.
   * @param mnu the menu item, may be null
   * @param f the selected file
   */
  final void setDisable(MenuItem mnu, FilesTableRowWrapper_File f) {
    if (mnu == null) return;
    Object mnuData = mnu.getUserData();
    // Only items whose user data is a UIAction are updated; any other item, such as a tag check
    // item whose user data is a TagMenuItem, is left as it is.
    if (mnuData instanceof UIAction action) {
      boolean isDis = action.isDisabled(f, this.context);
      mnu.setDisable(isDis);
      // The action may return a new label for this file; null keeps the current text.
      var newLabel = action.init(f, this.context);
      if (newLabel != null) mnu.setText(newLabel);
    }
  }


  /**
   * Dispatches a menu event to the UI action stored in the item's user data.
   */
  @Override
  public void doHandle(MenuItem target) {
    Object ud = target.getUserData();
    if (ud == null) return;
    // A tag check item stores its wrapper, so it is swapped for the wrapped tagfile action before
    // the UIAction test below.
    if (ud instanceof TagMenuItem tb) {
      ud = tb.getAction();
    }
    try {
      // User data that is not a UIAction ends the method without doing anything.
      if (!(ud instanceof UIAction action)) return;
      // can only be single selected.
      FilesTableRowWrapper_File f = this.context.getGCFileManager().getUIState().fileSelectionManager.getFile();
      if (f != null) {
        action.exec(f, this.context);
      }
    } catch (Exception e) {
      // Any exception from the lookup or the action is shown through the context's popup prompter
      // against the parent controller, so it does not reach the menu's event handling.
      this.context.getPopupPrompter().error(this.context.parentController(), null, e);
    }
  }


  /**
   * Binds the disabled state of the tags submenu.
   *
   * @param value - true when the tags submenu should be disabled.
   */
  public final void setValidFileBinding(final ObservableValue<? extends java.lang.Boolean> value) {
    // Once this is bound, JavaFX rejects a direct set of the submenu's disable property, so later
    // changes must come through the bound value.
    this.subMenuTags.disableProperty().bind(value);
  }

  /**
   * The action gives the title, resolved through the context, and the image source; the action
   * itself is passed to the superclass with them.
   */
  private MenuItem newMenuItem(final UIAction action) {
    return super.newMenuItem(action.getTitle(this.context), action.getImgSrc(), action);
  }

  /**
   * Listen to file selected.
   */
  static class FileTagsListener implements ChangeListener<FilesTableRowWrapper_File> {

    private final Files_SelectedFilePopupMenu parent;

    private FileTagsListener(Files_SelectedFilePopupMenu parent) {
      this.parent = parent;
    }

    /**
     * With no new file all five check marks are cleared; otherwise each is set from whether its
     * action finds the tag on the new file.
     */
    @Override
    public void changed(
        final ObservableValue<? extends FilesTableRowWrapper_File> _f,
        final FilesTableRowWrapper_File _oldf,
        final FilesTableRowWrapper_File _newf
    ) {
      if (_newf == null) {
        this.parent.mnu_tagaccepted.unSelect();
        this.parent.mnu_tagreported.unSelect();
        this.parent.mnu_tagrecount.unSelect();
        this.parent.mnu_taglocated.unSelect();
        this.parent.mnu_tagnotlocated.unSelect();
      } else {
        this.parent.mnu_tagaccepted.select(_newf);
        this.parent.mnu_tagreported.select(_newf);
        this.parent.mnu_tagrecount.select(_newf);
        this.parent.mnu_taglocated.select(_newf);
        this.parent.mnu_tagnotlocated.select(_newf);
      }
    }
  }
}
