/*
 * Looks up Queensland vehicle registrations by driving a headless Chrome browser through the
 * check-registration web pages and scraping the result page. get accepts the terms page, enters
 * the plate and submits, then hands the page source to CropTMRPage, which turns the first two data
 * lists into properties. The driver is quit whether or not a step throws. addRego copies year,
 * make, model, VIN and status from those properties onto the vehicle record. test wraps addRego as
 * a predicate, and save writes the properties to a file.
 */
package solvedex.gcfreader.extensions.queensland;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.domod.RemoveStringOperator;
import solvedex.domod.UpperCaseNoSpacesOperator;
import solvedex.traffic.formats.IdDesc;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.rego.VehicleRegistrationFromVehicleRec;
import solvedex.traffic.rego.VehicleRegistrationStatus;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Properties;
import java.util.function.Function;
import java.util.function.Predicate;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;

public class TMRVehicleRegistration implements Predicate<VehicleRec>, IdDesc {
	public String getId() {
		return "qld.au";
	}
	public String getDescription() {
		return "Qld TMR";
	}
	@Override
	public boolean test(VehicleRec rec) {
		// Any failure, such as a page element not being found or a description that doesn't split,
		// gives false.
		try {
			return addRego(rec)!=null;
		} catch(Exception e) {
			return false;
		}
	}
	public Properties addRego(VehicleRec rec) throws Exception {
		if(!rec.hasLicensePlate())
			return null;
		final Properties props = get(rec.getLicensePlateValue());
		final String desc = props.getProperty("DESCRIPTION");
		final String VIN = props.getProperty("VEHICLE_IDENTIFICATION_NUMBER_(VIN)");
		final String purpose = props.getProperty("PURPOSE_OF_USE");
		final String status = props.getProperty("STATUS");
		//description is "<year> <make> <model>"
		int pos1 = desc.indexOf(' ');
		// For "2015 TOYOTA HILUX SR" this gives year "2015", make "TOYOTA" and model "HILUX SR". A
		// description with fewer than two spaces makes substring throw, and a non-numeric year
		// makes parseInt throw.
		int pos2 = desc.indexOf(' ', pos1+1);
		final String year = desc.substring(0, pos1);
		final String make = desc.substring(pos1+1, pos2);
		final String model = desc.substring(pos2+1);
		final VehicleRegistrationFromVehicleRec rego = new VehicleRegistrationFromVehicleRec(rec);
		rego.setDescription(desc);
		rego.setYear(Integer.parseInt(year));
		rego.setMakeAndModel(make, model);		
		rego.setVIN(VIN);
		// Only "REGISTERED" and "EXPIRED" set a status; any other value, or no status at all,
		// leaves the status unchanged.
		if(status!=null) {
			if(status.equals("REGISTERED"))
				rego.setStatus(VehicleRegistrationStatus.valid);
			else if(status.equals("EXPIRED"))
				rego.setStatus(VehicleRegistrationStatus.invalid);
		}
		return props;
	}
	public File save(String LP, File toDir) throws Exception {
		final File result = new File(toDir, LP+".properties");
		// Any existing file for this plate is deleted first, so a lookup that throws leaves no
		// older file behind.
		result.delete();
		final Properties props = get(LP);
		if(props!=null) {
			CopyUtils.storeProperties(props, result, null);
			return result;
		}
		return null;
	}
	public Properties get(String LP) throws Exception {
		// Each lookup starts its own headless browser with the default download folder.
		final WebDriver driver = ChromeDriverHelper.initDriver(null, false);		
		try {
			driver.get("https://www.service.transport.qld.gov.au/checkrego/application/TermAndConditions.xhtml");
			// In CSS, "\3A" is an escaped colon, so this matches the button with id
			// "tAndCForm:confirmButton".
			driver.findElement(By.cssSelector("#tAndCForm\\3A confirmButton > .ui-button-text")).click();
			
			driver.findElement(By.id("vehicleSearchForm:plateNumber")).click();
			driver.findElement(By.id("vehicleSearchForm:plateNumber")).sendKeys(LP);
			driver.findElement(By.cssSelector("#vehicleSearchForm\\3A confirmButton > .ui-button-text")).click();
			
			Function<String, Properties> cropper = new CropTMRPage();
			return cropper.apply(driver.getPageSource());
		} finally {
			driver.quit();
		}
	}
	public static class ToStringsParser implements Function<String, List<String>> {
		public List<String> apply(String STRING) {
			try {
				// The string is encoded with the platform default charset, and an IOException is
				// rethrown unchecked.
				return CopyUtils.loadStrings(new ByteArrayInputStream(STRING.getBytes()), false);
			} catch(IOException io) {
				throw new RuntimeException(io);
			}
		}
	}	
	public abstract static class CropPageHelper implements Function<String, Properties> {		
		protected final ToStringsParser getLines = new ToStringsParser();
	}
	/**Reads the name/value pairs of the first two data lists of the page.*/
	public static class CropTMRPage extends CropPageHelper {
		public Properties apply(String src) {
			final String FIND1 = "<dl class=\"data\">";
			final String FIND2 = "</dl>";
			int pos1 = src.indexOf(FIND1, 0);
			// The second list is searched from the end of the first, so the two parts come in page
			// order. If an opening marker is missing, substring gets -1 and throws.
			int pos2 = src.indexOf(FIND2, pos1);
			String PART1 = src.substring(pos1, pos2+FIND2.length());
			pos1 = src.indexOf(FIND1, pos2);
			pos2 = src.indexOf(FIND2, pos1);
			String PART2 = src.substring(pos1, pos2+FIND2.length());

			// Strips tabs and the list tags, so term and value text end up on separate lines only
			// where the page already puts them on separate lines.
			final RemoveStringOperator[] removals = 
					RemoveStringOperator.createSequence("\t", "<dl class=\"data\">", "</dl>", "<dt>", "</dt>", "<dd>", "</dd>");
			for(RemoveStringOperator r : removals) {
				PART1 = r.apply(PART1);
				PART2 = r.apply(PART2);
			}
			final UpperCaseNoSpacesOperator op = new UpperCaseNoSpacesOperator();
			final Properties result = new Properties();
			final List<String> lines = getLines.apply(PART1+PART2);
			//lines alternate between name and value
			for(int i=0; i<lines.size(); i+=2) {
				String name = lines.get(i);
				String value = lines.get(i+1);
				result.setProperty(op.apply(name), value);
			}
			return result;
		}
	}	
}
