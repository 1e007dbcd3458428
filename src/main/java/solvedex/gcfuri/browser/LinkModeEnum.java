package solvedex.gcfuri.browser;

/**
 * How the links of displayed pages open: by script in the page, or as plain links.
 */
public enum LinkModeEnum {
	javascript, html
}
