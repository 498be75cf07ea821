/*
 * Keeps a private SQLite table of cities for the picker. initDatabase opens city.db, creates the
 * table and, only while the table is empty, copies every province's cities from the asset in one
 * transaction. getAllCities and searchCity then read rows through query, sorted by pinyin.
 * initDatabase must run first, because it is the only place db is opened.
 */
package com.elritix.city;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elritix.city.entity.CityDb;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * City database (name, pinyin, code) for the city picker, filled once from the cities of the
 * city.json asset.
 */
public class CityDbHelper {
    private Context context;
    private SQLiteDatabase db;

    public CityDbHelper(Context context) {
        this.context = context;
    }

    public void initDatabase() {
        db = context.openOrCreateDatabase("city.db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS city (name TEXT, pinyin TEXT, code TEXT)");
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM city", null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        // A filled table is left as it is, so the asset is read only until one import completes.
        if (count > 0) {
            return;
        }
        // The transaction makes the import all or nothing: if parsing or an insert throws, the
        // catch skips setTransactionSuccessful, endTransaction rolls the rows back, and the next
        // initDatabase finds zero rows and tries again.
        db.beginTransaction();
        try {
            InputStreamReader reader = new InputStreamReader(context.getAssets().open("city.json"), "UTF-8");
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            reader.close();
            for (JsonElement province : root.getAsJsonArray("provinces")) {
                for (JsonElement city : province.getAsJsonObject().getAsJsonArray("cities")) {
                    JsonObject c = city.getAsJsonObject();
                    // Values are bound as arguments rather than pasted into the SQL; cityid is
                    // read with getAsString, so a numeric id is stored as text in the code column.
                    db.execSQL("INSERT INTO city (name, pinyin, code) VALUES (?, ?, ?)", new Object[]{
                            c.get("city").getAsString(), c.get("pinyin").getAsString(), c.get("cityid").getAsString()});
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    public List<CityDb> getAllCities() {
        return query("SELECT name, pinyin, code FROM city ORDER BY pinyin", null);
    }

    public List<CityDb> searchCity(String keyword) {
        // The keyword is wrapped in % on both sides, so it matches anywhere inside the name or the
        // pinyin.
        String like = "%" + keyword + "%";
        return query("SELECT name, pinyin, code FROM city WHERE name LIKE ? OR pinyin LIKE ? ORDER BY pinyin",
                new String[]{like, like});
    }

    /**
     * Builds one CityDb per row, in column order name, pinyin, code; no rows gives an empty list.
     */
    private List<CityDb> query(String sql, String[] args) {
        List<CityDb> cities = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            cities.add(new CityDb(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
        }
        cursor.close();
        return cities;
    }
}
