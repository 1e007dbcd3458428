/*
 * Drives a user-started project macro from sign-in through input gathering and execution to
 * opening the resulting project. init must run first, since show and the engine helpers use the
 * file manager and definition it stores. show either hands a NewProjectWizardBlockingActivity to a
 * popup blocking window or runs it directly. A project is set as current only when the activity
 * created one, which happens only for NewProjectWizard subclasses.
 */
package solvedex.filemanager.newproject;

import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.filemanager.GCFileManagerEditProjectController;
import solvedex.filemanager.NewProjectWizardEnum;
import solvedex.filemanager.WKFileFieldSet;
import solvedex.filemanager.popupwindows.BasicBlockingActivity;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfreader.GCFReaderApplicationUser;
import solvedex.gcfreader.GCFReaderConfiguration;
import solvedex.gcfreader.config.ConfigurableItems;
import solvedex.gcfreader.config.RecentSetting;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;

public abstract class ProjectMacro<T extends ProjectMacroInputs>
{
	protected GCFileManager gcfm;
	protected NewProjectWizardEnum def;
	protected ProjectMacroPromptUser prompt;

	protected GCFReaderApplicationUser user() { return this.getEngine().user; }

	public final void init(final NewProjectWizardEnum d, final GCFileManager g)
	{
		this.gcfm = g;
		this.def = d;
		this.prompt = new ProjectMacroPromptUser(this);
	}

	protected RecentSetting getRecentSettings() { return this.getEngine().config.systemRecentSettings; }

	public abstract T getUserInputs(final Map<String,Object> params) throws Exception;
	public T createUserInputs(final Map<String,Object> defaultParams, final Map<String,Object> commonContext) throws Exception { return null; }
	public boolean usePopupForm() { return true; }
	public void handleError(final Exception ex) { gcfm.handleException(ex,this); }

	// return true/false meaning completed or cancelled
	public abstract boolean executeNoUI(final T inputs, final Map<String,Object> commonContext, final Predicate<Object> consumer, final DoublePredicate progress) throws Exception;

	protected final boolean requiresSignin() { return this.def.requiresSignin; }
	public final String getDescription() { return this.def.getDescription(); }

	// return true if a project got created and set as the current project
	public final boolean show(final boolean showWorkbenchAfterCreate) throws Exception
	{
		if(this.requiresSignin())
		{
			final boolean result = gcfm.ensureSignedIn(this.getDescription(), true);
			if(!result)
				return false;
		}

		final NewProjectWizardBlockingActivity activity = new NewProjectWizardBlockingActivity(this);
		// getUserInputs receives the activity's shared context, so anything it stores there
		// reaches executeNoUI and createProject; null inputs end show with false.
		activity.inputs = this.getUserInputs(activity.commonContext);
		if(activity.inputs == null)
			return false;

		if(this.usePopupForm())
		{
			final Consumer<Predicate<Object>> initFeedback = activity;
			final BasicBlockingActivity bba = gcfm.popupWindows.initBasicBlockingActivity(this.getDescription(),activity,initFeedback);
			final String label = this.getEngine().resources.getResourceMessage(this.isNewProjectWizard() ? "ProjectMacro.settingup" : "ProjectMacro.runningmacro");			
			final boolean result = bba.showAndStart(label);
			// Fails if the macro returned false or the blocking window itself returned false.
			if(!activity.result || !result)
				return false;
		}
		else
		{
			// Runs on the calling thread with the main controller's progress; only an exception
			// fails here, and the macro's boolean result is not checked.
			final Exception e = activity.apply(gcfm.controller_Main.getProgress());
			if(e != null)
				return false;
		}

		// Only wizards set the project, so other macros always return false here, even when they
		// completed.
		if(activity.project == null)
			return false;

		final GCFileManagerCurrentProject cp=gcfm.setCurrentProject(activity.project, true, true);
		List<String> cols = null;
		if(this.isNewProjectWizard())
		{
			final NewProjectWizard npw=(NewProjectWizard)this;
			try
			{
				// valueOf throws on a null or unknown column-set name; cols then stays null and
				// the project keeps its current columns.
				cols = GCFileManagerEditProjectController.getColumns(WKFileFieldSet.valueOf(npw.getWorkbenchColumnSet()));
			}
			catch(final Exception e) {} // no usable column set; keep the current columns

			// afterCreate runs only after the new project has been made current.
			npw.afterCreate(activity.inputs, activity.project, activity.commonContext);
		}

		if(showWorkbenchAfterCreate)
		{
			// Wizard columns are applied only when the workbench is shown.
			if(cols != null)
			{
				final ConfigurableItems colConfig = cp.getWorkbenchColumns();
				colConfig.setAll(cols);
			}
			gcfm.showFileWorkbench(false);
		}
		return true;
	}

	public boolean isNewProjectWizard()
	{
		return this instanceof NewProjectWizard;
	}

	public GCFReaderApplication getEngine()
	{
		return this.gcfm.engine;
	}

	public File getTempFile(final String name)
	{
		final GCFReaderConfiguration config = this.getEngine().config;
		// The name is resolved in the user directory through a static helper, and the same holds
		// for both getTempDir variants.
		return GCFReaderConfiguration.getUserDirFile(name);
	}

	protected File getTempDir(final String name)
	{
		final GCFReaderConfiguration config = this.getEngine().config;
		return GCFReaderConfiguration.getUserDirFile(name);
	}

	protected File getTempDir()
	{
		final GCFReaderConfiguration config = this.getEngine().config;
		return GCFReaderConfiguration.getUserDir();
	}

	protected void throwException(final String msg) throws Exception
	{
		throw new Exception(msg);
	}
}
