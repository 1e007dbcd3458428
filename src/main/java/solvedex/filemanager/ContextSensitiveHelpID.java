package solvedex.filemanager;

/** Provides the ID used for context-sensitive help. */
public interface ContextSensitiveHelpID {
    String getID();
}
