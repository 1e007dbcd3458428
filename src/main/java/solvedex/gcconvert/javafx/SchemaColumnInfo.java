/*
 * Wraps one tabular schema column for a JavaFX view, copying the column's type name into an
 * editable string property while the field name, description and column ID are read straight from
 * the column. Editing the type name through setTypename or the property changes only the property,
 * not the wrapped column.
 */
package solvedex.gcconvert.javafx;

import solvedex.gcconvert.TabularStationConverterSchema;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/** Wraps a {@link TabularStationConverterSchema.TabularUnknownStationColumn} with an editable type name property */
public class SchemaColumnInfo
{
    private TabularStationConverterSchema.TabularUnknownStationColumn col;
    private final StringProperty typeName;

    protected SchemaColumnInfo(TabularStationConverterSchema.TabularUnknownStationColumn c)
    {
        col = c;
        typeName = new SimpleStringProperty(this, "typename", col.getTypename());
    }

    public String getFieldname()
    {
        return col.fieldName;
    }

    public StringProperty typenameProperty()
    {
        return typeName;
    }

    public String getTypename()
    {
        return typeName.get();
    }

    public void setTypename(String value)
    {
        typeName.set(value);
    }

    public String getDescription()
    {
        return col.description;
    }

    public int getColID()
    {
        return col.colID;
    }
}
