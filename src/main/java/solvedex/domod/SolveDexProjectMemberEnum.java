/*
 * Maps template field names to getters on a project. The constant names are the keys that
 * templates use.
 */
package solvedex.domod;

import java.util.function.Function;

/**
 * The fields of a project that templates can print by name.
 */
public enum SolveDexProjectMemberEnum {
	name(SolveDexProject::getName),
	description(SolveDexProject::getDescription),
	/**
	 * Numbers such as the ID, coordinates and radius are boxed into Object values.
	 */
	projectid(SolveDexProject::getGCProjectID),
	supplierprojectid(p -> p.supplier.projectID),
	clientname(p -> p.client.getName()),
	clientemail(p -> p.client.email),
	clientorgid(SolveDexProject::getClientOrgID),
	clientprojectid(p -> p.client.projectID),
	latitude(p -> p.coordinate.getLatitude()),
	longitude(p -> p.coordinate.getLongitude()),
	radius(p -> p.radiusKm),
	created(p -> p.timing.getCreated()),
	/**
	 * The getter gives null when the stored status position is unknown.
	 */
	status(SolveDexProject::getStatus);

	private final Function<SolveDexProject, Object> getter;

	SolveDexProjectMemberEnum(Function<SolveDexProject, Object> g) {
		getter = g;
	}

	/**
	 * The project must not be null, because every getter reads its fields.
	 */
	public Object get(SolveDexProject project) {
		return getter.apply(project);
	}
}
