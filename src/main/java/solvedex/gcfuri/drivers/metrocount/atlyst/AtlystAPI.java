package solvedex.gcfuri.drivers.metrocount.atlyst;

public class AtlystAPI {
}
