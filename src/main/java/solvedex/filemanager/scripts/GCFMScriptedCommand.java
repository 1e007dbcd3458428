/*
 * Defines the base class for script commands. A subclass describes its parameters by filling a
 * TypicalParams in setTypicalParams, sets its visibility, project requirement and description
 * through setDescription, and does its work in doExec with the shared context and the command's
 * JSON heading. getTypicalParams and getTypicalParamsAsMap build a new TypicalParams and let the
 * subclass fill it on every call, so parameter metadata is never cached. TypicalParamInfo holds
 * one parameter's name, comment, type and optional default. InlineParams maps positional arguments
 * onto parameter names in order.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.domod.IdDescImpl;
import solvedex.traffic.formats.IdDesc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class GCFMScriptedCommand {
    public enum CommandGroup {
        unassigned,
        internal,
        singlegcfoperator,
        video,
        webservice,
        project;
    }

    /**
     * Keeps object-style and array-style parameters in two separate lists, so iteration and asMap
     * treat the two kinds differently no matter the order in which they were added.
     */
    public static class TypicalParams implements Iterable<TypicalParamInfo> {
        public TypicalParams() {
        }

        public CommandGroup group = CommandGroup.unassigned;

        private final ArrayList<TypicalParamInfo> objectParams = new ArrayList<>();
        private final ArrayList<TypicalParamInfo> arrayParams = new ArrayList<>();

        /**
         * Counts all constants first so the result array is sized exactly, then fills it in
         * argument order. For example, arrays of 2 and 3 constants give 5 entries, the first
         * array's constants first. With no arrays, or only empty ones, the result is an empty
         * array.
         */
        public static IdDesc[] toIdDesc(final Enum[]... arrays) {
            int length = 0;
            for (final Enum[] e : arrays) {
                for (int i = 0; i < e.length; i++) {
                    length++;
                }
            }
            int i = 0;
            IdDesc[] result = new IdDesc[length];
            for (final Enum[] e : arrays) {
                for (int ii = 0; ii < e.length; ii++) {
                    result[i] = new IdDescImpl(e[ii]);
                    i++;
                }
            }
            return result;
        }

        /**
         * Names for positional arguments; see InlineParams.asMap for how arguments are matched to
         * these names.
         */
        public final InlineParams inlineParams = new InlineParams();

        /**
         * The type is recorded as the Collection class name, and asMap gives these parameters a
         * new empty ArrayList instead of a default string.
         */
        public TypicalParamInfo addArray(String name, String comment) {
            TypicalParamInfo result = new TypicalParamInfo(name, comment, Collection.class.getName());
            arrayParams.add(result);
            return result;
        }

        public TypicalParamInfo add(String name) {
            return add(name, null);
        }

        public TypicalParamInfo add(String name, String comment) {
            TypicalParamInfo result = new TypicalParamInfo(name, comment, String.class.getName());
            objectParams.add(result);
            return result;
        }

        /**
         * The type here is a display label, not a class name, so code reading paramType cannot
         * assume it is always a loadable class.
         */
        public TypicalParamInfo addURL(String name, String comment) {
            TypicalParamInfo result = new TypicalParamInfo(name, comment, "URL");
            objectParams.add(result);
            return result;
        }

        public TypicalParamInfo addPath(String name, String comment) {
            TypicalParamInfo result = new TypicalParamInfo(name, comment, "File Path");
            objectParams.add(result);
            return result;
        }

        public TypicalParamInfo addInt(String name, String comment) {
            return addInt(name, comment, null);
        }

        /**
         * A non-null default is stored as text, e.g. 5 becomes "5", but the parameter is not
         * marked optional; only setOptional does that.
         */
        public TypicalParamInfo addInt(String name, String comment, Integer defaultValue) {
            TypicalParamInfo result = new TypicalParamInfo(name, comment, Integer.class.getName());
            objectParams.add(result);
            if (defaultValue != null) {
                result.defaultValue = defaultValue.toString();
            }
            return result;
        }

        public TypicalParamInfo addLong(String name, String comment) {
            TypicalParamInfo result = new TypicalParamInfo(name, comment, Long.class.getName());
            objectParams.add(result);
            return result;
        }

        public TypicalParamInfo addDouble(String name, String comment) {
            return addDouble(name, comment, null);
        }

        public TypicalParamInfo addDouble(String name, String comment, Double defaultValue) {
            TypicalParamInfo result = new TypicalParamInfo(name, comment, Double.class.getName());
            objectParams.add(result);
            if (defaultValue != null) {
                result.defaultValue = defaultValue.toString();
            }
            return result;
        }

        public TypicalParamInfo addBoolean(String name, String comment) {
            TypicalParamInfo result = new TypicalParamInfo(name, comment, Boolean.class.getName());
            objectParams.add(result);
            return result;
        }
        
        /**
         * Unlike addInt and addDouble, this overload always marks the parameter optional, and the
         * boolean default is stored as "true" or "false".
         */
        public TypicalParamInfo addBoolean(String name, String comment, boolean defaultValue) {
            TypicalParamInfo result = addBoolean(name, comment);
            result.setOptional(defaultValue);
            return result;
        }
        

        public TypicalParamInfo addObject(String name, String comment) {
            TypicalParamInfo result = new TypicalParamInfo(name, comment, Object.class.getName());
            objectParams.add(result);
            return result;
        }
        
        /**
         * Flattens every constant of the given enum arrays into IdDesc options through toIdDesc,
         * then registers them as an enum parameter.
         */
        public TypicalParamInfo _addEnum(String name, String comment, Enum[]... enumArrays) {
            IdDesc[] idd = toIdDesc(enumArrays);
            return addEnum(name, comment, idd);
        }

        public TypicalParamInfo _addEnum(String name, String comment, String[] d) {
            IdDesc[] idd = new IdDesc[d.length];
            for (int i = 0; i < d.length; i++) {
                idd[i] = new IdDescImpl(d[i]);
            }
            return addEnum(name, comment, idd);
        }

        /**
         * paramType holds the IdDesc option array itself instead of a type label.
         */
        public TypicalParamInfo addEnum(String name, String comment, IdDesc[] d) {
            TypicalParamInfo result = new TypicalParamInfo(name, comment, d);
            objectParams.add(result);
            return result;
        }

        /**
         * Returns an iterator over a snapshot list: all object parameters first, then all array
         * parameters. Changes to TypicalParams after this call do not show up in the iterator.
         */
        @Override
        public Iterator<TypicalParamInfo> iterator() {
            ArrayList<TypicalParamInfo> result = new ArrayList<>();
            result.addAll(objectParams);
            result.addAll(arrayParams);
            return result.iterator();
        }

        /**
         * Object parameters map to their default string, or null when none was set. Array
         * parameters map to a new empty list. Array parameters are put second, so on a duplicate
         * name the empty list replaces an object parameter's default.
         */
        public final Map<String, Object> asMap() {
            HashMap<String, Object> result = new HashMap<>();
            for (TypicalParamInfo info : objectParams) {
                result.put(info.name, info.defaultValue);
            }
            for (TypicalParamInfo info : arrayParams) {
                result.put(info.name, new ArrayList<>());
            }
            return result;
        }
    }

    /**
     * paramType is either a String type label or an IdDesc[] of options, so readers must check
     * which it is. The constructors are private, so instances come only from the TypicalParams add
     * methods.
     */
    public static class TypicalParamInfo {

        public final String name;
        public String comment;
        public String defaultValue;
        public final Object paramType;

        private TypicalParamInfo(String name, String comment, String type) {
            this.name = name;
            this.comment = comment;
            this.paramType = type;
        }

        private TypicalParamInfo(String name, String comment, IdDesc[] options) {
            this.name = name;
            this.comment = comment;
            this.paramType = options;
        }

        /**
         * A null argument keeps any existing default. In both cases the parameter is marked
         * optional.
         */
        public TypicalParamInfo setOptional(Object defaultVal) {
            if (defaultVal != null) {
                defaultValue = defaultVal.toString();
            }
            return setOptional();
        }

        private boolean optional = false;

        public TypicalParamInfo setOptional() {
            optional = true;
            return this;
        }

        public boolean isOptional() {
            return optional;
        }

        public TypicalParamInfo setComment(String value) {
            this.comment = value;
            return this;
        }
    }
    
    public static class InlineParams implements Iterable<String> {
        private final List<String> paramNames = new ArrayList<>();
        
        public InlineParams add(String... names) {
            for (String name: names) {
                paramNames.add(name);
            }
            return this;
        }
        
        public boolean canRun() {
            return paramNames.size() > 0;
        }
        
        /**
         * Pairs arguments with names by position. Extra arguments are dropped, and names without
         * an argument are left out of the map. For example, names [src, dst] with args ["a"] give
         * {src=a}.
         */
        public Map<String, Object> asMap( String [] args) {
            Map<String, Object> result = new HashMap<>();
            for (int i=0; i<args.length; i++) {
                if (i<(paramNames.size())) {
                    result.put(paramNames.get(i), args[i]);
                }
            }
            return result;
        }

        @Override
        public Iterator<String> iterator() {
            return this.paramNames.iterator();
        }
    }

    /**
     * Uses the class name after the last dot, e.g. "a.b.CopyFile" gives "CopyFile". A class in the
     * default package has no dot, so lastIndexOf returns -1 and the whole name is kept.
     */
    public String getID() {
        // look for the last period, strip the class name from there
        int pos = getClass().getName().lastIndexOf('.');
        return getClass().getName().substring(pos + 1);
    }

    protected abstract Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade heading) throws Exception;

    @Override
    public String toString() {
        return getID();
    }
    
    /**
     * Does nothing with the message.
     */
    protected final void Debug(Object msg) {}

    /**
     * Both flags default to true and change only through setDescription.
     */
    private boolean isPub = true;
    private boolean needsProject = true;

    public final boolean isPublic() {
        return isPub;
    }

    /**
     *
     * @return whether or not this command requires a valid project to exist
     */
    public boolean contextNeedsProject(GCFMScriptedCommandContext c, JSONObjectFacade heading) {
        return needsProject;
    }

    /**
     * This controls what the command is to do about signin pre-requisites.
     * Default ignores signin.
     *
     * Each command instance has the chance to override this as they see fit
     * based on passed parameters
     */
    public boolean contextNeedsSignin(GCFMScriptedCommandContext c, JSONObjectFacade heading) {
        return false;
    }

    protected void setDescription(boolean isPublic, boolean needsProj, String d) {
        isPub = isPublic;
        needsProject = needsProj;
        desc = d;
    }

    private String desc;

    public final String getDescription() {
        return desc;
    }

    public final Map<String, Object> getTypicalParamsAsMap() {
        return getTypicalParams().asMap();
    }
    
    /**
     * Hook with an empty default body that subclasses may override.
     */
    protected void setFromInlineParams(List<String> inlineParams, final Map<String, Object> result) {}

    /**
     * Calls the subclass's setTypicalParams on a new instance each time, so edits made to a
     * returned object are not kept.
     */
    public final TypicalParams getTypicalParams() {
        TypicalParams result = new TypicalParams();
        setTypicalParams(result);
        return result;
    }

    protected static void throwException(String msg) throws Exception {
        throw new Exception(msg);
    }

    /**
     * Passes this command into the exception along with the message.
     */
    protected void throwCommandCannotBeCompletedException(String msg) throws CommandCannotBeCompletedException {
        throw new CommandCannotBeCompletedException(this, msg);
    }

    /**
     * Subclasses register their parameters here through the add methods. This runs on every
     * getTypicalParams call, so it should only describe parameters.
     */
    public abstract void setTypicalParams(TypicalParams t);
}
