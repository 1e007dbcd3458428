/*
 * Builds a class-by-direction factor report for a count file. The action is enabled only when
 * three things hold: the header lists the vclass vehicle field, there is more than one
 * to-direction, and none of them is undefined. exec resolves the file inside the project's bound
 * directory and passes that path to the report builder.
 */
package solvedex.filemanager.uiactions;

import solvedex.filemanager.FilesTableRowWrapper_File;
import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.filemanager.scripts.convertlengthtovclass;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.VehicleFieldsEnum;

import java.io.File;
import java.util.Set;

public class createclassfactors extends AbstractUIAction {

    public createclassfactors() {
        super("Create class-by-direction factors", null, null);
    }

    @Override
    public boolean isDisabled(FilesTableRowWrapper_File f, UIActionContext context) {
        final Set<ChannelDirEnum> dirs =  f.header().S.getToDirections();
        // Example: a file with vclass and two defined directions can compute; one direction, or
        // any undefined direction, disables the action.
        final boolean canCompute =
                (f.header().VV.contains(VehicleFieldsEnum.vclass)
                && (dirs.size() > 1)
                && (!dirs.contains(ChannelDirEnum.undefined))
        );
        return !canCompute;
    }

    @Override
    public void exec(FilesTableRowWrapper_File f, UIActionContext context) throws Exception {
        final GCFileManagerCurrentProject project = context.getCurrentProject();
        // The report reads the file from the bound directory joined with the row's source name.
        final File src = new File(
                project.getKeyFiles().getBoundDir(),
                f.getSrc().toString()
        );
        convertlengthtovclass.dirto_factors_vclass.createReport(src);
    }
}
