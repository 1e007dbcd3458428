/*
 * Writes files, input streams and strings one after another into a single output file. The output
 * stream opened in the constructor is shared by the append methods and by the two string
 * consumers, which write into it directly, so bytes land in call order. close releases the stream;
 * the consumers write to the same stream and must not be used after that.
 */
package solvedex.filemanager.countbooks;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.Consumer;

public class BinaryFileConcatenator implements Closeable {
  
  private final FileOutputStream out;
  
  public BinaryFileConcatenator(File output) throws IOException {
    if (output.isDirectory()) throw new IOException(output.getAbsolutePath() + " is a directory"); 
    // Fails with the missing parent directory's path before any output file is created.
    if (!output.getParentFile().exists()) throw new FileNotFoundException(output.getParentFile().getAbsolutePath());
    // Opening the stream creates the output file or truncates an existing one.
    this.out = new FileOutputStream(output);
    // Both consumers hold this instance and write to its out field.
    c = new BinaryFileConcatenatorStringConsumer(this);
    crlf = new BinaryFileConcatenatorStringWithEOLConsumer(this);
  }
  
  public static BinaryFileConcatenator open(File output) throws IOException {
    return new BinaryFileConcatenator(output);
  }
  
  public BinaryFileConcatenator appendAll(String[] filePaths) throws IOException {
    for (String f : filePaths) {
      append(new File(f));
    }
    return this;
  }
  
  public BinaryFileConcatenator appendAll(File[] files) throws IOException {
    for (File f : files) {
      append(f);
    }
    return this;
  }
  
  public BinaryFileConcatenator append(File file) throws IOException {
    // The input stream is closed in finally even when copying fails.
    FileInputStream in = new FileInputStream(file);
    try {
      append(in);
    } finally {
      in.close();
    }
    return this;
  }
  
  public void append(Iterable<String> in) throws IOException {
    for (String s : in) {
      // Goes through the plain consumer, so no line breaks are added; an IOException arrives
      // wrapped in a RuntimeException.
      c.accept(s);
    }
  }
  
  public void append(InputStream in) throws IOException {
    byte[] buffer = new byte[1024];
    int count;
    // Copies in 1024-byte chunks until read returns -1, then flushes once after the whole stream.
    while ((count = in.read(buffer)) > 0) {
      out.write(buffer, 0, count);
    }
    out.flush();
  }
  
  @Override
  public void close() throws IOException {
    if (out != null) {
      out.close();
    }
  }
  
  private final BinaryFileConcatenatorStringConsumer c;
  private final BinaryFileConcatenatorStringWithEOLConsumer crlf;
  public Consumer<String> getStringConsumer() { return this.c; }
   public Consumer<String> getWindowsLineConsumer() { return this.crlf; }
  
  static class BinaryFileConcatenatorStringConsumer implements Consumer<String> {
    private final BinaryFileConcatenator p;
    public BinaryFileConcatenatorStringConsumer(BinaryFileConcatenator parent) {
      this.p = parent;
    }
    public void accept(String s) {
      try {
        // getBytes uses the platform default charset; each string is flushed on its own.
        p.out.write(s.getBytes());
        p.out.flush();
        return;
      }catch (IOException e) {
        // Consumer.accept cannot throw checked exceptions, so the IOException is rethrown
        // unchecked.
        throw new RuntimeException(e);
      }
    }
  }
  
  public static class BinaryFileConcatenatorStringWithEOLConsumer extends BinaryFileConcatenatorStringConsumer {
    public static final String CRLF = "\r\n";
    public BinaryFileConcatenatorStringWithEOLConsumer(BinaryFileConcatenator parent) {
      super(parent);
    }
    public void accept(String s) {
      // The string and CRLF go out as two separate writes.
      super.accept(s);
      super.accept(CRLF);
    }
  }
}
