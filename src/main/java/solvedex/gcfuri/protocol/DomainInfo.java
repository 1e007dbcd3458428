package solvedex.gcfuri.protocol;

public class DomainInfo {
}
