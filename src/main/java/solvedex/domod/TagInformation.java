package solvedex.domod;

/**
 * What a tag number means in a project.
 */
public class TagInformation {
	public int value;
	public String description;

	@Override
	public String toString() {
		return description;
	}
}
