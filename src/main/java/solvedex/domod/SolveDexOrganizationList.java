package solvedex.domod;

public class SolveDexOrganizationList {
}
