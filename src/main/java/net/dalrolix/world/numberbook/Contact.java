/*
 * Maps the web service's results array to Contact objects with Gson, which fills the public id and
 * name fields by name; CashingSqlitOpenHelper stores these per number.
 */
package net.dalrolix.world.numberbook;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * One name found for a number, as the web service's "results" array lists it.
 */
public class Contact {
    public String id;
    public String name;

    /**
     * Reads a JSON array of {"id", "name"} objects.
     */
    public static List<Contact> PareseToUsersList(String json) {
        return new Gson().fromJson(json, new TypeToken<List<Contact>>() {
        }.getType());
    }
}
