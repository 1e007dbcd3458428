/*
 * Turns an asset's purchase price, yearly upkeep and life into a daily rental rate: the yearly
 * ownership cost is spread over the rented fraction of days, then marked up by costMultiplier.
 */
package solvedex.filemanager.contracts.costestimation;

public class AssetRentalCost {
  public double purchasePriceDollars;
  public double annualMaintenanceDollars;
  public double lifeInYears;
  
  public double getTotalCostOfOwnership() {
    return purchasePriceDollars + annualMaintenanceDollars * lifeInYears;
  }
 
  public double getAverageAnnualConsumption() {
    return getTotalCostOfOwnership() / lifeInYears;
  }
  public double utilization = 0.05;
  public double getRentalDaysPerYear() {
    return utilization * 365.25;
  }
  
  public double getRentalHoursPerYear() {
    return getRentalDaysPerYear() * 24.;
  }
  
  public double getDailyRentalAtCost() {
    // Dividing by utilization spreads a year's cost over rented days only; e.g. an annual cost of
    // 1826.25 at 0.05 gives 36525, then 100 per rented day.
    double annualNorm = getAverageAnnualConsumption() / utilization;
    return annualNorm / 365.25;
  }

  public double costMultiplier = 3.;
  public double getDailyRental() {
    return this.getDailyRentalAtCost() * costMultiplier;
  }
  
  public double getAnnualRevenue() {
    return getDailyRental() * this.getRentalDaysPerYear();
  }
}
