/*
 * Lists the ways a script run can end. The user, projectnotset and notsignedin states override
 * createException to build their matching exception for a command, while normal, cmderror and
 * invalid keep the default.
 */
package solvedex.filemanager.scripts;

public enum ExecutionCompletionState
{
    normal,
    cmderror,
    user
    {
        @Override
        public Exception createException(GCFMScriptedCommand cmd)
        {
            return new UserTerminatedException();
        }
    },
    projectnotset
    {
        @Override
        public Exception createException(GCFMScriptedCommand cmd)
        {
            return new GCFMExecutable.NoCurrentProjectException(cmd);
        }
    },

    notsignedin
    {
        @Override
        public Exception createException(GCFMScriptedCommand cmd)
        {
            return new GCFMExecutable.NotSignedInException(cmd);
        }
    },
    invalid;

    /**
     * Default for states with no exception of their own.
     */
    public Exception createException(GCFMScriptedCommand cmd)
    {
        return null;
    }
}
