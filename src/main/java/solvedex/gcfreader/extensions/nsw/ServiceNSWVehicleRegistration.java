/*
 * Looks up a vehicle's registration details on the Service NSW vehicle check page using a
 * Selenium-driven Chrome browser. test takes the plate from the vehicle record and calls get. get
 * drives the form and passes the resulting page source to CropTFNSW. CropTFNSW cuts out the result
 * block, strips its div tags and reads alternating name and value lines into Properties. test then
 * records colour, manufacture year, make, model and variant through a
 * VehicleRegistrationFromVehicleRec built on the vehicle.
 */
package solvedex.gcfreader.extensions.nsw;

import solvedex.domod.RemoveStringOperator;
import solvedex.domod.UpperCaseNoSpacesOperator;
import solvedex.gcfreader.extensions.queensland.ChromeDriverHelper;
import solvedex.gcfreader.extensions.queensland.TMRVehicleRegistration;
import solvedex.traffic.formats.IdDesc;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.rego.VehicleRegistrationFromVehicleRec;

import java.util.List;
import java.util.Properties;
import java.util.function.Function;
import java.util.function.Predicate;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;

public class ServiceNSWVehicleRegistration implements Predicate<VehicleRec>, IdDesc {
    
    private final String HOMEPAGE = "https://www.service.nsw.gov.au/transaction/check-a-vehicle-registration";
    

    @Override
    public String getId() {
        return "nsw.au";
    }

    @Override
    public String getDescription() {
        return "Service NSW Vehicle Check";
    }

    @Override
    public boolean test(VehicleRec t) {
        try {
           Properties props = get(t.getLicensePlate().value);
           if (props == null) return false;
           VehicleRegistrationFromVehicleRec reg = new VehicleRegistrationFromVehicleRec(t);
           // A missing year is passed as null. A non-numeric year throws NumberFormatException,
           // which skips the set call and returns false.
           String year = props.getProperty("MANUFACTURE_YEAR");
           // Properties missing from the page come back from getProperty as null.
           reg.set(t.getLicensePlate(), 
                   props.getProperty("COLOUR"), 
                   year != null ? Integer.valueOf(Integer.parseInt(year)) : null, 
                   null, 
                   props.getProperty("MAKE"), 
                   props.getProperty("MODEL"));
           reg.setDescription(props.getProperty("VARIANT"));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
   
    /**
     * Each call starts a fresh browser and quits it in the finally block, even when a lookup step
     * throws. The steps follow the page flow: open the page, follow Check online, focus the plate
     * field, tick the terms box, type the plate, then submit.
     */
    public Properties get(final String LP) throws Exception {
        WebDriver driver = ChromeDriverHelper.initDriver(null,false);
        try {
            driver.get("https://www.service.nsw.gov.au/transaction/check-a-vehicle-registration");
            driver.findElement(By.linkText("Check online")).click();
            driver.findElement(By.id("plateNumberInput")).click();
            driver.findElement(By.id("termsAndConditions")).click();
            driver.findElement(By.id("plateNumberInput")).sendKeys(LP);
            // The submit button is located by a generated CSS class; if the page markup changes,
            // findElement throws NoSuchElementException.
            driver.findElement(By.cssSelector(".fhesqu")).click();
          // give the result page time to render
          Thread.sleep(1500);
          Function<String,Properties> crop = new CropTFNSW(LP);
          Properties result = crop.apply(driver.getPageSource());
          return result; 
        } finally {
            driver.quit();
        }
    }
    
    /**
     * Reuses getLines from the shared crop helper to split the cleaned text into lines.
     */
    static class CropTFNSW extends TMRVehicleRegistration.CropPageHelper {

        private final String LP;

        CropTFNSW(String LP) {
            this.LP = LP;
        }

        @Override
        public Properties apply(String src) {
           
            String FIND1 = "<div class=\"sc-esjQYD ieXcIr\">";
            String FIND2 = "</div></div>";
            int pos1 = src.indexOf(FIND1, 0);
            // A missing start marker yields null, which test turns into false.
            if (pos1 == -1) return null;
            
            int pos2 = src.indexOf(FIND2, pos1);
            if (pos2 == -1) return null;
            
            // FIND2 is 12 characters long, so the end index pos2 + 12 - 6 keeps the first closing
            // div of the terminator and drops the second.
            String PART1 = src.substring(pos1 + FIND1.length(), pos2 + FIND2.length() - 6);
            // A line break after every closing div puts each field on its own line before the tags
            // are removed.
            PART1 = PART1.replace("</div>", "</div>\n\r");
            
            final UpperCaseNoSpacesOperator op = new UpperCaseNoSpacesOperator();
            
            // Removes the listed wrapper opening tags and every closing div, leaving only the text
            // of names and values.
            PART1 = RemoveStringOperator.doAll(PART1, new String[] {"<div class=\"sc-eXEjpC cvjOYJ\">","<div class=\"sc-eXEjpC fCSTta\">","<div class=\"sc-eXEjpC gtSrQH\">","<div class=\"sc-eXEjpC ejLgTt\">","</div>"});
            
            
            // lines alternate between property name and value
            Properties result = new Properties();
            List<String> lines = getLines.apply(PART1);
            // Keys pass through UpperCaseNoSpacesOperator, and test looks them up as
            // MANUFACTURE_YEAR, COLOUR, MAKE, MODEL and VARIANT. An odd line count makes get(i+1)
            // throw IndexOutOfBoundsException, which test catches and reports as false.
            for (int i=0; i < lines.size(); i += 2) {
                String name = lines.get(i);
                String value = lines.get(i+1);
                result.setProperty(op.apply(name), value);
            }
            
            return result;
        }
        
    }  
  
}
