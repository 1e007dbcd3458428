/*
 * Builds an HTML temporo-graphical page in a folder for each data file. The template folder's
 * index.css and index.js are copied unchanged. SVGTemporoGraphicalView then renders the template's
 * index.html into the same folder, and the file it returns becomes the export result.
 */
package solvedex.gcfreader.exports.single;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcfreader.exports.svg.SVGTemporoGraphicalView;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;

public class TemporoGraphicalSingleExport extends GCFM_SingleFileExport {    
    
    @Override
    public String getExt() {
        return WKFileExportFormatEnum.html.name();
    }

    @Override
    public FileExportMainDataEnum getMainData() {
        return FileExportMainDataEnum.trafficreport;
    }

    @Override
    public String getOrigin() {
        return null;
    }

    @Override
    public String getId() {
        return "html_temporographical";
    }

    @Override
    public String getDescription() {
        return "Temporo-Graphical";
    }
    
    @Override
    public String getDefaultTemplateFilename() {
        return "html_temporographical";
    }
    
    @Override
    protected File doExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader, File toDir) throws Exception {
       
        // For toDir "out" and data file "site1.gcf", this gives out/html_temporographical/site1,
        // so each data file gets its own folder.
        final File outputDir = new File(new File(toDir, this.getId()), data.fileName.toStringNoExt());
        outputDir.mkdirs();
        
        // Here the template name resolves to a folder holding index.html, index.css and index.js.
        final File templateDir = super.getContext().getTemplateFile(this.getDefaultTemplateFilename());
        final File index = new File(templateDir,"index.html");
        final File css = new File(templateDir,"index.css");
        final File js = new File(templateDir,"index.js");
        
        // The assets are copied under their template names, into the folder where the view writes
        // its page.
        CopyUtils.copy(css, new File(outputDir, css.getName()));
        CopyUtils.copy(js, new File(outputDir, js.getName()));
        
        SVGTemporoGraphicalView view = new SVGTemporoGraphicalView(data.data);
        return view.doPrint(index, outputDir);
    }
    
}
