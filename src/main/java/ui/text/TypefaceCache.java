/*
 * Loads Typefaces from app assets and caches them by resource id in a static SparseArray. Each
 * load is synchronized on that array so only one caller at a time can check and fill an entry.
 */
package ui.text;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.Log;
import android.util.SparseArray;

import app.storage.ResourceLookup;

public abstract class TypefaceCache {

    private static final SparseArray typefaceCache =
            new SparseArray<Typeface>(2);

    public static Typeface getTypeface(Context context, int fontRes) {
        return loadTypeface(context.getResources(), fontRes);
    }

    public static Typeface loadTypeface(Resources resources, int fontRes) {
        synchronized (typefaceCache) {
            if (typefaceCache.indexOfKey(fontRes) < 0) {
                int typefaceResId = 0;
                try {
                    // Looked up on every cache miss; if the lookup fails the id stays 0, so a
                    // fontRes of 0 then takes the icon-font branch.
                    typefaceResId = ResourceLookup.stringId("font_icons");
                } catch (ResourceLookup.ResourceNotFoundException e) {
                    e.printStackTrace();
                }
                // On failure the error is only logged and nothing is cached, so this call returns
                // null and the next call retries.
                if (fontRes == typefaceResId) {
                    try {
                        Typeface tf = Typeface.createFromAsset(resources.getAssets(), "icon-fonts.ttf");
                        typefaceCache.put(fontRes, tf);
                    } catch (Exception e) {
                        Log.e("Typefaces", "Could not get typeface  ", e);
                    }
                } else {
                    // Zero or negative ids load the icon font; otherwise the string resource gives
                    // the asset file name. Exceptions here propagate and nothing is cached.
                    typefaceCache.put(fontRes,
                            Typeface.createFromAsset(resources.getAssets(), fontRes <= 0 ? "icon-fonts.ttf"
                                    : resources.getString(fontRes)));
                }
            }
            // Null only when the icon-font load above failed.
            return (Typeface) typefaceCache.get(fontRes);
        }
    }
}
