/*
 * One configured entry in the line form shown in the ID field comment: a required ID plus optional
 * position index, display text, attribute string and icon. toString rebuilds that line form and
 * getDescription falls back to the ID when no text is set.
 */
package solvedex.gcfreader.config;

import com.vaultagemedia.apputils.Nullifier;

import solvedex.traffic.formats.IdDesc;

/**
 * Appman etc are in this form.
 */
public class ConfigurableItem implements IdDesc {

    public final String ID;
    /*
    appman texmaker "Tex Maker" oo=org.open.application Image=directory/filename.png TxtProjectFiles=*.tex;*.txt;*.text
     */
    public final int index;
    public String text;
    public String attributes; // string of oo=ss etc
    public String icon; // this is read out specially, so is put in separate field

    public ConfigurableItem(String id) {
        // -1 marks an item made without a position.
        this(-1,id);
    }

    public ConfigurableItem(int index, String id) {
        this.ID = id;
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public String getText() {

        return text;
    }

    public String getAttributes() {
        return attributes;
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public String getDescription() {
        return text!=null?text:ID;
    }

    public String getIcon(){
        return icon;
    }

    @Override
    public String toString() {

        StringBuilder result = new StringBuilder(ID);
        if (text==null && attributes == null) {
            return result.toString();
        }
        // Once text or attributes exist the quoted text is always emitted, e.g. ID ed, text
        // Editor, attributes oo=x gives ed "Editor" oo=x.
        result.append(' ');
        result.append('"');
        result.append(Nullifier.notNull(text));
        result.append('"');

        if (attributes!=null) {
            result.append(' ');
            result.append(attributes);
        }

        return result.toString();
    }

}
