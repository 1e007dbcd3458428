package solvedex.security;

/**
 * Where one set of credentials is kept.
 */
public interface GCCredentialsStore {
	String getStoreID();

	/**
	 * @return the saved credentials, or null when none are saved
	 */
	GCCredentials get();

	void set(GCCredentials creds);
}
