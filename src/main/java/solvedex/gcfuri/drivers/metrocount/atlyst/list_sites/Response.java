package solvedex.gcfuri.drivers.metrocount.atlyst.list_sites;

public class Response {
}
