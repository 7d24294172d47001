/*
 * Builds Typeface objects from downloadable font results, font-family resource entries or single
 * font resources. Font lists go through pickClosestWeight, which scores each entry against the
 * requested style and returns the best one. Stream and resource sources are copied into a
 * temporary file via FontFileUtils and loaded with Typeface.createFromFile, and the file is
 * deleted afterwards. Failures give null rather than an exception.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.CancellationSignal;
import android.support.v4.content.res.FontResourcesParserCompat;
import android.support.v4.graphics.TypefaceCompat;
import android.support.v4.provider.FontsContractCompat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

class TypefaceLoader {

    protected FontsContractCompat.FontInfo pickFontEntry(FontsContractCompat.FontInfo[] entries, final int style) {
        // The accessor adapts FontInfo to the generic matcher, so both entry types share one
        // scoring rule.
        return pickClosestWeight(entries, style, new FontEntryAccessor<FontsContractCompat.FontInfo>() {
            @Override
            public boolean isItalic(FontsContractCompat.FontInfo entry) {
                return entry.isItalic();
            }

            @Override
            public int getWeight(FontsContractCompat.FontInfo entry) {
                return entry.getWeight();
            }
        });
    }

    protected Typeface createTypefaceFromStream(Context context, InputStream inputStream) {
        Typeface typeface = null;
        // Typeface.createFromFile needs a path, so the stream is copied to a temporary file first;
        // if none can be created, null is returned.
        final File tmpFile = FontFileUtils.createTempFile(context);
        if (tmpFile == null) {
            return typeface;
        }

        try {
            if (FontFileUtils.copyStream(tmpFile, inputStream)) {
                typeface = Typeface.createFromFile(tmpFile.getPath());
            }
        } catch (RuntimeException e) {
            return typeface;
        } finally {
            tmpFile.delete();
        }
        return typeface;
    }

    public Typeface createFromFontInfo(Context context, CancellationSignal cancellationSignal, FontsContractCompat.FontInfo[] entries, int style) {
        Typeface typeface = null;
        // An empty result list gives null before any entry is picked.
        if (entries.length < 1) {
            return typeface;
        }

        FontsContractCompat.FontInfo entry = pickFontEntry(entries, style);
        InputStream inputStream = null;
        try {
            // The chosen font is read through the content resolver from its URI. An IOException
            // gives null, and the stream is closed in every case.
            inputStream = context.getContentResolver().openInputStream(entry.getUri());
            typeface = createTypefaceFromStream(context, inputStream);
        } catch (IOException e) {
            return typeface;
        } finally {
            FontFileUtils.closeQuietly(inputStream);
        }

        return typeface;
    }

    private FontResourcesParserCompat.FontFileResourceEntry pickFontFile(FontResourcesParserCompat.FontFamilyFilesResourceEntry entry, final int style) {
        return pickClosestWeight(entry.getEntries(), style, new FontEntryAccessor<FontResourcesParserCompat.FontFileResourceEntry>() {
            @Override
            public boolean isItalic(FontResourcesParserCompat.FontFileResourceEntry entry) {
                return entry.isItalic();
            }

            @Override
            public int getWeight(FontResourcesParserCompat.FontFileResourceEntry entry) {
                return entry.getWeight();
            }
        });
    }

    public Typeface createFromFontFamily(Context context, FontResourcesParserCompat.FontFamilyFilesResourceEntry entry, Resources resource, int style) {
        // A family with no entries yields null here.
        FontResourcesParserCompat.FontFileResourceEntry fontFileEntry = pickFontFile(entry, style);
        if (fontFileEntry == null) {
            return null;
        }
        // Loading the font file is handed to TypefaceCompat with the chosen entry's resource id
        // and file name.
        return TypefaceCompat.createFromResourcesFontFile(context, resource, fontFileEntry.getResourceId(), fontFileEntry.getFileName(), style);
    }

    public Typeface createFromResource(Context context, Resources resources, int id, String path, int cookie) {
        Typeface typeface = null;
        final File tmpFile = FontFileUtils.createTempFile(context);
        if (tmpFile == null) {
            return typeface;
        }


        try {
            // Same temp-file route as createTypefaceFromStream, copying the resource with the
            // given id.
            if (FontFileUtils.copyResource(tmpFile, resources, id)) {
                typeface = Typeface.createFromFile(tmpFile.getPath());
            }
        } catch (RuntimeException e) {
            return typeface;
        } finally {
            tmpFile.delete();
        }
        return typeface;
    }

    private static <T> T pickClosestWeight(T[] entries, final int style, FontEntryAccessor<T> accessor) {
        // Bold requests target weight 700 and all others 400; the italic target comes from the
        // ITALIC bit.
        final int targetWeight = ((style & Typeface.BOLD) == 0) ? 400 : 700;
        final boolean targetItalic = ((style & Typeface.ITALIC) != 0);

        int bestMatch = Integer.MAX_VALUE;
        T bestMatchedEntry = null;

        for (T entry: entries) {
            // Weight distance counts double and an italic mismatch adds 1, so weight dominates and
            // italic only breaks near ties. Example: for BOLD|ITALIC, a 700 upright entry scores 1
            // and a 400 italic entry scores 600, so the upright bold wins.
            int weightDiff = Math.abs(accessor.getWeight(entry) - targetWeight) * 2;
            if (accessor.isItalic(entry) != targetItalic) {
                weightDiff += 1;
            }

            // Only a strictly smaller score replaces the best, so among equal scores the first
            // entry wins; an empty array returns null.
            if (bestMatchedEntry == null || bestMatch > weightDiff) {
                bestMatch = weightDiff;
                bestMatchedEntry = entry;
            }
        }
        return bestMatchedEntry;
    }

    /**
     * Lets pickClosestWeight read weight and italic from both entry types.
     */
    private interface FontEntryAccessor<T> {
        boolean isItalic(T entry);
        int getWeight(T entry);
    }
}
