/*
 * Base action handler for menu items that write a report file: handle runs the subclass's doHandle
 * to produce the file, then passes that file to the optional onClickOpen consumer.
 */
package solvedex.filemanager.filedisplaytabs;

import solvedex.filemanager.GCThrowException;

import java.io.File;
import java.util.function.Consumer;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

public abstract class DownloadFragmentReport implements EventHandler<ActionEvent> {

    protected final NumericChartTabData reportTab;
    protected final Consumer<File> onClickOpen;

    public DownloadFragmentReport (NumericChartTabData rT, Consumer<File> onClickOpen){
        reportTab = rT;
        this.onClickOpen = onClickOpen;
    }


    // Template that chains doHandle() and onClickOpen
    @Override
    public final void handle(ActionEvent event) {
        File rawFile = null;
        try {
            rawFile = doHandle();
        }
        catch (Exception ex){
            // rawFile stays null when doHandle fails; this helper call decides whether the open
            // step below is reached.
            GCThrowException.RuntimeException(ex);
        }
        if (onClickOpen != null)
            onClickOpen.accept(rawFile);
    }

    public abstract File doHandle() throws Exception;

}
