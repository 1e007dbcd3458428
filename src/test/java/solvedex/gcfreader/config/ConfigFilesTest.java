/*
 * Starts the engine again and again on a config file in a temporary directory, and checks the
 * files it writes on a first start, what it saves and what later starts read back. start clears
 * the application singleton and calls initFromConfigFile, collecting reported errors in a list;
 * restore puts the kept singleton back after each test. Within a test each start reads what
 * earlier starts, saves and hand edits left on disk, so the order of steps matters.
 */
package solvedex.gcfreader.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfreader.GCFReaderConfiguration;
import solvedex.relayapi.WKRelayServiceEnum;
import solvedex.traffic.formats.WKClassificationSystemName;

/** The configuration files the engine writes on its first start, saves from the settings screens and reads back on the next start. */
class ConfigFilesTest {
	/**
	 * Taken when the test object is made, which JUnit does per test method by default, so it holds
	 * the singleton from before this test.
	 */
	final GCFReaderApplication saved = GCFReaderApplication.instance;
	/**
	 * Errors the engine reports while starting; the first test requires it to be empty at the end.
	 */
	final List<Throwable> errors = new ArrayList<>();

	@AfterEach
	void restore() {
		GCFReaderApplication.instance = saved;
	}

	/** A program start on this config file, as the file manager's init does. */
	GCFReaderConfiguration start(File config) throws Exception {
		// Cleared so each call starts a new engine that reads the files again; the later start in
		// the first test depends on this.
		GCFReaderApplication.instance = null;
		return GCFReaderApplication.initFromConfigFile(config, null, null, false, null, errors::add).config;
	}

	@Test
	void firstStartWritesDefaultsAndSavedSettingsComeBack(@TempDir Path dir) throws Exception {
		File configFile = dir.resolve("config.properties").toFile();
		GCFReaderConfiguration c = start(configFile);
		assertTrue(configFile.exists());
		File configDir = c.getConfigDir();
		// The config directory is a "config" folder next to the config file.
		assertEquals(dir.resolve("config").toFile(), configDir);
		Properties national = CopyUtils.loadProperties(new File(configDir, "national.properties"));
		assertEquals("au", national.getProperty("newfile.headerdefaults"));
		assertEquals("true", national.getProperty("units"));
		assertEquals("true", CopyUtils.loadProperties(new File(configDir, "screenoptions.properties")).getProperty("icons.resolution"));
		// The first line of i18n.properties is the header written at startup.
		assertEquals("#Written automatically at startup", Files.readAllLines(configDir.toPath().resolve("i18n.properties")).get(0));
		assertTrue(new File(configDir, "imgdirs.properties").exists());
		assertEquals(SupportedLanguageEnum.en, c.languageCode);

		// the settings screens change the settings and save; another key in the file is kept
		Files.writeString(configFile.toPath(), "custom.key=kept\n");
		// Flipped so the saved value differs from the default, whichever it is.
		c.autoSignIn = !c.autoSignIn;
		boolean autoSignIn = c.autoSignIn;
		c.setLanguage(SupportedLanguageEnum.es);
		GCFReaderApplication.instance.saveConfigPropertiesFile();
		Properties props = CopyUtils.loadProperties(configFile);
		assertEquals("kept", props.getProperty("custom.key"));
		assertEquals(Boolean.toString(autoSignIn), props.getProperty("gcsignin.auto"));
		assertEquals(c.projectsRepository.configValue, props.getProperty("solvedex.projects.path"));
		// The save leaves exactly one file ending in .config.properties in project_trash next to
		// the config file.
		assertEquals(1, dir.resolve("project_trash").toFile().list((d, n) -> n.endsWith(".config.properties")).length);
		// and the user edits a file by hand
		Files.writeString(configDir.toPath().resolve("national.properties"), "newfile.headerdefaults=us\nunits=false\n");

		GCFReaderConfiguration next = start(configFile);
		assertEquals(autoSignIn, next.autoSignIn);
		assertEquals(SupportedLanguageEnum.es, next.languageCode);
		// Values edited by hand are read on the next start; driveRightOrLeft is not in the edited
		// file and is still true.
		assertEquals(HeaderSetupEnum.us, next.nationalConventions.headerDefaults);
		assertFalse(next.nationalConventions.unitsPreferMetric);
		assertTrue(next.nationalConventions.driveRightOrLeft);
		assertTrue(errors.isEmpty(), errors.toString());
	}

	@Test
	void filesCreatedWhenMissingAndSettingsStored(@TempDir Path dir) throws Exception {
		GCFReaderConfiguration c = start(dir.resolve("config.properties").toFile());
		File configDir = c.getConfigDir();
		// the relay: no address gives the US service, a stored custom address and key come back
		assertFalse(new File(configDir, "gcrelay.properties").exists());
		Files.writeString(configDir.toPath().resolve("gcrelay.properties"), "relay.post.token=T\n");
		assertEquals(WKRelayServiceEnum.US, c.getRelayService().getWKRelayService());
		RelayService_Config relay = new RelayService_Config();
		relay.setAddress("http://127.0.0.1:1/relay");
		relay.defaultSecurityKey = "K";
		c.storeRelayService(relay);
		assertEquals("http://127.0.0.1:1/relay", c.getRelayService().postUrl());
		assertEquals("K", c.getRelayService().defaultSecurityKey);
		// A short service name selects a known service, here NZ, and a null key is stored as no
		// key.
		relay.setAddress("relay_nz");
		relay.defaultSecurityKey = null;
		c.storeRelayService(relay);
		assertEquals(WKRelayServiceEnum.NZ, c.getRelayService().getWKRelayService());
		assertNull(c.getRelayService().defaultSecurityKey);

		// TUPI: written with its default address and an ignored service ID
		assertEquals("https://counts-vendor.example/tupi", c.getTUPIService().url);
		assertTrue(new File(configDir, "tupi.properties").exists());

		// class synonyms: defaults, then one added by the user
		assertEquals("_austroads94x", c.getGCFClassificationSynonyms().getProperty("VRX"));
		c.storeGCFClassificationSynonym("My Scheme", WKClassificationSystemName._austroads94);
		assertEquals("_austroads94", CopyUtils.loadProperties(new File(configDir, "gcf_classificationsynonyms.properties")).getProperty("My Scheme"));

		// text files: the toolbar file is made empty; a file not asked to be created stays missing
		assertTrue(c.loadStringsFromConfigFile(ConfigPropertiesFile.workbenchtoolbar, true).isEmpty());
		assertTrue(new File(configDir, "workbench-toolbar.txt").exists());
		assertNull(c.loadPropertiesFromConfigFile(ConfigPropertiesFile.patches, false));
		// The file ID uses a hyphen where the constant's name has an underscore.
		assertEquals("intelligent-cache", ConfigPropertiesFile.intelligent_cache.getId());
	}

	@Test
	void debugSwitchesOnlyWithDebugTrue(@TempDir Path dir) throws Exception {
		File configFile = dir.resolve("config.properties").toFile();
		Files.createDirectories(dir.resolve("config"));
		// Debug switches in the file are ignored unless the file also sets debug=true.
		Files.writeString(dir.resolve("config/debug.properties"), "showMapDebug=true\n");
		GCFReaderConfiguration c = start(configFile);
		assertFalse(c.debug.showMapDebug);
		assertFalse(c.debug.showGCConvertPopup);

		Files.writeString(dir.resolve("config/debug.properties"), "debug=true\nshowMapDebug=true\nnewprojectwizard.abc=true\nnewprojectwizard.off=false\n");
		c = start(configFile);
		assertTrue(c.debug.showMapDebug);
		// With debug=true, showGCConvertPopup is on even though the file does not name it.
		assertTrue(c.debug.showGCConvertPopup);
		// Each newprojectwizard.<name>=true entry enables that wizard; an entry set to false does
		// not.
		assertTrue(c.debug.newProjectWizards.hasItem("abc"));
		assertFalse(c.debug.newProjectWizards.hasItem("off"));
	}
}
