/*
 * Keeps a reference to the owning single-project object and adds no operations of its own.
 */
package solvedex.project.impl;

import solvedex.project.PsProjectUnboundFiles;

/**
 * Implements management of unbound files
 */
public class PsProjectUnboundFilesImpl implements PsProjectUnboundFiles {
    private final PsSingleProjectImpl parent;

    protected PsProjectUnboundFilesImpl(PsSingleProjectImpl parent) {
        this.parent = parent;
    }
}
