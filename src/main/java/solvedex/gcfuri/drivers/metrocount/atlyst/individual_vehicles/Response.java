package solvedex.gcfuri.drivers.metrocount.atlyst.individual_vehicles;

public class Response {
}
