/*
 * Wraps a ResourceBundle loaded for a locale built from a "language_country" string, and looks
 * messages up by key, optionally formatting them with String.format or building error keys from a
 * number.
 */
package solvedex.filemanager;

import solvedex.domod.ResourceMessages;

import java.util.Locale;
import java.util.ResourceBundle;

/** Reads messages from a resource bundle for the given language and country.
 */
public class LanguageResourceMessages implements ResourceMessages {
    final Locale locale;
    final ResourceBundle bundle;
    public final String bundleBaseName;
    private String language;
    /**
     * For example, "en_AU" gives language "en" and country "AU", while "fr" gives language only.
     * Because pos must be above 0, a leading underscore keeps the whole string as the language.
     * getBundle throws MissingResourceException if no bundle exists.
     */
    public LanguageResourceMessages(String language_country, String baseName){
        this.bundleBaseName=baseName;
        String country=null;
        this.language=language_country;
        int pos=language_country.indexOf('_');
        if(pos>0){
            language=language_country.substring(0,pos);
            country=language_country.substring(pos+1);
        }
        if(country!=null) {
            locale=new Locale(language,country);
        }else
            locale = new Locale(language);

        ResourceBundle b = ResourceBundle.getBundle(baseName,locale);
        this.bundle=b;
    }
    public String getLocale(){
        return locale.toString();
    }

    public Iterable<String> getAllKeys(){
        return bundle.keySet();
    }

    @Override
    public String getResourceMessage(String key) {
        // ResourceBundle.getString throws MissingResourceException for an unknown key.
        return bundle.getString(key);
    }
    protected String getString(String key){
        return getResourceMessage(key);
    }

    @Override
    public String getResourceMessageWithParams(String key, Object... params) {
        String result = bundle.getString(key);
        if(result==null)
            return null;
        // For example, "Found %d roads" with 3 gives "Found 3 roads".
        return String.format(result,(Object[])params);
    }

    @Override
    public String getErrorMessage(int key) {
        // For example, key 42 looks up "error.42.message".
        return getResourceMessage("error."+key+".message");
    }

    /**
     * Loads a bundle for the given language on each call, independent of this instance's locale
     * and country.
     */
    protected String createNewResourceMessage(String language,String key){
        Locale locale=new Locale(language);
        ResourceBundle b = ResourceBundle.getBundle(bundleBaseName, locale);
        return b.getString(key);
    }

}
