package solvedex.filemanager;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.Set;

import javafx.beans.property.Property;
import javafx.scene.control.DateCell;
import javafx.scene.control.DatePicker;
import javafx.util.Callback;
import javafx.util.StringConverter;

/**
 * Not a real controller, just a few helper methods
 */
public class DatePickerHelper {

	/** 
	 * @return time in millisecs according, at start of that day, according to UTC.
	 */
	protected static long getDate(DatePicker dp) {
		// Throws NullPointerException if the picker has no value selected.
		return getDate(dp.getValue());
	}
	protected static long getDate(LocalDate date) {
		// Midnight of the date is read as UTC, not the local zone, so 1970-01-02 gives 86400000
		// whatever the machine's zone.
		return date.atStartOfDay().toEpochSecond(ZoneOffset.UTC) * 1000L;
	}

	/** 
	 * Converts an epoch time in millisecs to a date-time in UTC.
	 * */
	public static LocalDateTime getLocalDate(long msecs) {
		// Integer division drops the milliseconds; a negative value before the epoch rounds toward
		// zero, so -1 ms maps to 1970-01-01T00:00, not the previous second.
		return LocalDateTime.ofEpochSecond(msecs / 1000L, 0, ZoneOffset.UTC);
	}

	public static void setToNow(DatePicker target) {
		target.setValue(LocalDate.now());
	}

	/** Set UI control to date specified by unix epoch */
	public static void setTo(DatePicker target, long value) {
		// The date is taken in UTC, so it matches what getDate produces and round-trips without a
		// day shift.
		LocalDateTime ldt = getLocalDate(value);
		target.setValue(ldt.toLocalDate());
	}

	public static void setConverter(String dateFormat, DatePicker target) {
		StringDateConverterImpl converter = new StringDateConverterImpl(dateFormat);
		target.setConverter(converter);
		// The prompt shows the pattern lowercased, so "yyyy-MM-dd" is displayed as "yyyy-mm-dd".
		target.setPromptText(converter.pattern.toLowerCase());
	}

	public static void setConverterToISO(DatePicker target) {
		setConverter("yyyy-MM-dd", target);
	}

	/** Set Property (e.g. in a #DialogPane maybe) to epoch date expressed in UTC. Useful for programatic entry */
	public static void setTo(Property<LocalDate> target, long value) {
		LocalDateTime ldt = getLocalDate(value);
		target.setValue(ldt.toLocalDate());
	}
	/**
	 * Highlight dates in the datepicker
	 */
	public static void setDateHighlight(DatePicker target, Set<LocalDate> dates) {
		// The set is held by reference, so later changes to it affect cells built afterwards.
		DateHighlightCellFactory dayCellFactory = new DateHighlightCellFactory(dates);
		target.setDayCellFactory(dayCellFactory);
	}

	static class DateHighlightCell extends DateCell {

		private final DateHighlightCellFactory parent;

		DateHighlightCell(DateHighlightCellFactory factory) {
			this.parent = factory;
		}

		@Override
		public void updateItem(LocalDate item, boolean empty) {
			super.updateItem(item, empty);
			// Runs on every cell update; an empty cell passes a null item, and a non-empty
			// highlight set then makes item.hashCode() throw.
			for (LocalDate ld : parent.highlightDates) {
				//Assumption: this hash mimics the date
				if (item.hashCode() == ld.hashCode()) {
					// The style is never reset, so a recycled cell keeps the highlight after it
					// moves to another date.
					this.setStyle("-fx-background-color: #c0ffcb;");
				}
			}
		}
	}

	static class DateHighlightCellFactory implements Callback<DatePicker, DateCell> {
		public final Set<LocalDate> highlightDates;

		DateHighlightCellFactory() {
			this(new HashSet<>());
		}

		DateHighlightCellFactory(Set<LocalDate> dates) {
			this.highlightDates = dates;
		}

		@Override
		public DateCell call(DatePicker picker) {
			return new DateHighlightCell(this);
		}
	}

	/**
	 * Converts dates to and from text using a custom pattern.
	 */
	static class StringDateConverterImpl extends StringConverter<LocalDate> {
		final DateTimeFormatter dateFormatter;
		private final String pattern;

		StringDateConverterImpl(String format) {
			this.pattern = format;
			this.dateFormatter = DateTimeFormatter.ofPattern(pattern);
		}

		@Override
		public String toString(LocalDate date) {
			if (date != null) {
				return dateFormatter.format(date);
			}
			// An empty string for null keeps the editor blank rather than showing "null".
			return "";
		}

		@Override
		public LocalDate fromString(String string) {
			if (string == null || string.isEmpty()) {
				return null;
			}
			// Throws DateTimeParseException when the text does not match the pattern.
			return LocalDate.parse(string, dateFormatter);
		}
	}

}
