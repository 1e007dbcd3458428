package solvedex.gcfuri.protocol;

public class DomainSupplier {
}
