/*
 * Builds a price quote for per-site jobs from crew, vehicle and equipment rates. Installation and
 * pickup are two separate visits, each with its own drive and on-site time and both billed at the
 * crew's combined hourly rate; setDistanceToSiteKm gives both the same distance. compute copies
 * these settings into a QuoteValue, whose getters turn per-site cents into totals, days and daily
 * rates.
 */
package solvedex.filemanager.contracts.costestimation;

public class TubeQuoteAlgorithm {
  
  public final PersonnelCost personnel = new PersonnelCost();
  public final OnSiteCost installation = new OnSiteCost();
  public final OnSiteCost pickup = new OnSiteCost();
  public void setDistanceToSiteKm(double valueKm) {
    installation.distanceToSiteKm = valueKm;
    pickup.distanceToSiteKm = valueKm;
  }
  public final EquipmentCost equipment = new EquipmentCost();
  
  public class PersonnelCost {
    /**
     * Hourly wages in dollars; an assistant wage of zero drops the assistant from the crew count.
     */
    public double dollars_tech = 30., dollars_assistant = 25.;
    public int numberOfPersonnel() {
      return 1 + (dollars_assistant > 0 ? 1 : 0);
    }
    public int getCentsPerHour() {
      // Combined crew rate in cents, truncated to int: 30 + 25 dollars gives 5500.
      return (int) ((this.dollars_tech + this.dollars_assistant) * 100.);
    }
  }
  
  public class OnSiteCost {
    public double drivingSpeedKph = 60., distanceToSiteKm = 0;
    public int vehicleCentsPerKm = 70;
    public double vehicleDollarsPerKm() {
      return vehicleCentsPerKm / 100.;
    }
    
    public double vehicleCentsPerSite() {
      // Distance times cents per km: 10 km at 70 gives 700 cents.
      return distanceToSiteKm * vehicleCentsPerKm;
    }
    
    public double getDriveTimeHours() {
      // A zero speed makes this infinite or NaN under double division.
      return this.distanceToSiteKm / this.drivingSpeedKph;
    }
    public double timeOnSiteHours = 0.5;
    
    public double getTotalTimeHours() {
      return getDriveTimeHours() + timeOnSiteHours;
    }
    public double getCentsPerSite(PersonnelCost pc) {
      // With 10 km and defaults: 700 + (10/60 + 0.5) h × 5500 ≈ 700 + 3666.7 = 4366.7 cents.
      return vehicleCentsPerSite() + getTotalTimeHours() * pc.getCentsPerHour();
    }
  }
  public double getPersonnelCentsPerSite() {
    // Crew cents for both visits, without vehicle or equipment cost.
    return personnel.getCentsPerHour() 
      * 
    (installation.getTotalTimeHours() + pickup.getTotalTimeHours());
  }
  
  public double getPersonnelDollars(double numberOfSites) {
    return getPersonnelCentsPerSite() * numberOfSites / 100.;
  }
  
  public double getDriveDistanceKm(double numberOfSites) {
    // Both visits' distances summed, then multiplied by the site count.
    return (installation.distanceToSiteKm + pickup.distanceToSiteKm) * numberOfSites;
  }
  
  public class EquipmentCost {
    public int counterCentsPerDay = 400;
    public double counterDollarsPerDay() {
      return counterCentsPerDay / 100.;
    }
    public int softwareCentsPerDay = 50;
    public double getCentsPerSite(double days, double counters) {
      // Counter rental scales with days and counters, software only with days: 3 days × 2 counters
      // gives 2400 + 150 = 2550 cents.
      return days * counters * counterCentsPerDay + softwareCentsPerDay * days;
    }
  }
  
  /**
   * Snapshot of one compute call; its public fields can still be changed afterwards.
   */
  public class QuoteValue {
    public double hoursPerSite; public int centsPerSite;
    public final int numberOfSites;
    public final double hoursPerDay;
    public double centsVehiclePerSite;
    public double centsPerSiteForCounters;
    private QuoteValue(int sites, double hoursPerDay) {
      this.numberOfSites = sites;
      this.hoursPerDay = hoursPerDay;
    }
    public double getDollars() {
      return getDollarsPerSite() * numberOfSites;
    }
    public double getDollarsPerSite() {
      return centsPerSite / 100.;
    }
    public double getRateSitesPerDay() {
      // Zero hours per site yields zero instead of dividing by zero.
      if (hoursPerSite == 0) return 0.0;
      return hoursPerDay / hoursPerSite;
    }
    public double getTotalDollarsForVehicle() {
      return centsVehiclePerSite * numberOfSites / 100.;
    }
    public double getDays() {
      if (hoursPerSite == 0) return 0;
      double hours = numberOfSites * hoursPerSite;
      // E.g. 10 sites at 1.5 hours each over 8-hour days gives 1.875 days.
      return hours / hoursPerDay;
    }
    public double getRateDollarsPerDay() {
      return centsPerSite * getRateSitesPerDay() / 100.;
    }
    public double getTotalDollarsForCounters() {
      return numberOfSites * centsPerSiteForCounters / 100.;
    }
  }
  
  public QuoteValue compute(int numberOfSites, int days, double counters, double hoursPerDay) {
    QuoteValue result = new QuoteValue(numberOfSites, hoursPerDay);
    result.hoursPerSite = installation.getTotalTimeHours() + pickup.getTotalTimeHours();
    result.centsPerSiteForCounters = equipment.getCentsPerSite(days, counters);
    // Truncated to whole cents once, after vehicle, crew and equipment cents of both visits are
    // added.
    result.centsPerSite = (int)
      ( installation.getCentsPerSite(personnel)
      + pickup.getCentsPerSite(personnel)
      + equipment.getCentsPerSite(days, counters));
    // Vehicle and counter cents are also stored apart so their totals can be reported separately.
    result.centsVehiclePerSite = installation.vehicleCentsPerSite() + pickup.vehicleCentsPerSite();
    return result;
  }
  
}
