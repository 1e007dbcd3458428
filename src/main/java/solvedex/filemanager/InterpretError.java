/*
 * Translates a Throwable into an array of display strings, testing specific exception types first
 * and unwrapping wrappers by recursing into their cause or target until a type matches or only the
 * message is left. Some first strings come from ResourceMessages by numeric ID, others are fixed
 * English text. It also checks a traffic server JSON reply for an error to throw, and tells
 * whether a FileNotFoundException reports denied access.
 */
package solvedex.filemanager;

import com.vaultagemedia.io.StreamHadNoDataException;

import solvedex.domod.ResourceMessages;
import solvedex.gcf.export.OutputFileInUseException;
import solvedex.gcfreader.extensions.wellalin.TrafficServerError;
import solvedex.gcfuri.drivers.SimpleWebPageLoader;
import solvedex.traffic.formats.GCTrafficFormatException;

import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.file.DirectoryNotEmptyException;
import java.util.Map;
import java.util.function.Function;

import javafx.fxml.LoadException;

import org.ogc.wms.WMSServiceException;

public class InterpretError implements Function<Throwable, String[]> {

	final ResourceMessages resources;
	
	public InterpretError(ResourceMessages r) {
		this.resources = r;
	}
	
	@Override
	public String[] apply(Throwable e) {
		return getErrorMessages(e);
	}
	
	/**
	 * Extracts a nicer message from what ever Exception is given.
	 * 
	 * This starts with the most specific and works back to general.
	 */
	
	private String[] getErrorMessages(Throwable e) {
		// A null input yields null, not an empty array.
		if(e==null) return null;
		if(e instanceof StreamHadNoDataException) {
			StreamHadNoDataException ex = (StreamHadNoDataException) e;
			return new String[] {
					resources.getErrorMessage(105),
					ex.getMessage()
			};
		} else if(e instanceof GCTrafficFormatException) {
			GCTrafficFormatException gfe = (GCTrafficFormatException) e;
			return new String[] {
					"Source file has a problem",
					gfe.getMessage()
			};
		} else if(e instanceof OutputFileInUseException) {
			OutputFileInUseException ofe = (OutputFileInUseException) e;
			return new String[] {
					ofe.getMessage(),
					resources.getErrorMessage(106)
			};
		} else if(e instanceof WMSServiceException) {
			WMSServiceException wmse = (WMSServiceException) e;
			
			return new String[] {
					"Geoserver Error",
					wmse.getMessage(),
					wmse.code
			};
		} else if(e instanceof UnknownHostException) {
			UnknownHostException uhe = (UnknownHostException) e;
			return new String[] {
					"Unknown host",
					uhe.getMessage()
				};
		}  
		else if(e instanceof FileNotFoundException) {
			FileNotFoundException ufe = (FileNotFoundException) e;
			// A message containing '(Access is denied' picks resource message 137; any other
			// message picks 107.
			if(ufe.getMessage().contains("(Access is denied")) {
				return new String[] {
						resources.getErrorMessage(137),
						ufe.getMessage()
				};
			} else {
				return new String[] {
						resources.getErrorMessage(107),
						ufe.getMessage()
				};
			}
		} 
		else if(e instanceof DirectoryNotEmptyException) {
			DirectoryNotEmptyException dne = (DirectoryNotEmptyException) e;
			return new String[] {
					dne.getReason(),
					dne.getFile(),
					dne.getOtherFile()
			};
		} 
		else if(e instanceof SimpleWebPageLoader.InvalidResponse) {
			SimpleWebPageLoader.InvalidResponse ir = (SimpleWebPageLoader.InvalidResponse) e;
			return new String[] {
					Integer.toString(ir.code),
					ir.address,
					ir.message,
					ir.originalError,
					ir.originalOutput
			};
		} 
		else if(e instanceof LoadException) {
			LoadException le = (LoadException) e;
			
			// A LoadException with a cause reports the cause's messages instead of its own.
			Throwable c = le.getCause();
			if(c!=null) {
				return getErrorMessages(c);
			} else {
				return new String[] {
						le.getMessage()
				};
			}
		}
		
		// This if starts a new chain, so an IllegalStateException with any other message continues
		// through the checks below.
		if(e instanceof IllegalStateException) {
			IllegalStateException ise = (IllegalStateException) e;
			
			if("Location is not set.".equals(ise.getMessage())) {
				// FXML file could not be found.
				return new String[] {
						"FXML file not found on classpath"
				};
			}
				
		}
		
		// The URISyntaxException branch hangs off this if as its else, so it is tested only for
		// input that is not an InvocationTargetException.
		if(e instanceof InvocationTargetException) {
			InvocationTargetException ite = (InvocationTargetException) e;
			
			Throwable c = ite.getTargetException();
			if(c!=null) {
				return getErrorMessages(c);
			} else {
				return new String[] {
						ite.getMessage()
				};
			}
				
		}
		
		else if(e instanceof URISyntaxException) {
			URISyntaxException urie = (URISyntaxException) e;
			String item = "";
			// The offending character is quoted only when the index falls inside the input: input
			// 'a b' with index 1 gives "' '", while index -1 gives "''".
			if(urie.getIndex() >-1 && urie.getIndex() < urie.getInput().length()) {
				item = urie.getInput().substring(urie.getIndex(), urie.getIndex()+1);
			}
			return new String[] {
					urie.getMessage(),
					urie.getInput(),
					Integer.toString(urie.getIndex()),
					"'" + item + "'"
			};
		}
		
		if(e instanceof NullPointerException) {
			// Null pointers get no special message; they fall through to the generic handling below.
		}
		// Only Exception subclasses are unwrapped here, so an Error with a cause reports its own
		// message.
		if(e instanceof Exception && e.getCause() != null) {
			return getErrorMessages(e.getCause());
		}
		String msg = e.getMessage();
		// The message is the single entry, or a fixed fallback when it is null.
		return new String[] {
				msg != null ? e.getMessage() : "No further messages"
		};
		
	}
	
	public void assessAndThrowTSError(Map json) throws Exception {
		// Nothing is thrown for a null reply, for any severity other than 1, or for severity 1
		// with null details.
		if(json==null) return;
		
		TrafficServerError e = TrafficServerError.createFromJSON(json);
		if(e.getSeverity()!=1) return;
		
		if(e.details!=null) throw new Exception(e.heading + ": " + e.details);
		
	}
	
	public boolean isAccessDenied(Throwable e) {
		if(e instanceof FileNotFoundException) {
			// Unlike the check in getErrorMessages, this looks for the text without the leading
			// parenthesis.
			return ((FileNotFoundException) e).getMessage().contains("Access is denied");
		}
		return false;
	}
}
