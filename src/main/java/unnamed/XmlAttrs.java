/*
 * Reads view attributes from a TypedArray only when the current XML element declares them in the
 * Android namespace, otherwise returning the caller's default, or null for strings and raw values.
 * obtainAttrs produces the TypedArray the getters read, resolving through the theme when one is
 * given.
 */
package unnamed;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import org.xmlpull.v1.XmlPullParser;

public class XmlAttrs {

    /**
     * Checks the parser's current element directly, so an attribute set only by a style or theme
     * counts as absent.
     */
    public static boolean hasAttribute(XmlPullParser parser, String attrName) {
        return parser.getAttributeValue("http://schemas.android.com/apk/res/android", attrName) != null;
    }

    public static float getFloatAttr(TypedArray a, XmlPullParser parser, String attrName, int attrId, float defValue) {
        return hasAttribute(parser, attrName) ? a.getFloat(attrId, defValue) : defValue;
    }

    public static boolean getBooleanAttr(TypedArray a, XmlPullParser parser, String attrName, int attrId, boolean defValue) {
        return hasAttribute(parser, attrName) ? a.getBoolean(attrId, defValue) : defValue;
    }

    /**
     * Example: with no android:max on the tag, getIntAttr(a, parser, "max", id, 5) returns 5
     * without reading the TypedArray.
     */
    public static int getIntAttr(TypedArray a, XmlPullParser parser, String attrName, int attrId, int defValue) {
        return hasAttribute(parser, attrName) ? a.getInt(attrId, defValue) : defValue;
    }

    public static int getColorAttr(TypedArray a, XmlPullParser parser, String attrName, int attrId, int defValue) {
        return hasAttribute(parser, attrName) ? a.getColor(attrId, defValue) : defValue;
    }

    public static int getResourceIdAttr(TypedArray a, XmlPullParser parser, String attrName, int attrId, int defValue) {
        return hasAttribute(parser, attrName) ? a.getResourceId(attrId, defValue) : defValue;
    }

    public static String getStringAttr(TypedArray a, XmlPullParser parser, String attrName, int attrId) {
        return !hasAttribute(parser, attrName) ? null : a.getString(attrId);
    }

    public static TypedValue peekAttrValue(TypedArray a, XmlPullParser parser, String attrName, int attrId) {
        return !hasAttribute(parser, attrName) ? null : a.peekValue(attrId);
    }

    /**
     * With a theme, attributes are obtained with no default style attribute or resource (both 0);
     * without one, plain Resources.obtainAttributes is used.
     */
    public static TypedArray obtainAttrs(Resources res, Resources.Theme theme, AttributeSet set, int[] attrs) {
        return theme == null ? res.obtainAttributes(set, attrs) : theme.obtainStyledAttributes(set, attrs, 0, 0);
    }

}
