/*
 * Callback type that receives MediaException values from media playback.
 */
package solvedex.filemanager;

import java.util.function.Consumer;

import javafx.scene.media.MediaException;

public interface MediaExceptionConsumer extends Consumer<MediaException>
{

}
