/*
 * Realm persists the two private fields; BlockedAdapter reads them back through the getters to
 * fill each blocked-number row.
 */
package net.evdavex.models;

import io.realm.RealmObject;

/**
 * A number stored by the block action ("+966" and its nine digits) with its first name.
 */
public class BlokedNumbers extends RealmObject {
    private String number;
    private String name;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
