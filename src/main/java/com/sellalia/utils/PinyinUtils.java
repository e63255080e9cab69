package com.sellalia.utils;

import android.icu.text.Transliterator;

/**
 * Pinyin of Chinese names, for the dictionary's search index.
 */
public class PinyinUtils {
    private static Transliterator transliterator;

    /** The first letter of each character's pinyin, upper case; other characters as they are. */
    public static synchronized String getPinyinFirstLetters(String text) {
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Upper");
        }
        StringBuilder letters = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            String latin = transliterator.transliterate(text.substring(i, i + 1)).trim();
            letters.append(latin.isEmpty() ? text.charAt(i) : latin.charAt(0));
        }
        return letters.toString();
    }
}
