/*
 * Keeps looked-up numbers and their names in SQLite through one shared helper. AddNumber stores or
 * refreshes a number and yields its row id, which AddNumberNamesList then needs to replace that
 * number's names. The readers return numbers by descending id and names in insertion order. Every
 * method is synchronized on the single instance.
 */
package net.evdavex.rest.request;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import net.dalrolix.world.numberbook.Contact;

/**
 * The lookup cache: one row a number with the flag of its last lookup (1 an incoming call), and
 * the names found for it beside it.
 */
public class CashingSqlitOpenHelper extends SQLiteOpenHelper {
    private static CashingSqlitOpenHelper instance;

    private CashingSqlitOpenHelper(Context context) {
        super(context, "numbers_cache.db", null, 1);
    }

    /**
     * The application context keeps the shared instance from holding an activity; synchronized so
     * concurrent first calls create only one.
     */
    public static synchronized CashingSqlitOpenHelper getInsttance(Context context) {
        if (instance == null) {
            instance = new CashingSqlitOpenHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // UNIQUE on number keeps one row for each number, which AddNumber's update-then-insert
        // relies on; names link back to it by number_id.
        db.execSQL("CREATE TABLE numbers (id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT NOT NULL UNIQUE, flag INTEGER)");
        db.execSQL("CREATE TABLE names (id INTEGER PRIMARY KEY AUTOINCREMENT, number_id INTEGER NOT NULL, number TEXT, contact_id TEXT, name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores the number, or updates the flag of the stored one, and returns its row id.
     */
    public synchronized int AddNumber(String number, int flag) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("flag", flag);
        // Update runs first and returns the count of changed rows; only 0, a new number, leads to
        // an insert. An existing row keeps its id, so getNumbers orders by first storage, not by
        // latest lookup.
        if (db.update("numbers", values, "number = ?", new String[]{number}) == 0) {
            db.insert("numbers", null, values);
        }
        // Reading the id back covers both branches, since update gives no row id.
        Cursor cursor = db.rawQuery("SELECT id FROM numbers WHERE number = ?", new String[]{number});
        try {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * Replaces the names stored under the number's row id.
     */
    public synchronized void AddNumberNamesList(List<Contact> names, int numberId, String number) {
        SQLiteDatabase db = getWritableDatabase();
        // The delete and the inserts commit together or not at all.
        db.beginTransaction();
        try {
            // Old names go first, so a repeated lookup replaces them rather than appending; an
            // empty list leaves the number with no names.
            db.delete("names", "number_id = ?", new String[]{String.valueOf(numberId)});
            for (Contact contact : names) {
                ContentValues values = new ContentValues();
                values.put("number_id", numberId);
                values.put("number", number);
                values.put("contact_id", contact.id);
                values.put("name", contact.name);
                db.insert("names", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The stored names of the number in their order, or null when the number was never stored.
     */
    public synchronized List<Contact> getNumberNamesList(String number) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT names.contact_id, names.name FROM numbers"
                + " LEFT JOIN names ON names.number_id = numbers.id WHERE numbers.number = ? ORDER BY names.id", new String[]{number});
        try {
            // The LEFT JOIN yields one row with a null name even when no names exist, so zero rows
            // means the number itself was never stored.
            if (cursor.getCount() == 0) {
                return null;
            }
            List<Contact> names = new ArrayList<Contact>();
            while (cursor.moveToNext()) {
                // Skips that null-name join row; a stored name that is null is skipped too.
                if (!cursor.isNull(1)) {
                    Contact contact = new Contact();
                    contact.id = cursor.getString(0);
                    contact.name = cursor.getString(1);
                    names.add(contact);
                }
            }
            return names;
        } finally {
            cursor.close();
        }
    }

    /**
     * The stored numbers, the latest stored first.
     */
    public synchronized List<String> getNumbers() {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT number FROM numbers ORDER BY id DESC", null);
        try {
            List<String> numbers = new ArrayList<String>();
            while (cursor.moveToNext()) {
                numbers.add(cursor.getString(0));
            }
            return numbers;
        } finally {
            cursor.close();
        }
    }
}
