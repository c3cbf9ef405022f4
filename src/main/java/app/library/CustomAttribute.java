/*
 * Holds one typed attribute value and builds such values from a layout XML element.
 * parseAttributes reads the element's styled attributes, keeping the capitalized name plus a
 * numeric type code and value. Each value attribute it recognizes overwrites the previous one, and
 * the result is stored under that name as a new CustomAttribute. Both constructors set type first
 * and then call setValue, which casts the value into the one field chosen by
 * AttributeType.ordinalOf(type). A value whose class does not match that field throws
 * ClassCastException.
 */
package app.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.util.Xml;

import java.util.HashMap;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParser;

import types.AttributeType;

import styles.DatabaseQueries;

public final class CustomAttribute {
    public int intValue;
    public float floatValue;
    public String stringValue;
    public boolean booleanValue;
    public int integerValue;
    public int type;

    public CustomAttribute(String name, int type, Object value) {
        this.type = type;
        setValue(value);
    }

    /**
     * Copies only the type from the given attribute; null throws NullPointerException before
     * anything is set.
     */
    public CustomAttribute(CustomAttribute customAttribute, Object value) {
        Objects.requireNonNull(customAttribute);
        this.type = customAttribute.type;
        setValue(value);
    }

    public static void parseAttributes(Context context, XmlPullParser xmlPullParser, HashMap<String, CustomAttribute> hashMap) {
        int i = 0;
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(Xml.asAttributeSet(xmlPullParser), DatabaseQueries.customAttributeAttrs);
        String str = null;
        int type = 0;
        Object obj = null;
        for (int i2 = 0; i2 < obtainStyledAttributes.getIndexCount(); i2++) {
            int index = obtainStyledAttributes.getIndex(i2);
            // Index 0 is the name; its first letter is upper-cased, so "alpha" becomes "Alpha".
            if (index == 0) {
                str = obtainStyledAttributes.getString(index);
                if (!(str == null || str.length() <= 0)) {
                    str = Character.toUpperCase(str.charAt(0)) + str.substring(1);
                }
            } else if (index == 1) {
                type = 6;
                obj = Boolean.valueOf(obtainStyledAttributes.getBoolean(index, false));
            } else {
                // Every other recognized index is a value: each one overwrites type and obj, so
                // when an element holds several, only the last one read is kept.
                if (index != 3) {
                    if (index == 2) {
                        type = 4;
                        obj = Integer.valueOf(obtainStyledAttributes.getColor(index, 0));
                    } else if (index == 7) {
                        // The value from getDimension is passed to applyDimension with unit 1
                        // (COMPLEX_UNIT_DIP) and scaled by density again, so 20 at density 2
                        // becomes 40.
                        type = 7;
                        obj = Float.valueOf(TypedValue.applyDimension(1, obtainStyledAttributes.getDimension(index, 0.0f), context.getResources().getDisplayMetrics()));
                    } else if (index == 4) {
                        type = 7;
                        obj = Float.valueOf(obtainStyledAttributes.getDimension(index, 0.0f));
                    } else if (index == 5) {
                        type = 2;
                        obj = Float.valueOf(obtainStyledAttributes.getFloat(index, Float.NaN));
                    } else if (index == 6) {
                        type = 1;
                        i = obtainStyledAttributes.getInteger(index, -1);
                        obj = Integer.valueOf(i);
                    } else if (index == 8) {
                        type = 5;
                        obj = obtainStyledAttributes.getString(index);
                    }
                } else {
                    type = 3;
                    i = obtainStyledAttributes.getColor(index, 0);
                    obj = Integer.valueOf(i);
                }
            }
        }
        // Nothing is stored without both a name and a value, and a repeated name replaces the
        // earlier entry; the TypedArray is recycled either way.
        if (!(str == null || obj == null)) {
            hashMap.put(str, new CustomAttribute(str, type, obj));
        }
        obtainStyledAttributes.recycle();
    }

    public final void setValue(Object obj) {
        switch (AttributeType.ordinalOf(type)) {
            case 0:
                intValue = ((Integer) obj).intValue();
                return;
            case 1:
                floatValue = (float) ((Float) obj).floatValue();
                return;
            case 2:
                integerValue = ((Integer) obj).intValue();
                return;
            case 3:
                integerValue = ((Integer) obj).intValue();
                return;
            case 4:
                stringValue = (String) obj;
                return;
            case 5:
                booleanValue = ((Boolean) obj).booleanValue();
                return;
            case 6:
                floatValue = (float) ((Float) obj).floatValue();
                return;
            default:
                return;
        }
    }
}
