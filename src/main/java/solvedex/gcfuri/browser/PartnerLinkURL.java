package solvedex.gcfuri.browser;

public class PartnerLinkURL {
}
