/*
 * An id with an optional label, built from strings, map entries, enums, numbers, booleans or
 * another IdDesc, and compared to other IdDesc values by id alone.
 */
package solvedex.domod;

import solvedex.traffic.formats.IdDesc;

import java.util.Map;

public class IdDescImpl implements IdDesc {
	private final String ID;

	private String label;

	public IdDescImpl(String s) {
		ID = s;
	}

	/**
	 * The key and value become strings, and a null key or value stays null.
	 */
	public IdDescImpl(Map.Entry o) {
		this(o.getKey()!=null ?o.getKey().toString():null);
		label = o.getValue()!=null?o.getValue().toString():null;
	}
	
	public IdDescImpl(IdDesc o) {
		ID = o.getId();
		label = o.getDescription();
	}

	public IdDescImpl(Enum e) {
		this(e.name());
	}

	public IdDescImpl(Number o) {
		this(o.toString());
	}

	public IdDescImpl(Boolean o) {
		this(o.toString());
	}

	public IdDescImpl(int s, String desc) {
		this(Integer.toString(s));
		label = desc;
	}

	public IdDescImpl(String s, String desc) {
		this(s);
		label = desc;
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public String getDescription() {
		// Uses the id when no label was given.
		return label != null ? label : getId();
	}

	@Override
	public boolean equals(Object o) {
		// Only ids are compared, so items whose labels differ are equal; two null ids match.
		if(o instanceof IdDesc) {
			IdDesc other = (IdDesc)o;
			if(ID==null) {
				if(other.getId()==null){
					return true;
				}
				return false;
			} else {
				return ID.equals(other.getId());
			}

		}
		return false;
	}

	@Override
	public String toString() {
		// Prints the raw label field, so an item with no label shows as "<id> null".
		return ID + " " + label;
	}
}
