package solvedex.gcfreader.config;

import java.io.File;
import java.util.List;
import java.util.function.Consumer;

/**
 * The changed flag lets callers see whether the items need saving since the last clear.
 */
public interface ConfigurableItems extends Iterable<ConfigurableItem> {
    int size();

    boolean hasChanged();
    void clearChangedFlag();
    void reset(Consumer<Throwable> onError);

    /**
     * Pass in label as to get ID
     *
     * Pass in ID to have it transformed into a label
     */
    ConfigurableItem add(String id, String text,String attributes) throws Exception;

    ConfigurableItem add(String filename, int position);

    boolean remove(String filename);
    void setAll(List<String> data);
    void setFrom(String contents);

    void setFrom(File textFile) throws Exception;


}
