/*
 * Runs a project macro as one blocking task and leaves its outcome in fields that
 * ProjectMacro.show reads afterwards. apply executes the macro with the prepared inputs and shared
 * context, then, for wizards, creates the project; any exception is returned instead of thrown.
 */
package solvedex.filemanager.newproject;

import solvedex.filemanager.GCFMCallbackFactory;
import solvedex.project.PsSingleProject;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.DoublePredicate;
import java.util.function.Function;
import java.util.function.Predicate;

public class NewProjectWizardBlockingActivity implements Function<DoublePredicate,Exception>, Consumer<Predicate<Object>>
{
	protected final Map<String,Object> commonContext=new HashMap<>();
	protected boolean result=false;
	protected PsSingleProject project;

	private final ProjectMacro projectMacro;
	private Predicate<Object> consumer;
	ProjectMacroInputs inputs;

	public NewProjectWizardBlockingActivity(final ProjectMacro w) { this.projectMacro=w; }

	@Override
	public Exception apply(final DoublePredicate progress)
	{
		// A consumer handed in earlier through accept is kept; otherwise messages go to a log
		// consumer of the file manager.
		if(this.consumer==null)
			this.consumer=GCFMCallbackFactory.newLogConsumer(this.projectMacro.gcfm);

		try
		{
			this.result=this.projectMacro.executeNoUI(this.inputs,this.commonContext,this.consumer,progress);

			if(this.projectMacro.isNewProjectWizard())
			{
				final NewProjectWizard npw=(NewProjectWizard)this.projectMacro;
				// Runs whatever executeNoUI returned; the caller checks result and project
				// separately.
				this.project=npw.createProject(this.inputs,this.commonContext,progress);
			}
			return null;
		}
		catch(final Exception e)
		{
			return e;
		}
	}

	@Override
	public void accept(final Predicate<Object> t)
	{
		this.consumer=t;
	}

	@Override
	public String toString() { return this.projectMacro.getDescription(); }
}
