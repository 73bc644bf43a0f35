package com.talbelio.itcher.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Map;

/**
 * Typefaces loaded from assets (e.g. "fonts/RigoBold.ttf"), each loaded once.
 */
public class FontUtils {

    private static final Map<String, Typeface> typefaces = new Hashtable<>();

    private static Typeface getTypeface(Context context, String assetPath) {
        Typeface typeface = typefaces.get(assetPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            typefaces.put(assetPath, typeface);
        }
        return typeface;
    }

    public static void applyFont(TextView textView, String assetPath) {
        textView.setTypeface(getTypeface(textView.getContext(), assetPath));
    }

    /**
     * Replaces the system font family (e.g. "sans-serif") with the asset font, so every view that
     * uses the family gets it. A failure is only logged and the system font stays.
     */
    @SuppressWarnings("unchecked")
    public static void setDefaultFont(Context context, String familyName, String assetPath) {
        try {
            Typeface typeface = getTypeface(context, assetPath);
            Field systemFontMap = Typeface.class.getDeclaredField("sSystemFontMap");
            systemFontMap.setAccessible(true);
            ((Map<String, Typeface>) systemFontMap.get(null)).put(familyName, typeface);
        } catch (Exception e) {
            Log.d(FontUtils.class.getSimpleName(), "Cannot replace the " + familyName + " font: " + e);
        }
    }
}
