/*
 * Records how startup went as marker text files named gcfilemanager_<name>.txt in the user
 * directory. dumpStarted removes the cannot-start marker and writes a started file holding the
 * current time. dumpCannotStart removes the started marker and writes the context and stack trace.
 * dumpException writes a stack trace to the error file. Opening a PrintWriter on a file overwrites
 * any earlier content, so each file keeps only its latest record.
 */
package solvedex.filemanager;

import solvedex.gcfreader.GCFReaderConfiguration;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

import javax.swing.JOptionPane;

public class StartupDumpFileManager
{
	public static enum StartupDumpFileEnum
	{
		error, started, cannotstart;
		
		public File getFile(File userDir) {
			return new File(userDir, "gcfilemanager_" + this.name() + ".txt");
		}
		
		public void delete(File userDir) {
			getFile(userDir).delete();
		}
	}
	
	abstract static class StartupDumpFile implements Closeable
	{
		final File f;
		final PrintWriter writer;
		
		StartupDumpFile(File userDir, StartupDumpFileEnum ID) throws FileNotFoundException {
			// This builds the same name as StartupDumpFileEnum.getFile; the two must match, or the
			// delete calls would miss the files written here.
			this.f = new File(userDir, "gcfilemanager_" + ID.name() + ".txt");
			this.writer = new PrintWriter(f);
		}
		
		/**
		 * Nothing is flushed here; the trace reaches the disk when close is called.
		 */
		public void print(Throwable e) { e.printStackTrace(writer); }
		
		@Override
		public final void close() { 
			this.writer.close(); 
		}
	}

	
	
	static class DumpException extends StartupDumpFile
	{ DumpException(File userDir) throws FileNotFoundException { super(userDir, StartupDumpFileEnum.error); } }

	
	
	static class DumpFileCannotStart extends StartupDumpFile
	{
		 DumpFileCannotStart(File userDir) throws FileNotFoundException { super(userDir, StartupDumpFileEnum.cannotstart); }
		 
		 /**
		  * A null context is skipped, so the file then holds the stack trace alone.
		  */
		 public void println(Throwable th, String context) {
			 if(context != null) writer.println(context);
			 writer.flush();
			 super.print(th);
		 }
	}

	
	
	static class DumpFileStarted extends StartupDumpFile 
	{ 
		DumpFileStarted(File userDir) throws FileNotFoundException {
			super(userDir, StartupDumpFileEnum.started);
			writer.println(new Date());
		} 
	}

	
	
	protected static void dumpException(Throwable e) {
		try {
			DumpException writer = new DumpException(GCFReaderConfiguration.getUserDir());
			try { writer.print(e);} 
			finally { writer.close(); }
			// The path is printed only after the file is closed, so its content is already on
			// disk.
			System.err.println("Exception raised. Check " + writer.f.getAbsolutePath());
		} 
		catch (IOException e1) {
			JOptionPane.showMessageDialog(null, e1.getMessage());
		}
	}
	
	protected static void dumpStarted() throws Exception {
		// Deleting the opposite marker first means these two methods leave at most one of the
		// started and cannotstart files; the delete result is ignored.
		StartupDumpFileEnum.cannotstart.getFile(GCFReaderConfiguration.getUserDir()).delete();
		DumpFileStarted writer = new DumpFileStarted(GCFReaderConfiguration.getUserDir());
		writer.close();
	}
	
	protected static void dumpCannotStart(Throwable e, String context) throws Exception {
		StartupDumpFileEnum.started.getFile(GCFReaderConfiguration.getUserDir()).delete();
		DumpFileCannotStart writer = new DumpFileCannotStart(GCFReaderConfiguration.getUserDir());
		try {
			writer.println(e, context);
		} finally { 
			writer.close(); 
		}
	}
}
