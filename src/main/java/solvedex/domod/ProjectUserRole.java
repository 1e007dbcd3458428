package solvedex.domod;

public class ProjectUserRole {
}
