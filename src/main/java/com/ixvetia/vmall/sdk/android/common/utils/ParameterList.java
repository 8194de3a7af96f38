/*
 * Keeps name and value pairs in insertion order, for callers that need a fixed order or repeated
 * names.
 */
package com.ixvetia.vmall.sdk.android.common.utils;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Name/value pairs, kept in the order they are added.
 */
public class ParameterList implements Iterable<Map.Entry<String, String>> {

    private final List<Map.Entry<String, String>> mPairs = new ArrayList<Map.Entry<String, String>>();

    /**
     * Duplicates and null values are kept as given, and nothing is replaced.
     */
    public void add(String name, String value) {
        mPairs.add(new AbstractMap.SimpleEntry<String, String>(name, value));
    }

    @Override
    public Iterator<Map.Entry<String, String>> iterator() {
        // This is the list's own iterator, so a remove through it changes the stored pairs.
        return mPairs.iterator();
    }
}
