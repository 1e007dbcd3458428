/*
 * Writes a traffic data set in QTDF form. It loads an encoder class by name at export time and
 * hands it the loaded data and the target file. That class must be on the classpath and implement
 * BiConsumer of RawTrafficData and File. init returns false and does no setup.
 */
package solvedex.gcfreader.exports.single;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.gcfreader.exports.WKExportOriginEnum;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;
import java.util.function.BiConsumer;

public class QTDF_SingleFileExport extends SingleFileExport {

	public String getId() { return "qldqtdf"; }
	public String getDescription() { return "QTDF - Queensland Traffic Data Format"; }
	public String getOrigin() { return WKExportOriginEnum.QueenslandTMR.getTitle(); }
	public String getExt() { return "tdf"; }
	public FileExportMainDataEnum getMainData() { return FileExportMainDataEnum.rawcount; }

	protected boolean init(String userParam, RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader) throws Exception  { return false; }
	
	@SuppressWarnings("unchecked")
	protected File doExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader, File toDir) throws Exception  {
		File result = GCFM_SingleFileExport.newFile(toDir, this, data.fileName.toStringNoExt(), null);

		// A new encoder instance is created on each export. A missing class, or a class that
		// cannot be instantiated, makes doExport throw an exception.
		BiConsumer<RawTrafficData, File> qtdfDelegate = (BiConsumer<RawTrafficData, File>) Class.forName("org.qmr.wimnet.QTDFEncoder").newInstance();
		qtdfDelegate.accept(data.data, result);
		return result;
	}
}
