/*
 * Choices for the debug useHeaderLoader setting, whose default is none.
 */
package solvedex.gcfreader.config;

public enum HeaderLoaderType { none, system, project }
