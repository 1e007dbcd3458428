/*
 * Wraps the popup and text-editor dialogs reached through a ProjectMacro, so each prompt a
 * new-project macro shows uses that macro's description as its title and, for most calls, a help
 * ID built from its definition name. Each method passes its arguments to parent.gcfm.popup or
 * parent.gcfm.popupWindows and returns the dialog's answer unchanged. Two methods differ:
 * promptEmail turns an answer that fails a format check into null, and confirmContinue adds a
 * closing question. The nested PromptFromRecentSetting adds memory on top of these prompts. It
 * reads a value stored under a key made from the macro and setting name, offers it as the default,
 * and saves the answer only when the user gives one.
 */
package solvedex.filemanager.newproject;

import solvedex.domod.EmailAddressFormatVerifier;
import solvedex.filemanager.FileChooserWrapper;

import java.io.File;
import java.util.List;

public class ProjectMacroPromptUser {

    /**
     * The macro that supplies every dialog's title, help ID and popup service; the nested class
     * also reads it to reach the recent-settings store.
     */
    private final ProjectMacro<?> parent;

    public ProjectMacroPromptUser(ProjectMacro<?> macro) {
        parent = macro;
    }
    
    private String getDescription() {
        return parent.getDescription();
    }

    /**
     * A definition whose name() returns "abc" gives "newprojectwizard_abc"; the recent-setting
     * keys below use dots instead, so the two kinds of ID differ.
     */
    protected String getHelpID() {
        return "newprojectwizard_" + parent.def.name();
    }

    public List<String> showTextEditor(String advice, Integer fontSize) {
        return parent.gcfm.popupWindows.showTextEditor(getDescription(), advice, fontSize, getHelpID());
    }

    public List<String> showTextEditor(String advice, File display, Integer fontSize) throws Exception {
        return parent.gcfm.popupWindows.showTextEditor(getDescription(), advice, display, fontSize, getHelpID());
    }

    public List<String> showTextEditor(String advice, List<?> display, Integer fontSize) {
        return parent.gcfm.popupWindows.showTextEditor(getDescription(), advice, display, fontSize, getHelpID());
    }
    
    /**
     * Unlike most prompts here, the alert gets no help ID.
     */
    public void showMessage(String... messages) {
        parent.gcfm.popup.alert(getDescription(), messages);
    }    

    public Long promptDate(String message, String dateFormat, long defaultDateUTC) throws Exception {
        return parent.gcfm.popup.promptDate(getDescription(), message, dateFormat, defaultDateUTC, getHelpID());
    }

    public Long promptLong(String message, Long defaultValue) {
        // The single message is wrapped into the one-element array the popup takes; the null and
        // true arguments are passed through unchanged on every call.
        return parent.gcfm.popup.promptLong(getDescription(), new String[]{message}, defaultValue, null, true, getHelpID());
    }    

    public File promptDir(String message, File initialDir) {
        // The title is the description alone when message is null, otherwise "description -
        // message"; promptFile builds its title the same way.
        StringBuilder title = new StringBuilder(getDescription());
        if (message != null) {
            title.append(" - ");
            title.append(message);
        }
        return parent.gcfm.popup.newDirChooser(title.toString())
            .setInitialDirectory(initialDir)
            .showOpenDialog();
    }    
    
    public File promptFile(String message, File initialDir, String filterName, String filterExtensionNoPeriod) {
        StringBuilder title = new StringBuilder(getDescription());
        if (message != null) {
            title.append(" - ");
            title.append(message);
        }
        FileChooserWrapper wrapper = parent.gcfm.popup.newFileChooser(title.toString());
        // The extension filter is added only when both the name and the extension are given;
        // either one alone is ignored.
        if ((filterName != null) && (filterExtensionNoPeriod != null)) {
            wrapper.addExtensionFilter(filterName, filterExtensionNoPeriod);
        }
        return wrapper.setInitialDirectory(initialDir).showOpenDialog();        
    }

    public String promptEnum(String message, Object[] values, String defaultValue) {
        return parent.gcfm.popup.prompt(getDescription(),
            message,
            values,
            defaultValue,
            getHelpID());
    }

    public String promptEnum(String message, List<?> values, String defaultValue) {
        return parent.gcfm.popup.prompt(getDescription(),
            message,
            values,
            defaultValue,
            getHelpID());
    }

    public String promptEmail(String message, String defaultValue) {
        String result = parent.gcfm.popup.prompt(getDescription(),
            message,
            defaultValue,
            true,
            getHelpID());
        // A cancelled prompt returns null here, and a non-null answer that fails the verifier is
        // also returned as null, so callers see both cases the same way.
        if (result == null) {
            return null;
        }
        EmailAddressFormatVerifier verifier = new EmailAddressFormatVerifier();
        if (!verifier.isValid(result)) {
            return null;
        }
        return result;
    }

    public String promptPassword(String message) {
        return parent.gcfm.popup.promptPassword(getDescription(), message, null, true, getHelpID());
    }

    public String promptString(String message, Object defaultValue) {
        return parent.gcfm.popup.prompt(getDescription(),
            message,
            defaultValue,
            true,
            getHelpID());
    }

    public boolean confirmContinue(String... message) {
        // Copies the messages into an array one slot longer and puts "Continue?" last: "A","B"
        // becomes "A","B","Continue?", and no messages leaves only the question.
        String[] args = new String[message.length+1];
        System.arraycopy(message, 0, args, 0, message.length);
        args[args.length - 1] = "Continue?";
        return parent.gcfm.popup.confirm(getDescription(), args);
    }

    /**
     * Returns a Boolean, so a null from the popup passes through to the caller; no help ID is
     * sent.
     */
    public Boolean promptYesNo(String message, boolean defaultValue) {
        return parent.gcfm.popup.promptBoolean(getDescription(),
            new String[]{message},
            defaultValue,
            null);
    }

    public int[] promptISODate(long time) {
        return parent.gcfm.popup.promptISODate(getDescription(), time, getHelpID());
    }

    /**
     * One helper per prompt object, built with this so its prompts go through the methods above.
     */
    public final PromptFromRecentSetting recentSettings = new PromptFromRecentSetting(this);

    /**
     * Each method follows the same steps: build the key, read the stored value, fall back to the
     * given default, prompt, and on a non-null answer store it and return it.
     */
    public static class PromptFromRecentSetting {

        private final ProjectMacroPromptUser parent;

        public PromptFromRecentSetting(ProjectMacroPromptUser owner) {
            parent = owner;
        }

        private ProjectMacro<?> parent() {
            return parent.parent;
        }

        /**
         * Gives keys of the form "newprojectwizard.<definition name>.<settingName>", so the same
         * setting name used by two macros is kept separately.
         */
        private String getFullSettingID(String settingName) {
            return "newprojectwizard." + parent().def.name() + "." + settingName;
        }

        public String promptString(String settingName, String message, Object defaultValue) throws Exception {
            final String fullSettingID = getFullSettingID(settingName);
            // With nothing stored, the default is cast to String, so it must be a String or null.
            String previousValue = parent().getRecentSettings().get(fullSettingID);
            if (previousValue == null) {
                previousValue = (String) defaultValue;
            }
            final String result = parent.promptString(message, previousValue);
            // A cancel returns null and leaves the stored value as it was; only a real answer is
            // saved and becomes the next default.
            if (result == null) {
                return null;
            }
            parent().getRecentSettings().set(fullSettingID, result);
            return result;
        }

        public File promptFile(String settingName, String message, File defaultDir,
            String filterName, String filterExtensionNoPeriod) throws Exception {
            final String fullSettingID = getFullSettingID(settingName);
            // The saved value is the File chosen last time; defaultDir is used only when nothing
            // is stored under the key.
            File previousDir = parent().getRecentSettings().getFile(fullSettingID);
            if (previousDir == null) {
                previousDir = defaultDir;
            }
            final File result = parent.promptFile(message, previousDir, filterName, filterExtensionNoPeriod);
            if (result == null) {
                return null;
            }
            parent().getRecentSettings().set(fullSettingID, result);
            return result;
        }

        public File promptDir(String settingName, String message, File defaultDir) throws Exception {
            final String fullSettingID = getFullSettingID(settingName);
            File previousDir = parent().getRecentSettings().getFile(fullSettingID);
            if (previousDir == null) {
                previousDir = defaultDir;
            }
            final File result = parent.promptDir(message, previousDir);
            if (result == null) {
                return null;
            }
            parent().getRecentSettings().set(fullSettingID, result);
            return result;
        }

        public Long promptLong(String settingName, String message, Long defaultValue) throws Exception {
            final String fullSettingID = getFullSettingID(settingName);
            Long previousValue = parent().getRecentSettings().getLong(fullSettingID);
            // Asks through the macro's prompt field rather than the owning object, and prefers the
            // stored number over defaultValue.
            final Long result = parent().prompt.promptLong(message, (previousValue != null) ? previousValue : defaultValue);
            if (result == null) {
                return null;
            }
            parent().getRecentSettings().set(fullSettingID, result);
            return result;
        }

        public Integer promptInt(String settingName, String message, Integer defaultValue) throws Exception {
            // The Integer default is widened to Long for the stored prompt; the answer is narrowed
            // with intValue, so 3000000000 would come back as -1294967296.
            final Long result = (defaultValue != null) ? Long.valueOf(defaultValue.longValue()) : null;
            final Long answer = promptLong(settingName, message, result);
            if (answer == null) {
                return null;
            }
            return answer.intValue();
        }

        public Long promptDate(String settingName, String message, String dateFormat, long defaultDateUTC) throws Exception {
            final String fullSettingID = getFullSettingID(settingName);
            // The date is stored and read as a long in UTC milliseconds, and a stored value
            // replaces defaultDateUTC as the prompt's starting date.
            Long previousValue = parent().getRecentSettings().getLong(fullSettingID);
            final Long result = parent.promptDate(message,
                dateFormat,
                (previousValue != null) ? previousValue : defaultDateUTC);
            if (result == null) {
                return null;
            }
            parent().getRecentSettings().set(fullSettingID, result);
            return result;
        }

    }

}
