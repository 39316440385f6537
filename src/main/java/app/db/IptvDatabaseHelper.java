/*
 * Stores a local SQLite database named "getall.db" at schema version 7 through Android's
 * SQLiteOpenHelper, which calls onCreate on the first open and onUpgrade when the stored version
 * is lower. Rows come in a few groups: home and lock entries (b_iptv_home, b_iptv_lock), favorite
 * and locked channels (c_iptv_favorite, c_iptv_lock), watched series, watched movies with
 * progress, and selected movies. Most groups have a has/insert/delete trio keyed by ID, so a
 * caller can check existence before inserting or removing. Each method fetches the database from
 * the helper on every call, and methods that return a Cursor hand it over still open, so the
 * caller must close it.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The helper owns the single database connection, and getWritableDatabase or getReadableDatabase
 * opens it on the first call, running onCreate or onUpgrade before any query.
 */
public class IptvDatabaseHelper extends SQLiteOpenHelper {
    public IptvDatabaseHelper(Context context) {
        super(context, "getall.db", null, 7);
    }

    /**
     * b_iptv_home gets its key from ID_AUTO, so inserting the same ID twice succeeds and stores
     * two rows. Use hasIptvHome first to keep one row per ID. The insert returns true unless
     * SQLite reports an error, which insert signals with -1.
     */
    public boolean insertIptvHome(String id, String name, String logo, String type, String parent, String kids, String sport, String locked) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("ID", id);
        cv.put("NAME", name);
        cv.put("LOGO", logo);
        cv.put("TYPE", type);
        cv.put("PARENT", parent);
        cv.put("KIDS", kids);
        cv.put("SPORT", sport);
        cv.put("LOCKED", locked);
        return db.insert("b_iptv_home", null, cv) != -1;
    }


    /**
     * Deletes every row whose ID matches, which can be more than one row in this auto-keyed table,
     * and returns true if at least one row went.
     */
    public boolean deleteIptvHome(Integer id) {
        return getWritableDatabase().delete("b_iptv_home", "ID=" + id, null) > 0;
    }


    /**
     * queryNumEntries counts matching rows as a long, and the cast to int is then compared with
     * zero. For example, two rows with ID 5 give a count of 2 and a result of true.
     */
    public boolean hasIptvHome(Integer id) {
        return ((int) DatabaseUtils.queryNumEntries(getReadableDatabase(),
                "b_iptv_home", "ID = " + id)) != 0;
    }


    /**
     * Returns every home row in storage order, with the cursor left open for the caller to close.
     */
    public Cursor getIptvHome() {
        SQLiteDatabase db = getWritableDatabase();
        return db.rawQuery("SELECT * FROM b_iptv_home", null);
    }

    /**
     * With no selection, the count covers the whole table, so this is true as soon as any home row
     * exists.
     */
    public boolean hasAnyIptvHome() {

        return ((int) DatabaseUtils.queryNumEntries(getReadableDatabase(),
                "b_iptv_home")) != 0;
    }

    public boolean hasIptvLock(Integer id) {
        return ((int) DatabaseUtils.queryNumEntries(getReadableDatabase(),
                "b_iptv_lock", "ID = " + id)) != 0;
    }

    /**
     * Fills the same columns as insertIptvHome, but into b_iptv_lock, which is also keyed by
     * ID_AUTO, so duplicate IDs are accepted here too.
     */
    public boolean insertIptvLock(String id, String name, String logo, String type, String parent, String kids, String sport, String locked) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("ID", id);
        cv.put("NAME", name);
        cv.put("LOGO", logo);
        cv.put("TYPE", type);
        cv.put("PARENT", parent);
        cv.put("KIDS", kids);
        cv.put("SPORT", sport);
        cv.put("LOCKED", locked);
        return db.insert("b_iptv_lock", null, cv) != -1;
    }


    public boolean deleteIptvLock(Integer id) {
        return getWritableDatabase().delete("b_iptv_lock", "ID=" + id, null) > 0;
    }

    /**
     * MAIN is a text column, so SQLite gives the literal 1 text affinity before comparing, and
     * rows inserted with main "1" match.
     */
    public Cursor getWatchedMainSeries() {
        SQLiteDatabase db = getWritableDatabase();
        return db.rawQuery("SELECT * FROM b_ser_watched WHERE MAIN =1", null);
    }

    public Cursor getIptvFavorites() {
        SQLiteDatabase db = getWritableDatabase();
        return db.rawQuery("SELECT * FROM c_iptv_favorite", null);
    }

    /**
     * The ID is the primary key of c_iptv_favorite, so the count here is only ever 0 or 1.
     */
    public boolean hasIptvFavorite(Integer id) {
        return ((int) DatabaseUtils.queryNumEntries(getReadableDatabase(),
                "c_iptv_favorite", "ID = " + id)) != 0;
    }

    /**
     * ID is the INTEGER PRIMARY KEY, so a numeric string such as "42" is stored as the integer 42
     * and found by hasIptvFavorite(42). A second insert with the same ID fails the key constraint
     * and returns false. The key "epgid" fills the EPGID column because SQLite column names ignore
     * case.
     */
    public boolean insertIptvFavorite(String id, String name, String parent, String ch, String logo, String epgId, String vbbVar, String kids, String sport, String locked) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("ID", id);
        cv.put("NAME", name);
        cv.put("PARENT", parent);
        cv.put("CH", ch);
        cv.put("LOGO", logo);
        cv.put("epgid", epgId);
        cv.put("VBB_VAR", vbbVar);
        cv.put("KIDS", kids);
        cv.put("SPORT", sport);
        cv.put("LOCKED", locked);
        return db.insert("c_iptv_favorite", null, cv) != -1;
    }

    public boolean deleteIptvFavorite(Integer id) {
        return getWritableDatabase().delete("c_iptv_favorite", "ID=" + id, null) > 0;
    }

    public boolean hasIptvChannelLock(Integer id) {
        return ((int) DatabaseUtils.queryNumEntries(getReadableDatabase(),
                "c_iptv_lock", "ID = " + id)) != 0;
    }

    /**
     * Same layout and key rules as insertIptvFavorite, written to c_iptv_lock, so a duplicate ID
     * gives false rather than a second row.
     */
    public boolean insertIptvChannelLock(String id, String name, String parent, String ch, String logo, String epgId, String vbbVar, String kids, String sport, String locked) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("ID", id);
        cv.put("NAME", name);
        cv.put("PARENT", parent);
        cv.put("CH", ch);
        cv.put("LOGO", logo);
        cv.put("epgid", epgId);
        cv.put("VBB_VAR", vbbVar);
        cv.put("KIDS", kids);
        cv.put("SPORT", sport);
        cv.put("LOCKED", locked);
        return db.insert("c_iptv_lock", null, cv) != -1;
    }


    public boolean deleteIptvChannelLock(Integer id) {
        return getWritableDatabase().delete("c_iptv_lock", "ID=" + id, null) > 0;

    }


    /**
     * The parent value is built straight into the SQL text. ORDER BY ID DESC lists the highest IDs
     * first, and the open cursor goes to the caller.
     */
    public Cursor getMovieWatchedAll(int parent) {
        SQLiteDatabase db = getWritableDatabase();
        return db.rawQuery("SELECT * FROM c_movie_watched_all WHERE PARENT = " + parent + " ORDER BY ID DESC", null);

    }


    /**
     * The argument is bound as a parameter and compared with C_MOVIE_ID, not with a parent column.
     * The result is the number of progress rows saved for that movie, and the cursor is closed
     * here because only its count is needed.
     */
    public int getMovieWatchedCount(String parent) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT ID FROM c_movie_watched WHERE C_MOVIE_ID = ?", new String[]{String.valueOf(parent)});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Same filter as getMovieWatchedCount, but the open cursor with all columns is returned so the
     * caller can read DURATION and DURATION_ALL.
     */
    public Cursor getMovieWatched(String parent) {
        SQLiteDatabase db = getWritableDatabase();
        return db.rawQuery("SELECT * FROM c_movie_watched WHERE C_MOVIE_ID = ?", new String[]{String.valueOf(parent)});

    }

    /**
     * Same check as hasIptvHome, returning true when at least one row in b_iptv_home has this ID.
     */
    public boolean hasIptvHomeRecord(Integer id) {
        return ((int) DatabaseUtils.queryNumEntries(getReadableDatabase(),
                "b_iptv_home", "ID = " + id)) != 0;
    }

    public boolean hasIptvLockRecord(Integer id) {
        return ((int) DatabaseUtils.queryNumEntries(getReadableDatabase(),
                "b_iptv_lock", "ID = " + id)) != 0;
    }

    public boolean hasIptvFavoriteRecord(Integer id) {
        return ((int) DatabaseUtils.queryNumEntries(getReadableDatabase(),
                "c_iptv_favorite", "ID = " + id)) != 0;
    }

    public boolean hasIptvChannelLockRecord(Integer id) {
        return ((int) DatabaseUtils.queryNumEntries(getReadableDatabase(),
                "c_iptv_lock", "ID = " + id)) != 0;
    }

    /**
     * ID is the primary key of b_ser_watched, so a repeated series ID is rejected and the method
     * returns false. All other values are stored as given.
     */
    public boolean insertWatchedSeries(String id, String name, String logo, String thumb, String type, String parent,
                                       String main, String affich, String rate, String description, String actors) {

        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("ID", id);
        cv.put("NAME", name);
        cv.put("LOGO", logo);
        cv.put("THUMB", thumb);
        cv.put("TYPE", type);
        cv.put("PARENT", parent);
        cv.put("MAIN", main);
        cv.put("AFFICH", affich);
        cv.put("RATE", rate);
        cv.put("DESCRIPTION", description);
        cv.put("ACTORS", actors);

        return db.insert("b_ser_watched", null, cv) != -1;
    }


    /**
     * The row gets its ID from AUTOINCREMENT, so each call appends a new progress row for the
     * movie instead of replacing the previous one. For example, three calls for movie 7 make
     * getMovieWatchedCount("7") return 3.
     */
    public boolean insertMovieWatched(Integer movieId, Integer duration, Integer durationAll) {

        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("C_MOVIE_ID", movieId);
        cv.put("DURATION", duration);
        cv.put("DURATION_ALL", durationAll);
        return db.insert("c_movie_watched", null, cv) != -1;
    }

    /**
     * Empties c_movies_selected but keeps the table, so later inserts work without calling
     * onCreate again.
     */
    public void clearSelectedMovies() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from c_movies_selected");
    }

    /**
     * ID is the primary key of c_movie_watched_all, so recording the same movie twice fails and
     * returns false.
     */
    public boolean insertMovieWatchedAll(String id, String name, String parent, String ch, String genre, String description, String actors, String date, String datea, String logo, String thumb, String trailer, String rate, String multiLang, String multiSub, String dur, String res, String size) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("ID", id);
        cv.put("NAME", name);
        cv.put("PARENT", parent);
        cv.put("CH", ch);
        cv.put("GENRE", genre);
        cv.put("DESCRIPTION", description);
        cv.put("ACTORS", actors);
        cv.put("DATE", date);
        cv.put("DATEA", datea);
        cv.put("LOGO", logo);
        cv.put("THUMB", thumb);
        cv.put("TRAILER", trailer);
        cv.put("RATE", rate);
        cv.put("MULTI_LANG", multiLang);
        cv.put("MULTI_SUB", multiSub);
        cv.put("DUR", dur);
        cv.put("RES", res);
        cv.put("SIZE", size);
        return db.insert("c_movie_watched_all", null, cv) != -1;
    }

    /**
     * Drops every table and view listed, each with IF EXISTS, so names that were never created are
     * skipped without an error. The final onCreate rebuilds only the eight tables that onCreate
     * defines, leaving the helper empty but ready to use.
     */
    public void dropAllTables() {
        SQLiteDatabase db = getWritableDatabase();
        String drop_query;
        drop_query = " DROP TABLE IF EXISTS c_iptv_favorite";
        db.execSQL(drop_query);
        drop_query = " DROP TABLE IF EXISTS c_iptv_lock";
        db.execSQL(drop_query);
        drop_query = " DROP TABLE IF EXISTS c_movie_watched";
        db.execSQL(drop_query);
        drop_query = " DROP TABLE IF EXISTS c_movie_watched_all";
        db.execSQL(drop_query);
        drop_query = " DROP TABLE IF EXISTS c_movies_selected";
        db.execSQL(drop_query);
        drop_query = " DROP TABLE IF EXISTS b_ser_watched";
        db.execSQL(drop_query);
        drop_query = " DROP TABLE IF EXISTS b_iptv_home";
        db.execSQL(drop_query);
        drop_query = " DROP TABLE IF EXISTS b_iptv_lock";
        db.execSQL(drop_query);
        drop_query = " DROP TABLE IF EXISTS b_iptv";
        db.execSQL(drop_query);
        drop_query = " DROP TABLE IF EXISTS b_mov";
        db.execSQL(drop_query);
        drop_query = " DROP TABLE IF EXISTS b_rad";
        db.execSQL(drop_query);
        drop_query = " DROP TABLE IF EXISTS b_ser";
        db.execSQL(drop_query);
        drop_query = " DROP TABLE IF EXISTS c_iptv";
        db.execSQL(drop_query);
        drop_query = " DROP TABLE IF EXISTS c_movie";
        db.execSQL(drop_query);
        drop_query = " DROP TABLE IF EXISTS c_rad";
        db.execSQL(drop_query);
        drop_query = " DROP TABLE IF EXISTS c_ser";
        db.execSQL(drop_query);
        drop_query = " DROP TABLE IF EXISTS category";
        db.execSQL(drop_query);
        drop_query = " DROP TABLE IF EXISTS epg";
        db.execSQL(drop_query);
        drop_query = " DROP TABLE IF EXISTS url";
        db.execSQL(drop_query);
        drop_query = " DROP VIEW IF EXISTS v_ch_epg_y";
        db.execSQL(drop_query);
        drop_query = " DROP VIEW IF EXISTS view_c_movie_advanced";
        db.execSQL(drop_query);
        onCreate(db);
    }

    /**
     * Every statement uses "if not exists", so this is safe to call again from dropAllTables and
     * onUpgrade. Any table still present keeps its rows.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String query;
        query = "create table if not exists b_ser_watched (ID integer primary key," +
                " NAME text, LOGO text, THUMB text, TYPE text, PARENT text, MAIN text," +
                " AFFICH text, RATE text, DESCRIPTION text, ACTORS text)";

        db.execSQL(query);

        // ID_AUTO is the key here, so ID can repeat across selected rows.
        query = "create table if not exists c_movies_selected (ID_AUTO integer primary key AUTOINCREMENT NOT NULL," +
                "ID integer, NAME text, PARENT text, CH text, GENRE text, DESCRIPTION text, ACTORS " +
                "text, DATE text, DATEA text, LOGO text, THUMB text," +
                "TRAILER text, RATE text,MULTI_LANG text,MULTI_SUB text)";

        db.execSQL(query);

        query = "create table if not exists c_movie_watched_all (ID integer primary key, NAME text, PARENT text, CH text, GENRE text, DESCRIPTION " +
                "text, ACTORS text," +
                " DATE text, DATEA text, LOGO text, THUMB text," +
                "TRAILER text, RATE text,MULTI_LANG text,MULTI_SUB text,DUR text,RES text,SIZE text)";

        db.execSQL(query);

        query = "create table if not exists c_iptv_favorite (ID integer primary key, NAME text, PARENT integer, CH text, LOGO text," +
                " EPGID text, VBB_VAR text," +
                " KIDS text, SPORT text, LOCKED text)";

        db.execSQL(query);


        // The autoincrement ID lets one movie hold many progress rows, linked through C_MOVIE_ID.
        query = "create table if not exists c_movie_watched (ID integer primary key AUTOINCREMENT NOT NULL, C_MOVIE_ID integer, DURATION integer," +
                "DURATION_ALL integer," +
                " foreign key (C_MOVIE_ID) references c_movie(ID))";

        db.execSQL(query);

        query = "create table if not exists c_iptv_lock (ID integer primary key, NAME text, PARENT integer, CH text, LOGO text," +
                " EPGID text, VBB_VAR text," +
                " KIDS text, SPORT text, LOCKED text)";

        db.execSQL(query);

        // b_iptv_home and b_iptv_lock share this shape and differ only in name.
        query = "create table if not exists b_iptv_home (ID_AUTO integer primary key AUTOINCREMENT NOT NULL ,ID integer, NAME text, LOGO text, TYPE text, PARENT text, KIDS text, SPORT text, LOCKED text)";
        db.execSQL(query);

        query = "create table if not exists b_iptv_lock (ID_AUTO integer primary key AUTOINCREMENT NOT NULL ,ID integer, NAME text, LOGO text, TYPE text, PARENT text, KIDS text, SPORT text, LOCKED text)";
        db.execSQL(query);

    }

    /**
     * Drops six tables and rebuilds them, whatever the old and new version numbers are.
     * c_iptv_favorite and c_iptv_lock are not dropped, and because onCreate skips tables that
     * already exist, favorites and channel locks survive an upgrade while the other tables come
     * back empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String drop_query;
        drop_query = " DROP TABLE IF EXISTS c_movie_watched";
        db.execSQL(drop_query);
        drop_query = " DROP TABLE IF EXISTS c_movie_watched_all";
        db.execSQL(drop_query);
        drop_query = " DROP TABLE IF EXISTS c_movies_selected";
        db.execSQL(drop_query);
        drop_query = " DROP TABLE IF EXISTS b_ser_watched";
        db.execSQL(drop_query);
        drop_query = " DROP TABLE IF EXISTS b_iptv_home";
        db.execSQL(drop_query);
        drop_query = " DROP TABLE IF EXISTS b_iptv_lock";
        db.execSQL(drop_query);
        onCreate(db);
    }
}
