/*
 * Models the countries a user may switch to and parses them from a JSON array. Parser.parse walks
 * the array and builds each country's Factory list from a nested array of objects. It then wraps
 * the name, the full name and that list in a Country. Elements that are not JSON objects are
 * skipped at both levels, and missing string keys yield empty strings.
 */
package com.rentarel.catalog;

import com.rentarel.strings.StringDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Country — a country the user may switch to: its code, full name and the payout factories offered there.
 */
public class Country {

    /**
     * One shared Parser instance; it keeps no state between calls, so every caller can use it.
     */
    public static final Parser parser = new Parser();

    private final String name;
    private final String fullName;
    private final List<Factory> factories;

    public Country(String name, String fullName, List<Factory> factories) {
        this.name = name;
        this.fullName = fullName;
        this.factories = factories;
    }

    public String getName() {
        return name;
    }

    public String getFullName() {
        return fullName;
    }

    /**
     * Returns the very list given to the constructor, so a change made through it shows in this
     * Country.
     */
    public List<Factory> getFactories() {
        return factories;
    }

    /** A payout factory offered in a country. */
    public static class Factory {
        private final String title;
        private final String targetOrg;

        public Factory(String title, String targetOrg) {
            this.title = title;
            this.targetOrg = targetOrg;
        }

        public String getTitle() {
            return title;
        }

        public String getTargetOrg() {
            return targetOrg;
        }
    }

    public static class Parser {
        /** Parses the country list (a JSON array) of the app settings. */
        public List<Country> parse(String json) throws JSONException {
            // The JSONArray constructor throws JSONException for text that is not a JSON array,
            // and parse passes that on to its caller.
            JSONArray array = new JSONArray(json);
            List<Country> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Skips entries that are not objects, such as a number or null at index i, so the
                // result can be shorter than the array.
                if (item == null) continue;
                List<Factory> factories = new ArrayList<>();
                JSONArray factoryArray = item.optJSONArray(StringDecoder.decode("", ""));
                // A country without the factories array is still added, with an empty factory
                // list.
                if (factoryArray != null) {
                    for (int j = 0; j < factoryArray.length(); j++) {
                        JSONObject factory = factoryArray.optJSONObject(j);
                        if (factory == null) continue;
                        factories.add(new Factory(
                                factory.optString(StringDecoder.decode("", "")),
                                factory.optString(StringDecoder.decode("", ""))));
                    }
                }
                list.add(new Country(
                        item.optString(StringDecoder.decode("", "")),
                        item.optString(StringDecoder.decode("", "")),
                        factories));
            }
            return list;
        }
    }
}
