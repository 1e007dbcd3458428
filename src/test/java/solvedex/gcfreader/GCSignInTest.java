/*
 * Drives the engine's account sign-in against a local sign-in service that knows two users, and
 * checks the signed-in user, the credentials store and automatic sign-in. start snapshots the
 * stored preference keys, saves and clears the application singleton, builds an engine on a
 * temporary config file and points its account service address at the service's port. stop undoes
 * all three. The one test runs in a fixed order: explicit sign-in, sign-out and automatic sign-in,
 * a failed sign-in, then wrong credentials written straight into the store.
 */
package solvedex.gcfreader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.domod.SolveDexUserRoleEnum;
import solvedex.security.GCCredentials;
import standins.signin.SignInStandIn;

/** Signing in to the account service, with the credentials from the program's credentials store. */
class GCSignInTest {
	/**
	 * The preference keys the credentials store may write; each is snapshotted before the test and
	 * restored or removed after it, so the user's real stored sign-in survives the test.
	 */
	static final String[] STORE_KEYS = { "gc.email", "gc.password", "gc.time", "gc.description", "gc.address" };
	final Preferences prefs = Preferences.userNodeForPackage(SOLVEDEXCredentials.class);
	/**
	 * A null value records a key that was absent before the test.
	 */
	final Map<String, String> savedCredentials = new HashMap<>();
	GCFReaderApplication savedInstance;
	SignInStandIn standIn;
	GCFReaderApplication engine;

	@BeforeEach
	void start(@TempDir Path dir) throws Exception {
		for (String k : STORE_KEYS) savedCredentials.put(k, prefs.get(k, null));
		Properties users = new Properties();
		users.setProperty("bob@example.com", "pw2");
		users.setProperty("ann@example.com", "secret1");
		// Port 0 lets the service take a free port, read back with getPort; the properties map
		// each user to that user's password.
		standIn = new SignInStandIn(0, users);

		savedInstance = GCFReaderApplication.instance;
		// The current singleton is kept and cleared before this test's engine is built; stop puts
		// it back.
		GCFReaderApplication.instance = null;
		// The last argument discards any error the engine reports during startup.
		engine = GCFReaderApplication.initFromConfigFile(new File(dir.toFile(), "config.properties"), null, null, false, null, e -> { });
		// the account service address of the settings
		engine.config.GC_HOME_S = "http://127.0.0.1:" + standIn.getPort();
	}

	@AfterEach
	void stop() throws Exception {
		standIn.stop();
		GCFReaderApplication.instance = savedInstance;
		for (String k : STORE_KEYS) {
			// A key that was absent before the test is removed, not left holding the test's value.
			if (savedCredentials.get(k) != null) prefs.put(k, savedCredentials.get(k));
			else prefs.remove(k);
		}
		// Writes the restored keys to the preferences backing store before the next test reads
		// them.
		prefs.flush();
	}

	@Test
	void signsInFromTheStoreAndRefusesWrongCredentials() throws Exception {
		SOLVEDEXCredentialsManager credentials = engine.getCredentialsManager();
		List<Boolean> afterSignIn = new ArrayList<>();
		// The callback receives a boolean for each sign-in; the list shows how many happened.
		engine.afterSignIn = afterSignIn::add;

		// the account screen's sign-in; the first sign-in to the application requests access to it first
		assertEquals(GCSignInErrorCode.ok, engine.gcSignIn.signInToSOLVEDEXAccount(credentials.newGCCredentialsObject("bob@example.com", "pw2")));
		assertTrue(engine.user.getIsSignedIn());
		assertEquals(2, engine.user.getUserID());
		assertEquals("bob@example.com", engine.user.getEmail());
		assertEquals("bob", engine.user.firstName);
		assertNotNull(engine.user.getToken());
		assertEquals(SolveDexUserRoleEnum.user, engine.user.apps.get(GCFReaderApplication.APP_ID));
		assertEquals(List.of(true), afterSignIn);
		GCCredentials stored = credentials.getGCCredentials();
		assertEquals("bob@example.com", stored.getId());
		assertEquals("pw2", stored.getPassword());

		// signed out, an operation that needs the account signs in again from the store, only when automatic sign-in is on
		engine.user.signOut();
		// With automatic sign-in off, autoSignIn gives other, assertSignedIn throws
		// SecurityException and getAsBoolean is false.
		engine.config.autoSignIn = false;
		assertEquals(GCSignInErrorCode.other, engine.gcSignIn.autoSignIn());
		assertThrows(SecurityException.class, engine.gcSignIn::assertSignedIn);
		assertFalse(engine.gcSignIn.getAsBoolean());
		engine.config.autoSignIn = true;
		// With it on, assertSignedIn signs in again from the stored credentials instead of
		// throwing.
		engine.gcSignIn.assertSignedIn();
		assertTrue(engine.user.getIsSignedIn());

		// a failed sign-in keeps the stored credentials
		engine.user.signOut();
		assertEquals(GCSignInErrorCode.password, engine.gcSignIn.signInToSOLVEDEXAccount(credentials.newGCCredentialsObject("bob@example.com", "wrong")));
		assertFalse(engine.user.getIsSignedIn());
		assertEquals("pw2", credentials.getGCCredentials().getPassword());

		// a wrong password or an unknown user in the store
		credentials.gcCredentialsStore.set(credentials.newGCCredentialsObject("bob@example.com", "wrong"));
		assertEquals(GCSignInErrorCode.password, engine.gcSignIn.autoSignIn());
		assertThrows(SecurityException.class, engine.gcSignIn::assertSignedIn);
		credentials.gcCredentialsStore.set(credentials.newGCCredentialsObject("nobody@example.com", "pw2"));
		assertEquals(GCSignInErrorCode.usernotfound, engine.gcSignIn.autoSignIn());
		assertThrows(SecurityException.class, engine.gcSignIn::assertSignedIn);
		assertFalse(engine.user.getIsSignedIn());
		// Two calls in all, from the explicit sign-in and the automatic one at assertSignedIn; the
		// failed attempts add none.
		assertEquals(List.of(true, true), afterSignIn);
	}
}
