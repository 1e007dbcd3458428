package solvedex.domod;

import java.io.Serializable;

/**
 * Base of stored records that carry a unique ID.
 */
public class GCObject implements Serializable {
	private static final long serialVersionUID = 1L;

	protected long uniqueID;
}
