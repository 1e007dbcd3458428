package solvedex.security;

/**
 * A saved login: the ID (user name, email or chain ID) and its secret, kept in a credentials
 * store under a store ID.
 */
public interface GCCredentials {
	String getStoreID();

	String getId();

	String getPassword();

	String getDescription();

	/** the server or address the login is for */
	String getAddress();

	/** when the credentials were last saved, 0 when unknown */
	long getUpdateTime();
}
