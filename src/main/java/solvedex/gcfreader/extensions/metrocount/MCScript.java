/*
 * Declares an empty class with no fields or methods.
 */
package solvedex.gcfreader.extensions.metrocount;

public class MCScript {
}
