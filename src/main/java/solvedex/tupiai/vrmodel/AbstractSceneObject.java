package solvedex.tupiai.vrmodel;

public class AbstractSceneObject {
  protected final SceneGeometry parent;
  private String ID; //unique ID of this object
  private String title;
  private String color;
  
  /**
   * The parent geometry is fixed for the life of the object; id, title and color are kept as
   * given.
   */
  protected AbstractSceneObject(SceneGeometry p, String id, String title, String color) {
	parent = p;
	ID = id;
	this.title = title;
	this.color = color;
  }

  /**
 * @return the color
 */
public String getColor() {
	return color;
}
  
  /**
   * @return the iD
   */
  public String getID() {
    return ID;
  }
  
  /**
 * @return the title
 */
public String getTitle() {
	return title;
}
  
  
}
