/*
 * Filter dialog that marks upload records by their status: waiting, uploaded or failed. Checkbox
 * states are copied into one static Options object, so choices persist across dialog instances.
 * Each change passes Options to the callback. As a consumer of records, Options can check the
 * matching ones and count them in lastCount. The dialog then shows that count in its label.
 */
package solvedex.filemanager.plugins.tsuplink;

import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.dialogs.DialogPane;

import java.util.function.Consumer;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;

public class UplinkFilterDialogPane extends DialogPane
{
    private final Consumer<Options> callback;
    
    /**
     * Each filter pairs an on/off flag with a test for one upload status.
     */
    static abstract class OptionFilterType
    {
        public boolean onOrOff;
        public abstract boolean meetCondition(TrafficServerFileRecord item);
    }
    static class OptionFilterWaiting extends OptionFilterType
    {
        @Override
        public boolean meetCondition(TrafficServerFileRecord item)
        {
            return item.getUploadStatusEnum()==FileUploadStatusEnum.WAITING;
        }
    }
    static class OptionFilterUploaded extends OptionFilterType
    {
        @Override
        public boolean meetCondition(TrafficServerFileRecord item)
        {
            return item.getUploadStatusEnum()==FileUploadStatusEnum.UPLOADED;
        }
    }

    static class OptionFilterFailed extends OptionFilterType
    {
        @Override
        public boolean meetCondition(TrafficServerFileRecord item)
        {
            return item.getUploadStatusEnum()==FileUploadStatusEnum.FAILED;
        }
    }



    public static class Options implements Consumer<Iterable<TrafficServerFileRecord>>
    {
        public final OptionFilterType waiting = new OptionFilterWaiting();
        public final OptionFilterType uploaded = new OptionFilterUploaded();
        public final OptionFilterType failed = new OptionFilterFailed();
        protected int lastCount;
        /**
         * True when any enabled filter matches; with all three off, every item is false.
         */
        public boolean OR(TrafficServerFileRecord item)
        {
            return (waiting.onOrOff && waiting.meetCondition(item))
                || (uploaded.onOrOff && uploaded.meetCondition(item))
                || (failed.onOrOff && failed.meetCondition(item));
        }



        @Override
        public void accept(Iterable<TrafficServerFileRecord> items)
        {
            // Every item's checked flag is written, so items that no longer match get unchecked.
            // For example, with only "waiting" on and 5 items of which 2 are WAITING, 2 are
            // checked and lastCount becomes 2.
            this.lastCount = 0;
            for (TrafficServerFileRecord item : items)
            {
                boolean isOn = this.OR(item);
                item.getChecked().set(isOn);
                if (isOn)
                {
                    this.lastCount++;
                }
            }
        }
    }
    //--------------------------------------------------------------------------



    private static final Options options = new Options();

    /**
     * The callback may be null; applyOptions then updates only the options and the label.
     */
    public UplinkFilterDialogPane(Consumer<Options> callback, GCFileManager app)
    {
        super(app,
            "/solvedex/filemanager/UplinkFilterDialogPane.fxml",
            "File Filter");
        this.callback = callback;
        this.setHelpTopic("screen_tooluplinkfilter");
    }

    @FXML private CheckBox cbWaiting;
    @FXML private CheckBox cbUploaded;
    @FXML private CheckBox cbFail;
    /**
     * Restores the checkboxes and the count from the shared options without calling the callback.
     */
    @Override
    protected void onShow()
    {
        this.cbWaiting.setSelected(options.waiting.onOrOff);
        this.cbUploaded.setSelected(options.uploaded.onOrOff);
        this.cbFail.setSelected(options.failed.onOrOff);
        this.setFileCountLabel(options.lastCount);
    }
    /**
     * Shows the number of files meeting the criteria, computed when the
     * filter is applied.
     */
    @FXML private Label lbFileCount;
    /**
     * For example, 3 gives " - 3 files".
     */
    private void setFileCountLabel(int number)
    {
        this.lbFileCount.setText(" - " + number + " files");
    }

    @FXML
    void onSetWaiting(ActionEvent event)
    {
        this.applyOptions();
    }

    @FXML
    void onSetUploaded(ActionEvent event)
    {
        this.applyOptions();
    }

    @FXML
    void onSetFail(ActionEvent event)
    {
        this.applyOptions();
    }

    /**
     * Sets all three boxes first and then applies once, so the callback runs one time.
     */
    @FXML
    void onUploadAll(ActionEvent event)
    {
        this.cbWaiting.setSelected(true); 
        this.cbUploaded.setSelected(true); 
        this.cbFail.setSelected(true);

        this.applyOptions();
    }

    @FXML
    void onUploadNone(ActionEvent event)
    {
        this.cbWaiting.setSelected(false); 
        this.cbUploaded.setSelected(false); 
        this.cbFail.setSelected(false);
        
        this.applyOptions();
    }
    @Override
    protected void onOK()
    { 
        this.applyOptions(); 
    }

    /**
     * The options are written before the callback so it sees the new flags. The label is set
     * afterwards, so it shows any count the callback computed; if the callback never calls accept,
     * the previous count stays.
     */
    private void applyOptions()
    {
        options.waiting.onOrOff = this.cbWaiting.isSelected();
        options.uploaded.onOrOff = this.cbUploaded.isSelected();
        options.failed.onOrOff = this.cbFail.isSelected();

        if (this.callback!=null)
        {
            this.callback.accept(options);
        }
        this.setFileCountLabel(options.lastCount);
    }

}
