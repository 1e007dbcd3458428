/*
 * Shows the application's modal dialogs and notices: file and folder choosers, yes/no
 * confirmations, typed input prompts, channel pickers, alerts, error reports and system-tray
 * messages. Most text prompts end in the eight-argument prompt. It builds a new SimpleInputPane,
 * shows it and returns the input on OK or null otherwise. Wrappers then convert that string to a
 * Long, date, Boolean or channel ID. Message arrays are merged into one line-feed-separated string
 * by toString. The shared GCFileManager supplies the default owner window, resource strings and
 * exception logging.
 */
package solvedex.filemanager;

import solvedex.domod.ChannelDataFormatter;
import solvedex.domod.DelimitedFieldAppender;
import solvedex.domod.IdDescImpl;
import solvedex.filemanager.dialogs.ConfirmPane;
import solvedex.filemanager.dialogs.Dialog;
import solvedex.filemanager.dialogs.SimpleInputPane;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDataToStringEnum;
import solvedex.traffic.formats.ChannelLaneUsageType;
import solvedex.traffic.formats.IdDesc;
import solvedex.traffic.formats.Intersection;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataHeader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import javafx.stage.Window;

public class UserInteraction 
{
	private final GCFileManager gcFileManager;
	/**
	 * Used by error to turn a Throwable into the alert's message text.
	 */
	public final InterpretError handler;

	public UserInteraction(GCFileManager gcFileManager) {
		this.gcFileManager = gcFileManager;
		handler = new InterpretError(gcFileManager.resources);
	}	
	
	
	/**
	 * 
	 * @param title
	 * @return A {@link FileChooserWrapper} for selecting one Filename, to read or to write
	 */
	public FileChooserWrapper newFileChooser(String title)
	{
		// The owner defaults to the manager's main window; the two-argument overload lets a caller
		// attach the chooser to another window.
		return newFileChooser(title, gcFileManager.getWindow());
	}
	public FileChooserWrapper newFileChooser(String title, Window owner)
	{
		// The first constructor argument is true here and false in newDirChooser, and it is the
		// only difference between the file and folder choosers.
		return new FileChooserWrapper(true, title, owner);
	}
	public FileChooserWrapper newDirChooser(String title)
	{
		return newDirChooser(title, gcFileManager.getWindow());
	}
	public FileChooserWrapper newDirChooser(String title, Window owner)
	{
		return new FileChooserWrapper(false, title, owner);
	}
	

	public boolean confirm(String title, final String... messages) {
		// A null owner leaves the pane's owner unset, as the check in the next overload shows.
		return confirm(title, (Window)null, messages);
	}
	public boolean confirm(String title, Window owner, final String... messages) {
		ConfirmPane pane = new ConfirmPane(gcFileManager, title, 
				toString(messages));
		if (owner != null) pane.setOwner(owner);
		// Any result other than OK, including closing the dialog, counts as a refusal.
		final Dialog.DialogResult result = pane.show(true);
		return result == Dialog.DialogResult.OK;
	}
	
	
	/**
	 * Show prompt for a numeric value
	 * @param title
	 * @param message
	 * @param defaultValue
	 * @param minMaxValues
	 * @return
	 */
	public Long promptLong(String title, final String[] message, final Long defaultValue, final Long[] minMaxValues, final boolean returnBlanksAsNull, final String helpID)
	{
		// The array is two slots longer than the message to hold the optional minimum and maximum
		// lines; a slot stays null when its bound is absent.
		final String[] mesageLines = new String[message.length+2];
		for(int i=0;i<message.length;i++) mesageLines[i] = message[i];

		// The bounds are only displayed as text; the parsed result below is never compared with
		// them.
		if (minMaxValues!=null)
		{
			if (minMaxValues[0]!=null)
				mesageLines[message.length+0] = "Minimum value: "+minMaxValues[0];
			if (minMaxValues[1]!=null)
				mesageLines[message.length+1] = "Maximum value: "+minMaxValues[1];
		}
		
		
		final String result = prompt(null, title, toString(mesageLines), defaultValue, false, returnBlanksAsNull, helpID, false);
		if (result == null) return null;
		try
		{
			// Parsing as a double and casting truncates, so "12.9" gives 12 and "1e3" gives 1000;
			// values beyond the long range clamp to Long.MIN_VALUE or Long.MAX_VALUE.
			return (long) Double.parseDouble(result); 
		}
		catch(Exception ex)
		{
			// Unparseable text falls back to the default, which may itself be null.
			return defaultValue;
		}
	}
	
	public String promptString(String title, final String[] messages, String defaultValue, final boolean returnBlanksAsNull, final String helpID) 
	{
		return prompt(null, title, toString(messages), defaultValue, true, returnBlanksAsNull, helpID, false); 
	}
	
	/**
	 * Prompt for a date in format "yyyy-MM-dd".
	 * @param title
	 * @param time default date, in milliseconds
	 * @param helpID
	 * @return 0th=Year,1st=Month+1,2nd=day
	 */
	public int[] promptISODate(String title, long time, final String helpID)
	{
		final String iso_format = "yyyy-MM-dd"; 
		final String date = promptDateString(title, null, iso_format, RawFmtUtils.ISO8601_DATEONLY().format(time), helpID);
		if (date == null) return null;
		
		final int[] yyyyMMdd_JanEq1 = new int[3];
		// The fixed substrings assume the exact yyyy-MM-dd layout: characters 0–3, 5–6 and 8–9. A
		// shorter string throws StringIndexOutOfBoundsException and non-digits throw
		// NumberFormatException. The month is kept 1-based as typed.
		yyyyMMdd_JanEq1[0] = Integer.parseInt(date.substring(0,4));
		yyyyMMdd_JanEq1[1] = Integer.parseInt(date.substring(5,7));
		yyyyMMdd_JanEq1[2] = Integer.parseInt(date.substring(8,10));
		
		return yyyyMMdd_JanEq1;
	}
	
	/**
	 * Prompt for date in specified format
	 * @param title
	 * @param dateFormat
	 * @param defaultValue
	 * @param helpID
	 * @return String in specified format, or null if cancelled
	 */
	public String promptDateString(final String title, String advice, final String dateFormat, final String defaultValue, final String helpID) 
	{
		// The advice becomes the first message line and the expected format string the second, so
		// the user sees the pattern to type.
		return prompt(null, title, toString(advice,dateFormat), defaultValue, true, true, helpID, false);
	}
	
	public Long promptDate(String title, String advice, final String dateFormat, final long defaultUTC, final String helpID) throws Exception
	{
		String str = null;
		// A zero default means no date was given, so the prompt is prefilled with the current time
		// passed through RawFmtUtils.resetHour.
		if (defaultUTC != 0)
		{
			final SimpleDateFormat fmt = RawFmtUtils.simpleDateFormat(dateFormat);
			str = fmt.format(defaultUTC);
		}
		else
		{
			final GregorianCalendar gc = new GregorianCalendar();
			final SimpleDateFormat fmt = new SimpleDateFormat(dateFormat);
			str = fmt.format(RawFmtUtils.resetHour(gc));
		}
		// No zero test is passed, so this overload returns null on cancel or the parsed time,
		// never the 0 sentinel.
		return promptDate(title, advice, dateFormat, str, null, helpID);
	}
	
	/**
	 * 
	 * @param title
	 * @param advice 
	 * @param dateFormat
	 * @param defaultValue
	 * @param testZero
	 * @param helpID
	 * @return null if CANCEL, 0 if test result is true, or the parsed date
	 * @throws Exception
	 */
	public Long promptDate(String title, String advice, final String dateFormat, final String defaultValue, final Predicate<String> testZero,final String helpID) throws Exception
	{
		final String str = promptDateString(title, advice, dateFormat, defaultValue, helpID); 
		if (str == null) return null;
		// The caller's predicate can map a sentinel entry to 0 before any parsing. Otherwise text
		// not matching the format makes parse throw, and the exception reaches the caller.
		if (testZero != null && testZero.test(str)) return 0L;
		return RawFmtUtils.simpleDateFormat(dateFormat).parse(str).getTime();
	}
	
	/**
	 * @param title
	 * @param message
	 * @param defaultValue
	 * @param helpID
	 * @return null if Cancel; else the boolean value
	 */
	public Boolean promptBoolean(String title, final String[] message, final boolean defaultValue, final String helpID)
	{
		final String result = prompt(null, title, toString(message), defaultValue, false, true, helpID, false);
		// Boolean.parseBoolean gives true only for "true" in any letter case; any other confirmed
		// text gives false.
		return result != null ? (Boolean.parseBoolean(result)) : null;
	}
	
	
	public String prompt(final String title, final String message, final Object defaultValue, final boolean returnBlanksAsNull, final String helpID)
	{
		return prompt(null, title, toString(message), defaultValue, false, returnBlanksAsNull, helpID, false);
	}
	
	public String promptPassword(final String title, final String message, final Object defaultValue, final boolean returnBlanksAsNull, final String helpID)
	{
		return prompt(null, title, toString(message), defaultValue, false, returnBlanksAsNull, helpID, true);
	}
	
	public String prompt(
			final Window owner, 
			final String title, final String message, 
			final Object defaultValue, 
			final boolean treatValueAsString, final boolean returnBlanksAsNull, 
			final String helpID, final boolean isSecret)
	{
	// Each call builds a fresh pane kept above other windows, so no input state carries over
	// between prompts.
	SimpleInputPane pane = new SimpleInputPane(gcFileManager, title);
		pane.setAlwaysOnTop(true);
		pane.returnBlanksAsNull = returnBlanksAsNull;
		pane.isSecret = isSecret;
		if (owner != null) pane.setOwner(owner);
		// The second argument is the inverse of treatValueAsString, so numeric and Boolean prompts
		// pass true and string and date prompts pass false.
		pane.setInput(defaultValue, !treatValueAsString);
		pane.setMessage(message);
		pane.setHelpTopic(helpID);
		final Dialog.DialogResult result = pane.show(true);
		if (result == Dialog.DialogResult.OK) 
		{
			// Callers treat null as cancel, so only an OK result passes the input on.
			return pane.getInput();
		} else return null; //cancelled
	}	
	
	public String prompt(final String title, final String message, final List<?> options, String defaultValue, final String helpID)
	{
		// Copies the list into an array so the option prompt below can be reused.
		final Object[] opts = new Object[options.size()];
		options.toArray(opts);
		return prompt(title, message, opts, defaultValue, helpID);
	}
	

	public String prompt(final String title, final String message, final Object[] options, final String defaultValue, final String helpID) 
	{
		// Unlike the free-text prompt, this pane is not set always-on-top and gets no owner.
		final SimpleInputPane pane = new SimpleInputPane(gcFileManager, title);		
		pane.setInput(options, defaultValue);
		pane.setMessage(message);
		pane.setHelpTopic(helpID);
		final Dialog.DialogResult result = pane.show(true);
		if (result == Dialog.DialogResult.OK)
		{
			return pane.getInput();
		} else return null; //cancelled
	}

	/**
	 * Maps each channel to a selectable ID and label. apply is final, so subclasses customise only
	 * canUse and the intersection label. Returning null from canUse makes createOptionsForChannels
	 * drop that channel.
	 */
	public static class ChannelToIDDescFunction implements Function<ChannelData, IdDesc>
	{
		private final boolean isInt;
		
		public ChannelToIDDescFunction(final boolean isInt) {
			super();
			this.isInt = isInt;
		}
		
		public String getChannelInIntersectionLabel(final ChannelData cd)
		{
			return ChannelDataFormatter.channel_dirfrom_dirto_lanetype.apply(cd);
		}
		
		protected boolean canUse(final ChannelData cd){return true;}

		@Override
		public final IdDesc apply(ChannelData cd) {
			
			if (!canUse(cd)) return null;
			
			String label = null;
			// Outside an intersection, non-crossing lanes get a description/direction/lane label.
			// Intersections and crossing lanes use the from/to direction label.
			if (!isInt && cd.to1.laneType != ChannelLaneUsageType.crossing)
			{
				label = (String) ChannelDataToStringEnum.description_dir_lane.apply(cd);
			}
			else
			{
				label = getChannelInIntersectionLabel(cd);
			}
			
			final IdDesc result = new IdDescImpl(cd.getChannelID(), label);
			return result;
		}
	}
		
	public List<IdDesc> createOptionsForChannels(RawTrafficDataHeader header) {
			// Intersection mode is decided once from the header's S field and applies to every
			// channel.
			final ChannelToIDDescFunction newIdDesc = new ChannelToIDDescFunction(Intersection.isIntersection(header.S));
		return createOptionsForChannels(header, newIdDesc);
	}
	
	public List<IdDesc> createOptionsForChannels(RawTrafficDataHeader header, Function<ChannelData, IdDesc> newIdDesc)
	{
		final ArrayList<IdDesc> result = new ArrayList<IdDesc>();
		// The list always starts with an ID −1 entry labelled from the "common.none" resource,
		// ahead of the channels.
		result.add(new IdDescImpl(-1, gcFileManager.resources.getString("common.none")));
		for(ChannelData cd : header.getAllChannels())
		{
			final IdDesc idDesc = newIdDesc.apply(cd);
			if (idDesc != null) result.add(idDesc);
		}
		return result;
	}
	
	/**
	 * 
	 * @param title
	 * @param details
	 * @param header
	 * @return The ID or null if dismissed 
	 */
	public Integer promptChannelID(final String title, final String details, 
			final RawTrafficDataHeader header, final String helpID)
	{
		final List<IdDesc> channelIDs  = createOptionsForChannels(header);		
		final StringBuilder message = new StringBuilder();
		if (details != null)
		{
			message.append(details);
			message.append('\n');
		}
		message.append(gcFileManager.resources.getString("UserInteraction.enterchannelid"));
		
		final String result = prompt(title, message.toString(), channelIDs, (String) null, helpID);
		if (result == null) return null;
		// The pane's input is parsed as the channel ID; non-numeric text throws
		// NumberFormatException.
		return Integer.parseInt(result);
		
	}
	
	public void alert(String title, final String... message)
	{
		if (title == null) title = "Alert";
		// The pane gets only the OK label, with null for the second argument. The result of show
		// is ignored because an alert has no choice to report.
		final ConfirmPane pane = new ConfirmPane(gcFileManager, title, toString(message), gcFileManager.resources.getString("common.ok"), null);
		pane.show(true);
	}
	
	public void error(Object caller_or_context, final String optionalTitle, final Throwable e)
	{
		// A null Throwable skips logging, but the alert is still shown with the handler's text for
		// null.
		if (e != null) gcFileManager.handleException(e, caller_or_context);
		// Without a title, resource error message 104 is used.
		alert(optionalTitle != null ? optionalTitle : gcFileManager.resources.getErrorMessage(104), handler.apply(e));
	}
	
	public void alertSystemTray(Consumer<Object> onTrayClicked, final String... message)
	{
		try
		{
			gcFileManager.fs.showSystemTrayMessage(gcFileManager.getLogo(), "SOLVEDEX File Manager", toString(message), onTrayClicked);
		}
		catch(Exception exDoNothing)
		{
			// Tray failures are logged and swallowed, so callers never see an exception from this
			// notice.
			gcFileManager.handleException(exDoNothing, "System Tray message");
		}
	}
	
	protected static String toString(String... lines)
	{ 
		// Null or empty input gives null, and a single line is returned as is without a delimiter.
		// Two or more lines are joined with line feeds.
		if (lines == null) return null;
		if (lines.length == 0) return null;
		if (lines.length == 1) return lines[0];
		final DelimitedFieldAppender sb = DelimitedFieldAppender.newLinefeed();
		for(String q : lines) sb.append(q);
		return sb.toString();
	}
	
	
	public void instantMessage(final String msg)
	{
		// Routed to the main controller's info display rather than a modal dialog.
		gcFileManager.controller_Main.showInfo(msg);
	}
}
