/*
 * Coarse footprint shape categories; assets default to rectangle.
 */
package solvedex.scenes;

public enum GeneralShapeEnum {
    unknown,
    circle, rectangle, line;
}
