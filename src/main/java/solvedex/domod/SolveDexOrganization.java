package solvedex.domod;

public class SolveDexOrganization {
}
