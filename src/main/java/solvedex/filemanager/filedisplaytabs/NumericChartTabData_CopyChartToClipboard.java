package solvedex.filemanager.filedisplaytabs;

import java.util.function.Consumer;
import java.util.function.Supplier;

import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;

// Copies a chart or its table to the system clipboard.
public class NumericChartTabData_CopyChartToClipboard implements Consumer<NumericChartTabData> {

    /**
     * When set and returning true, the content is built a second time before it reaches the
     * clipboard.
     */
    protected Supplier<Boolean> KLUDGER; // when it returns true, the content is built a second time.

    private final NumericChartTabData_ClipboardContentBuilder ccb ;

    @Override
    public void accept(NumericChartTabData tab) {
        if (tab == null) {
            return; // nothing to copy
        }

        final Clipboard cb = Clipboard.getSystemClipboard();
        ClipboardContent content = new ClipboardContent();
        
        try {
            ccb.copy( tab, content);          
            if ((KLUDGER != null) && (KLUDGER.get() != false)) {
                // rebuild the content, e.g. once a popup window has closed.
                content = new ClipboardContent();
                ccb.copy( tab, content);
            }
            cb.setContent(content);
        } catch (Throwable t) {
        }

    }

    public  NumericChartTabData_CopyChartToClipboard(String name) {        
        // name must match a NumericChartTabData_ClipboardContentBuilder constant.
         ccb = NumericChartTabData_ClipboardContentBuilder.valueOf(name);
    }
    
    
}
