/*
 * A named traffic signal that stop lines refer to by ID.
 */
package solvedex.tupiai.vrmodel;

public class SceneSignal extends AbstractSceneObject {
    public SceneSignal(SceneGeometry p, String id, String title, String color) {
        super(p, id, title, color);
    }

}
