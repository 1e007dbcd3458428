/*
 * Kinds of surface a scene polygon or screen pixel can belong to.
 */
package solvedex.tupiai.vrmodel;

public enum SurfaceTypeEnum {
    LANE, PATH, CROSSING;
}
