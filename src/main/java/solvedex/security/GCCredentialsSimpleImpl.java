/*
 * Holds one login in memory: store ID, ID and password are fixed by the constructor, while
 * description, address and update time are public fields set afterwards and read through the
 * getters.
 */
package solvedex.security;

public class GCCredentialsSimpleImpl implements GCCredentials {
	private final String storeID, id, password;
	public String description;
	public String address;
	/**
	 * Stays 0 unless set, which getUpdateTime callers take as unknown.
	 */
	public long lastUpdateTime;

	public GCCredentialsSimpleImpl(String storeID, String id, String password) {
		this.storeID = storeID;
		this.id = id;
		this.password = password;
	}

	@Override public String getStoreID() { return storeID; }
	@Override public String getId() { return id; }
	@Override public String getPassword() { return password; }
	@Override public String getDescription() { return description; }
	@Override public String getAddress() { return address; }
	@Override public long getUpdateTime() { return lastUpdateTime; }

	@Override
	public String toString() {
		return storeID + ":" + id;
	}
}
