/*
 * Renders a compiled script as one HTML string made of a style block, the title and attributes, a
 * variables table, and a numbered commands table. The variables table is included only when the
 * script has at least one variable. For commands that call or repeat another script, that script
 * is loaded, compiled and initialised headless through the context, and its commands appear as a
 * nested table under the command, recursively. Only the top-level table can mark a current
 * command, because nested tables are rendered with -1. Separate public helpers build a shorter
 * description of a single command from its variables and typical parameters.
 */
package solvedex.filemanager;

import solvedex.filemanager.scripts.CALL_SCRIPT;
import solvedex.filemanager.scripts.GCFMExecutable;
import solvedex.filemanager.scripts.GCFMScriptedCommand;
import solvedex.filemanager.scripts.GCFMScriptedCommandContext;
import solvedex.filemanager.scripts.repeat;
import solvedex.traffic.formats.IdDesc;

import java.util.List;
import java.util.Map;

/**
 * Converts a compiled script into HTML so that it can be directly presented on screen,
 * including its variables, its commands and the scripts they call or repeat.
 */
public class GCScriptHTML {

    /**
     * Commands with this id, matched ignoring case, become a plain comment row without a numbered
     * header, yet they still use up a sequence number. For example, the commands comment and copy
     * show copy as "2.".
     */
    public final String COMMENT_COMMAND = "comment";

    /**
     * Returns an empty string for a null script. highlightSequenceID is the zero-based position of
     * the command to mark as current. A value that matches no position, such as -1, marks none.
     */
    public String toHTML(GCFMExecutable executable, int highlightSequenceID) {
        if (executable == null) {
            return "";
        }

        StringBuilder styles = new StringBuilder();
        appendStyles(styles);

        StringBuilder htmlVars = new StringBuilder();
        htmlVars.append("<h2>VARIABLES</h2>");
        // The table is always built, but the returned row count decides below whether it is shown
        // at all.
        int varRows = createVariablesTable(executable, htmlVars);

        StringBuilder htmlCommands = new StringBuilder();
        htmlCommands.append("<h2>COMMANDS</h2>");
        createCommandTable(executable.commands, executable.context, highlightSequenceID, htmlCommands);

        StringBuilder result = new StringBuilder();

        result.append(styles);

        String title = executable.title != null ? executable.title : "[UNTITLED]";
        result.append("<h1 class=\"scripttitle\">" + escapeHTML(title) + "</h1>");

        if (executable.userInteraction) {
            result.append("<div class=\"scriptattributes\">(interactive)</div>");
        }

        if (executable.timezone != null) {
            result.append("<div class=\"scriptattributes\">Timezone: " + escapeHTML(String.valueOf(executable.timezone)) + "</div>");
        }

        // The version line is written only for a positive version, so 0 or a negative value hides
        // it.
        if (executable.version > 0) {
            result.append("<div class=\"cmd_comment\">Version: <b>" + executable.version + "</b></div>");
        }
        if (executable.author != null) {
            result.append("<div class=\"cmd_comment\">Author: <b>" + escapeHTML(executable.author) + "</b></div>");
        }
        if (executable.comment != null) {
            result.append("<div class=\"cmd_comment\">" + escapeHTML(executable.comment) + "</div>");
        }

        if (varRows > 0) {
            result.append(htmlVars);
        }

        result.append(htmlCommands);

        return result.toString();
    }

    /**
     * Writes the system variables, then the computed variables, each in its own tbody, and returns
     * the total number of rows written. The table tags are written even when both lists are empty.
     * Names and comments are escaped here, and values are escaped in toHTMLValue.
     */
    private int createVariablesTable(GCFMExecutable executable, StringBuilder htmlVars) {
        int i = 0;

        htmlVars.append("<table id=\"variables\">");
        htmlVars.append("<tbody id=\"systemvariables\">");
        for (GCFMExecutable.GCFMScriptedVariable variable : executable.getSystemVariables()) {
            htmlVars.append(toTR("trline", escapeHTML(variable.name), variable.value, escapeHTML(variable.comment)));
            i++;
        }
        htmlVars.append("</tbody>");
        htmlVars.append("<tbody id=\"computedvariables\">");
        for (GCFMExecutable.GCFMScriptedVariable variable : executable.getComputedVariables()) {
            htmlVars.append(toTR("trline", escapeHTML(variable.name), variable.value, escapeHTML(variable.comment)));
            i++;
        }
        htmlVars.append("</tbody>");
        htmlVars.append("</table>");
        return i;
    }

    /**
     * Appends the table of the given commands to the result.
     *
     * @param context context of the commands that need to be displayed
     */
    private void createCommandTable(Iterable<GCFMExecutable.GCFMExecutableCommand> commands, GCFMScriptedCommandContext context, int highlightSequenceID, StringBuilder result) {
        result.append("<table class=\"command\">");
        createCommandTableRows(commands, context, highlightSequenceID, result);
        result.append("</table>");
    }

    private void createCommandTableRows(Iterable<GCFMExecutable.GCFMExecutableCommand> commands, GCFMScriptedCommandContext context, int highlightSequenceID, StringBuilder result) {
        // Counts every command, comment commands included, so the number matches the command's
        // position in the list and can be compared with the highlight index.
        int sequenceID = 0;
        for (GCFMExecutable.GCFMExecutableCommand command : commands) {
            if (command.id.equalsIgnoreCase(COMMENT_COMMAND)) {
                appendCommentLine(command.comment, result);
            } else if (command.cmd.getClass() == CALL_SCRIPT.class) {
                appendActionableCommand(command, sequenceID, highlightSequenceID, result);

                try {
                    // The called script is compiled from the command id and initialised headless
                    // on the parent's engine, so its own commands can be listed without a
                    // highlight.
                    GCFMExecutable childExe = context.loadAndCompileExe(command.id);
                    childExe.context.initHeadless(context.getEngine(), null, null);

                    result.append("<tr><th style=\"vertical-align: top;\"></th><td>");
                    // A called script that itself calls scripts nests a further table inside this
                    // one.
                    createCommandTable(childExe.commands, childExe.context, -1, result);
                    result.append("</td></tr>");

                } catch (Exception e) {
                    // A load or compile failure is shown as the exception class and message in
                    // place of the nested table, and the remaining commands are still listed.
                    result.append(escapeHTML(e.getClass().getName() + " " + e.getMessage()));
                }

            } else {
                appendActionableCommand(command, sequenceID, highlightSequenceID, result);

                if (command.cmd.getClass() == repeat.class) {
                    repeat repeatCommand = (repeat) command.cmd;
                    // The name of the repeated script is resolved from the command's params within
                    // this context.
                    String repeatedCmd = repeatCommand.getRepeatedCommand(context, command.params);
                    try {
                        GCFMExecutable childExe = context.loadAndCompileExe(repeatedCmd);
                        childExe.context.initHeadless(context.getEngine(), null, null);

                        // The nested block shows the repeated script's name, then its own
                        // variables and commands.
                        result.append("<tr><th style=\"vertical-align: top;\"></th><td><div class=\"commandtitle\">" + escapeHTML(repeatedCmd) + "</div>");

                        createVariablesTable(childExe, result);

                        createCommandTable(childExe.commands, childExe.context, -1, result);
                        result.append("</td></tr>");

                    } catch (Exception e) {
                        appendActionableCommand(command, sequenceID, highlightSequenceID, result);
                    }
                }
            }

            sequenceID++;

        }
    }

    /**
     * The class names here are those used by the row builders. trline_required gives required
     * parameters a red header cell, and cmd_current marks the highlighted command.
     */
    public void appendStyles(StringBuilder styles) {
        styles.append("<style>");

        styles.append(".scripttitle { font-family: Verdana; text-align: center; font-size: 18px; width: 90%; }");
        styles.append(".scriptattributes { font-family: Verdana; text-align: center; }");
        styles.append(".command { font-family: Verdana; margin-left: 2em; width: 90%; border-collapse: collapse; }");
        styles.append(".commandtitle { font-size: 16px; border-bottom: thin silver solid; font-weight: bold; margin-bottom: 10px; background-color: #E0E0FF; }");
        styles.append(".cmd_title th, .cmd_title td { text-align: left; font-size: 20px; border-bottom: thin silver solid; margin-bottom: 2px; background-color: #E0E0FF; }");
        styles.append(".cmd_title th { padding-left: 0.5em; white-space: nowrap; }");
        styles.append(".cmd_comment { font-family: Verdana; font-style: italic; background-color: #FFFACD; text-align: right; padding: 2px 5px 2px 2px; }");
        styles.append(".cmd_current { background-color: #E0FFE0; }");
        styles.append(".params th { text-align: right; padding-right: 0.5em; border-right: thin silver solid; }");
        styles.append(".params td { padding-left: 0.5em; width: 90%;}");

        styles.append(".trline th { font-family: Verdana; text-align: right; padding-right: 5px;}");
        styles.append(".trline_required th { font-family: Verdana; text-align: right; padding-right: 5px; background-color: #FFD0D0; }");
        styles.append(".trline td { font-family: Verdana; padding-left: 5px; border-left: thin silver solid;}");
        styles.append(".trline_required td { font-family: Verdana; padding-left: 5px; border-left: thin silver solid;}");
        styles.append(" h2 { font-family: Verdana; font-size: 20px; }");
        styles.append("#variables { padding-left: 2em; }");
        styles.append("</style>");
    }

    /**
     * Writes the header row with a one-based number, so position 0 is labelled "1.". The header
     * gets the > marker and the cmd_current style when the position equals highlightSequenceID.
     * The command's comment, its onerror mode and its parameter rows follow.
     */
    private void appendActionableCommand(GCFMExecutable.GCFMExecutableCommand command, int sequenceID, int highlightSequenceID, StringBuilder htmlCommands) {

        htmlCommands.append("<tr class=\"cmd_title\">");
        if (highlightSequenceID == sequenceID) {
            htmlCommands.append("<th colspan=\"2\" class=\"cmd_current\"> &gt; ");
        } else {
            htmlCommands.append("<th colspan=\"2\">");
        }
        htmlCommands.append(sequenceID + 1);
        htmlCommands.append(". ");
        htmlCommands.append(escapeHTML(command.id));
        htmlCommands.append("</th>");
        htmlCommands.append("</tr>");

        appendCommentLine(command.comment, htmlCommands);
        // The default EXIT mode is not shown. Any other mode gets its own comment line.
        if (command.onerror != GCFMExecutable.OnErrorEnum.EXIT) {
            appendCommentLine("ONERROR  " + command.onerror.name(), htmlCommands);
        }

        printParams(command, htmlCommands);
    }

    /**
     * Writes one row per parameter, with required ones styled as trline_required. A blank spacer
     * row is always appended after them, even when the command has no parameters.
     */
    private void printParams(GCFMExecutable.GCFMExecutableCommand command, StringBuilder result) {
        result.append("<tbody class=\"params\">");

        for (String key : command.getParamNames()) {
            boolean isRequired = command.getParamIsRequired(key);
            result.append(toTR(isRequired ? "trline_required" : "trline", escapeHTML(key), command.getParamValue(key), "&nbsp;"));
        }

        result.append(toTR("trline", "&nbsp;", "&nbsp;", "&nbsp;"));

        result.append("</tbody>");
    }

    private void appendCommentLine(String comment, StringBuilder result) {
        if (comment == null) {
            return;
        }
        result.append("<tr><td class=\"cmd_comment\" colspan=\"2\">");
        result.append(escapeHTML(comment));
        result.append("</td></tr>");
    }

    /**
     * key and comment are inserted as given, so callers pass them already escaped or as entities
     * like &nbsp;; only value is escaped here.
     */
    private String toTR(String className, String key, Object value, String comment) {
        StringBuilder result = new StringBuilder();
        result.append("<tr class=\"" + className + "\">");
        result.append("<th>");
        result.append(key);
        result.append("</th>");
        result.append("<td>");
        result.append(toHTMLValue(value));
        result.append("</td>");

        result.append("<td style=\"text-align: center;\">");
        result.append(comment != null ? comment : "");
        result.append("</td>");

        result.append("</tr>");
        return result.toString();
    }

    /**
     * Converts a value recursively. Strings and other objects are escaped, numbers and booleans
     * are written as they are, lists become ordered lists and maps become unordered key : value
     * lists. For example, a list of 1 and "a<b" gives <ol><li>1</li><li>a&lt;b</li></ol>. A null
     * value gives an empty string.
     */
    private String toHTMLValue(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof String) {
            return escapeHTML((String) value);
        }
        if (value instanceof Number) {
            return value.toString();
        }
        if (value instanceof Boolean) {
            return value.toString();
        }
        if (value instanceof List) {
            StringBuilder result = new StringBuilder("<ol>");
            List arr = (List) value;
            for (int i = 0; i < arr.size(); i++) {
                result.append("<li>");
                result.append(toHTMLValue(arr.get(i)));
                result.append("</li>");
            }
            result.append("</ol>");
            return result.toString();
        }
        if (value instanceof Map) {
            StringBuilder result = new StringBuilder("<ul>");
            Map o = (Map) value;
            for (Object k : o.keySet()) {
                Object v = o.get(k);

                result.append("<li>");
                result.append(escapeHTML(String.valueOf(k)));
                result.append(" : ");
                result.append(toHTMLValue(v));
                result.append("</li>");
            }
            result.append("</ul>");
            return result.toString();
        }
        return escapeHTML(value.toString());
    }

    /**
     * Replaces the five HTML-special characters with entities. A null input gives an empty string,
     * so callers need no null check.
     */
    private static String escapeHTML(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public void appendSubtitle(String value, StringBuilder display) {
        // The value is inserted as given, so the caller passes text that is already HTML.
        display.append("<div style=\"background-color: #E8E8E8; font-size: 12px; font-weight: bold; margin-bottom: 6px;\">" + value + "</div>");
    }

    /**
     * Writes a short description of one command: its id, then its title, version and comment when
     * present, then the VARIABLES and PARAMETERS lists. Each list heading is written only when its
     * first item is reached, so an empty iterable leaves just an empty div.
     */
    public void appendCommandInfo(String cmdID, String title, String comment, double version,
            Iterable<GCFMExecutable.GCFMScriptedVariable> variables, GCFMScriptedCommand.TypicalParams typicalParams, StringBuilder display) {
        display.append("<div class=\"commandtitle\">" + escapeHTML(cmdID) + "</div>");
        if (title != null) {
            display.append(" - " + escapeHTML(title) + "<br />");
        }
        if (version > 0) {
            display.append(" - Version " + version + "<br />");
        }
        if (comment != null) {
            display.append(" - " + escapeHTML(comment) + "<br />");
        }
        if (variables != null) {
            display.append("<div style=\"margin-top: 10px;\">");
            int i = 0;
            for (GCFMExecutable.GCFMScriptedVariable v : variables) {
                if (i == 0) {
                    display.append("VARIABLES<ul>");
                }
                i++;
                display.append("<li>" + escapeHTML(v.name));
                if (v.comment != null) {
                    display.append(" " + escapeHTML(v.comment));
                }
                if (v.value != null) {
                    display.append("<br />Default: " + escapeHTML(String.valueOf(v.value)));
                }
                display.append("</li>");
            }
            if (i > 0) {
                display.append("</ul>");
            }
            display.append("</div>");
        }
        if (typicalParams != null) {
            display.append("<div style=\"margin-top: 10px;\">");
            int i = 0;
            for (GCFMScriptedCommand.TypicalParamInfo o : typicalParams) {
                if (i == 0) {
                    display.append("PARAMETERS<ul>");
                }

                i++;

                appendParameterLI(o, display);

            }
            if (i > 0) {
                display.append("</ul>");
            }

            // When the parameters can also be given inline, their names are listed in inline order
            // as well.
            if (typicalParams.inlineParams.canRun()) {
                display.append("<p>This command can be run inline. Parameters are:</p>");
                display.append("<ol>");
                for (String arg : typicalParams.inlineParams) {
                    display.append("<li>");
                    display.append("<b>" + arg + "</b>");
                    display.append("</li>");
                }
                display.append("</ol>");
            }

            display.append("</div>");
        }
    }

    /**
     * For a choice parameter, whose paramType is an IdDesc array, the comment is written before
     * the list of options, and commentsWerePrinted stops it from being written twice. For any
     * other type, the type is shown in brackets before the comment.
     */
    private void appendParameterLI(GCFMScriptedCommand.TypicalParamInfo o, StringBuilder display) {
        display.append("<li><b>" + o.name + "</b>");
        if (o.isOptional()) {
            display.append(" [Optional]");
        }
        boolean commentsWerePrinted = false;
        if (o.paramType != null) {
            if (o.paramType instanceof IdDesc[]) {
                if (o.comment != null) {
                    display.append(" : ");
                    display.append(o.comment);
                    commentsWerePrinted = true;
                }
                display.append("<br />");
                display.append("Choose from one of the following:<br />");
                appendEnumOptions((IdDesc[]) o.paramType, display);
            } else {
                display.append(" [" + o.paramType + "]");
            }
        }
        if (o.comment != null && !commentsWerePrinted) {
            display.append(" : ");
            display.append(o.comment);
        }
        if (o.defaultValue != null) {
            display.append("<br />Default: " + o.defaultValue);
        }
        display.append("</li>");
    }

    private void appendEnumOptions(IdDesc[] params, StringBuilder display) {
        display.append("<ul>");
        for (IdDesc p : params) {
            display.append("<li>");

            display.append(p.getId());
            // The description is shown only when it is present and differs from the id.
            if (p.getDescription() != null && !p.getDescription().equals(p.getId())) {
                display.append(": ");
                display.append(p.getDescription());
            }

            display.append("</li>");
        }
        display.append("</ul>");
    }

}
