/*
 * Checked exception with a message that also stores the command that raised it, held privately
 * with no accessor.
 */
package solvedex.filemanager.scripts;

public class CommandCannotBeCompletedException
    extends Exception
{

    @SuppressWarnings("unused")
    private final GCFMScriptedCommand command;
    private static final long serialVersionUID = 1L;

    public CommandCannotBeCompletedException(GCFMScriptedCommand caller,
                                         String msg)
    {
        super(msg);
        this.command = caller;
    }

}
