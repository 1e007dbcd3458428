/*
 * Runs another script as an internal command, passing it the caller's system variables, and turns
 * any outcome other than normal into an exception.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONObjectFacade;

public class CALL_SCRIPT extends GCFMScriptedCommand
{

    /**
     * Name of the script to run, stored exactly as given to the constructor.
     */
    private String doCommand;

    public CALL_SCRIPT(String cmd)
    {
        doCommand = cmd;
        super.setDescription(false, false, "Interal command to call another script");
    }

    @Override
    public void setTypicalParams(TypicalParams objectParams)
    {
        objectParams.group = CommandGroup.internal;
    }

    @Override
    protected Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception
    {
        GCFMExecutable.ExecutionCompletionStateData result = context.execExternalCommand(this, doCommand, context.systemvariablesAsMap());
        if (result.terminated == ExecutionCompletionState.user)
        {
            throw new UserTerminatedException();
        }
        else if (result.terminated != ExecutionCompletionState.normal)
        {
            // A failed run that carries an exception rethrows that same exception; without one,
            // the state name, e.g. "invalid", becomes the message.
            if (result.error != null)
            {
                throw result.error;
            }
            else
            {
                super.throwException(result.terminated.name());
            }
        }

        // Normal completion yields no result object.
        return null;
    }

}
