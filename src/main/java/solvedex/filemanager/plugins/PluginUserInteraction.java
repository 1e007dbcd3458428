/*
 * Dialog operations a plugin uses to show alerts, ask for confirmation or free or option-based
 * input, and report errors.
 */
package solvedex.filemanager.plugins;

public interface PluginUserInteraction
{
    void alert(String... headerThenDetails);
    boolean confirm(String... headerThenDetails);
    String prompt(String headerLine, String question, Object value, boolean isSecret);
    String prompt(String headerLine, String question, Object[] options, String value);

    public void error(String header, Throwable ex);
}
