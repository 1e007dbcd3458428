/*
 * Tests how SOLVEDEXCredentialsManager stores, finds, lists and deletes saved credentials held in
 * java.util.prefs user preferences. The static block sets the preferences root to a temporary
 * folder when no root is set yet. Each test adds every store ID it creates to made, and
 * removeStores deletes them after each test, so stores do not stay in the preferences.
 */
package solvedex.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import solvedex.gcfreader.SOLVEDEXCredentialsManager;
import solvedex.gcfreader.SOLVEDEXCredentialsManager.WK_Prefixes;

/**
 * Saved logins as My Account (GCAccountSettingsController) stores them and the relay and upload
 * tools read them back. They live in the user's preferences; every store made here is removed
 * after each test.
 */
class CredentialsStoreTest {
	static {
		// keep the preferences in a temporary folder when no test has opened them yet
		if (System.getProperty("java.util.prefs.userRoot") == null) {
			try {
				// Failing to create the folder fails class setup, so no test runs against the
				// default root.
				System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("prefs").toString());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * A chain ID shaped like a UUID; "too-short" below is rejected with "Not a valid supply chain
	 * ID".
	 */
	static final String CHAIN = "abcdefab-0000-1111-2222-333344445555";
	final SOLVEDEXCredentialsManager manager = new SOLVEDEXCredentialsManager();
	final List<String> made = new ArrayList<>();

	@AfterEach
	void removeStores() {
		// Deletes every recorded store, including one a test has already deleted.
		for (String id : made) manager.deleteCredentialsStore(id);
	}

	@Test
	void relayChainStoredAndReadBack() throws Exception {
		GCCredentials stored = manager.storeCredentials(WK_Prefixes.relay, CHAIN, "key-1", "Depot counts");
		made.add(stored.getStoreID());
		assertTrue(stored.getStoreID().startsWith("relay_"));

		// Looked up in upper case: the lookup is expected to ignore case.
		GCCredentials read = manager.getCredentials(WK_Prefixes.relay, stored.getStoreID().toUpperCase());
		assertNotNull(read);
		assertEquals(CHAIN, read.getId());
		assertEquals("key-1", read.getPassword());
		assertEquals("Depot counts", read.getDescription());
		assertTrue(read.getUpdateTime() > 0);

		// a second chain takes the next free store
		GCCredentials second = manager.storeCredentials(WK_Prefixes.relay, CHAIN.replace('a', 'b'), "key-2", "Second");
		made.add(second.getStoreID());
		assertFalse(second.getStoreID().equals(stored.getStoreID()));
		int mine = 0;
		// Other relay stores may already be in the preferences, so only this test's two are
		// counted; null entries are skipped.
		for (GCCredentials c : manager.getCredentials(WK_Prefixes.relay)) {
			if (c != null && (c.getStoreID().equals(stored.getStoreID()) || c.getStoreID().equals(second.getStoreID()))) mine++;
		}
		assertEquals(2, mine);
		assertTrue(manager.getOtherCredentialStoreIDs().contains(second.getStoreID()));
	}

	@Test
	void wrongAndMissingCredentials() throws Exception {
		Exception e = assertThrows(Exception.class, () -> manager.storeCredentials(WK_Prefixes.relay, "too-short", "key", "x"));
		assertEquals("Not a valid supply chain ID", e.getMessage());
		assertThrows(Exception.class, () -> manager.storeCredentials(WK_Prefixes.ckan, null, "short-key", "x"));

		// The nanoTime suffix makes the name unique, and it joins made before use so cleanup still
		// runs if an assertion fails.
		String id = "Test Store " + System.nanoTime();
		made.add(id);
		GCCredentialsStore store = manager.getCredentialsStore(id);
		assertNull(store.get());
		assertNull(manager.getCredentials(WK_Prefixes.relay, "relay_no_such"));

		// saving again without a password keeps the saved one
		store.set(new GCCredentialsSimpleImpl(id, "me", "pw"));
		// A null password keeps the saved "pw" while the ID changes to "me2".
		store.set(new GCCredentialsSimpleImpl(id, "me2", null));
		GCCredentials read = manager.getCredentialsStore(id.toLowerCase()).get();
		assertEquals("me2", read.getId());
		assertEquals("pw", read.getPassword());

		assertTrue(manager.deleteCredentialsStore(id));
		assertNull(manager.getCredentialsStore(id).get());
		// Deleting "GC" is expected to return false.
		assertFalse(manager.deleteCredentialsStore("GC"));
	}
}
