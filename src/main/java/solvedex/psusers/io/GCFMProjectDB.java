package solvedex.psusers.io;

public class GCFMProjectDB {
}
