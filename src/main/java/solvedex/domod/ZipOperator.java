/*
 * Zips a collection of files into one archive and can delete the source files afterwards; accept
 * adapts execute to BiConsumer by rethrowing any exception unchecked.
 */
package solvedex.domod;

import com.vaultagemedia.io.Zipper;

import java.io.File;
import java.util.Collection;
import java.util.function.BiConsumer;

public class ZipOperator implements BiConsumer<Collection<File>, File>
{
  private boolean deleteAfterComplete;

  public ZipOperator(boolean deleteAfterComplete) {
    this.deleteAfterComplete = deleteAfterComplete;
  }

  @Override
  public void accept(Collection<File> inputs, File outputZip) {
    try
    {
      execute(inputs, outputZip);
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  public void execute(Collection<File> inputs, File outputZip) throws Exception
  {
    outputZip.delete();
    File[] zips = new File[inputs.size()];
    inputs.toArray(zips);
    Zipper.zip(zips, outputZip);
    // Inputs are deleted only after the zip call returns; if it throws, the sources are left in
    // place.
    if(deleteAfterComplete)
    {
      for(File f: inputs)
      {
        f.delete();
      }
    }
  }     
}
