package kz.quavenex.app1406.utils;

import org.tartarus.snowball.ext.russianStemmer;

/**
 * Cuts a Russian word down to its stem (Snowball), so that "аптека" and "аптеки" both search as
 * "аптек".
 */
public class Morfolog {
    public russianStemmer stemmer = new russianStemmer();

    public String stem(String word) {
        // Lowercased first. The stemmer keeps the word between calls, so one Morfolog must not
        // serve two threads at once.
        stemmer.setCurrent(word.toLowerCase());
        stemmer.stem();
        return stemmer.getCurrent();
    }
}
