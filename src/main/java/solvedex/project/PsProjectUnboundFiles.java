/*
 * Has no methods; an instance is what PsSingleProject.unbound() returns.
 */
package solvedex.project;

public interface PsProjectUnboundFiles {

}
