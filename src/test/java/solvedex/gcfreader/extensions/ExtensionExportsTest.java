package solvedex.gcfreader.extensions;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.VehicleFieldsEnum;

class ExtensionExportsTest {

	static Object call(String test, String method, Object... args) throws Exception {
		for (Method m : Class.forName("solvedex.gcfreader.exports." + test).getDeclaredMethods())
			if (m.getName().equals(method)) {
				m.setAccessible(true);
				return m.invoke(null, args);
			}
		throw new NoSuchMethodException(method);
	}

	@BeforeAll
	static void startEngine() throws Exception {
		call("ExportLookupTest", "startEngine");
	}

	static RawTrafficDataPlusFilename s1(Path dir) throws Exception {
		return (RawTrafficDataPlusFilename) call("ExportFamiliesTest", "s1", dir);
	}

	static File export(String key, RawTrafficDataPlusFilename data, Path out) throws Exception {
		return (File) call("ExportLookupTest", "export", key, data, out);
	}

	static File exportAll(long id, String key, String param, Path out) throws Exception {
		return (File) call("ExportFamiliesTest", "exportAll", id, key, param, out);
	}

	static void dump(File f) throws Exception {
		System.out.println("=== " + f);
		if (f.getName().endsWith(".csv") || f.getName().endsWith(".txt") || f.getName().endsWith(".html") || f.getName().endsWith(".sit"))
			System.out.println(Files.readString(f.toPath()));
	}

	@Test
	void explore(@TempDir Path dir) throws Exception {
		for (String k : new String[] { "tfnsw_wimdb", "vr_vtps01_t1", "vr_vtps01_t3", "whitehorse_csv", "xlsx_cityofmelbourne_single", "gp_trafficsummary_single", "peek_prn", "ttg_tmccsv", "nps_vdg_excel", "vr_alcam_pedx" })
			try { dump(export(k, s1(dir), dir.resolve(k))); } catch (Throwable e) { System.out.println("=== " + k + " FAIL"); e.printStackTrace(System.out); }
		long id = (Long) call("ExportFamiliesTest", "twoStations", dir);
		for (String k : new String[] { "zip_tfnsw_wimdb", "vr_vtps01_t1_zip", "vr_vtps01_t3_zip", "whitehorse_csv_multi", "zip_cityofmelbourne_multi", "gp_trafficsummary_multi", "xlsx_dailyscreenline", "mcsetup" })
			try { dump(exportAll(id, k, null, dir.resolve(k))); } catch (Throwable e) { System.out.println("=== " + k + " FAIL"); e.printStackTrace(System.out); }
	}
}
