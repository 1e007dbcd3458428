package solvedex.crawler.utils;

public class ApacheDirectoryGetTable {
}
