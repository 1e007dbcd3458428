/*
 * Holds a class's identity; the ID is fixed, while code and description can be changed later, as
 * the system does when relabelling its unclassified class.
 */
package solvedex.traffic.classification;

/**
 * The identity of a vehicle class: numeric ID, short code and description.
 */
public class VehicleClassificationDefinition {
	private final int ID;
	private String code;
	private String description;

	public VehicleClassificationDefinition(int ID) {
		this.ID = ID;
	}

	public VehicleClassificationDefinition(int ID, String code, String description) {
		this.ID = ID;
		this.code = code;
		this.description = description;
	}

	public int getID() {
		return ID;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		// ID 3, code C3 and no description give "3 C3"; without a code the result is "3 " with a
		// trailing space.
		return ID + " " + (code != null ? code : "") + (description != null ? " " + description : "");
	}
}
