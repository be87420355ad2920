/*
 * Local SQLite store for the app's page layout, news playlists and videos. SQLiteOpenHelper calls
 * onCreate to build the three tables the first time the database is opened. Each read method opens
 * the database on demand, copies cursor rows into ContentValues, JSONObjects or JSON strings, and
 * closes the cursor before returning. Some methods return null when no row matches and others
 * return an empty list. Feed timestamps are parsed as UTC and turned into relative labels such as
 * "3 hours" by getTimeAgo. The only write path is setPageInserted, which runs caller-built SQL.
 */
package com.beldario.metro.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DataBaseHelper extends SQLiteOpenHelper {
    /**
     * File name used by the one-argument constructor, which also fixes the schema version at 1.
     */
    private static String Databasename="ptrecord.sqlite";

    public DataBaseHelper(Context context, String name,SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory,version);
    }
    public DataBaseHelper(Context applicationcontext) {
        this(applicationcontext, Databasename, null, 1);
    }
    /**
     * Every statement uses IF NOT EXISTS, so running it against existing tables changes nothing.
     * onUpgrade is empty, so raising the version number leaves the existing schemas as they are.
     */
    public void onCreate(SQLiteDatabase database) {
        String pagelist="CREATE TABLE IF NOT EXISTS PageList(p_id INTEGER PRIMARY KEY NOT NULL,page_no INTEGER,template INTEGER,image_id INTEGER,image_url VARCHAR," +
                "channel_id VARCHAR,pgm_name VARCHAR,local_name VARCHAR,description TEXT,updated DATE)";
        String ptnews_str="CREATE TABLE IF NOT EXISTS ptnews(playlistId VARCHAR PRIMARY KEY NOT NULL,thumbnail0 VARCHAR," +
                "thumbnail1 VARCHAR,title VARCHAR,lupdated VARCHAR,updated DATE,summary VARCHAR,years VARCHAR)";

        String ptVedios="CREATE TABLE IF NOT EXISTS ptVedios(vedio_id VARCHAR PRIMARY KEY NOT NULL,title VARCHAR," +
                "tag VARCHAR,lupdated VARCHAR,updated DATE,summary VARCHAR,thumbnail VARCHAR," +
                "status INTEGER default 0 not null,timestamp LONG,rating NTEGER default 3 not null)";

        database.execSQL(pagelist);
        database.execSQL(ptnews_str);
        database.execSQL(ptVedios);
    }
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
    public String getLastUpdatedptnews(){
        SQLiteDatabase db = this.getReadableDatabase();
        String id=null;
        // Rows are ranked by the updated column, but the value returned is column 1, lupdated, as
        // its stored string. The result is null when the table is empty.
        Cursor c=db.query("ptnews", new String[] {"updated","lupdated"}, null, null, null, null,"updated DESC","1");
        if(c.getCount()>0){
            c.moveToFirst();
            id=c.getString(1);
        }
        c.close();
        return id;
    }
    public String getLastUpdated(){
        SQLiteDatabase db = this.getReadableDatabase();
        String id=null;
        Cursor c=db.query("PageList", new String[] {"updated"}, null, null, null, null,"updated DESC","1");

        // Column names are logged at error level on every call; the loop has no effect on the
        // returned value.
        String data[]=c.getColumnNames();
        for (int i=0;i<data.length;i++){
            Log.e("database", "column:"+data[i]);
        }

        if(c.getCount()>0){
            c.moveToFirst();
            id=c.getString(0);
        }
        c.close();
        return id;
    }
    /**
     * The string is executed exactly as given, with no argument binding, so the caller must build
     * a complete statement and escape any values itself.
     */
    public void setPageInserted(String sql){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(sql);
    }
    public ArrayList<ContentValues> getPagesDetails(){
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<ContentValues> item=new ArrayList<ContentValues>();

        // DISTINCT collapses the many image rows of one page into a single page_no/template pair.
        // The result is an empty list, never null, when the table is empty.
        Cursor c=db.query(true, "PageList",new String[] {"page_no","template"},null, null, null, null, "page_no ASC,image_id ASC", null);
        if(c.getCount()>0){

            c.moveToFirst();

            while(!c.isAfterLast()) {

                Log.e("database", c.getInt(0)+" fff:"+c.getInt(1));

                ContentValues value=new ContentValues();

                value.put("page_no",c.getInt(0));
                value.put("template", c.getInt(1));

                item.add(value);

                c.moveToNext();
                }
        }
        c.close();

        return item;
    }
    public ArrayList<ContentValues> getPage(int page_no,int template){

        SQLiteDatabase db=this.getReadableDatabase();


        // Both integers are bound as strings, and SQLite applies the columns' INTEGER affinity
        // when comparing them. For example, getPage(2, 1) returns page 2's template-1 images in
        // image_id order.
        Cursor c=db.query(false, "PageList", new String[]{"image_id","image_url","channel_id","pgm_name","description","local_name"},"page_no=? AND template=?", new String[]{String.valueOf(page_no),String.valueOf(template)}, null, null, "image_id ASC", null);

        if(c.getCount()>0){
            ArrayList<ContentValues> items= new ArrayList<ContentValues>();

            c.moveToFirst();

            while(!c.isAfterLast()){
                ContentValues value=new ContentValues();
                value.put("image_id",c.getInt(0));
                value.put("image_url", c.getString(1));
                value.put("channel_id", c.getString(2));
                value.put("pgm_name", c.getString(3));
                value.put("description", c.getString(4));
                value.put("local_name", c.getString(5));

                items.add(value);

                c.moveToNext();
            }
            c.close();

            return items;

        }else{
        c.close();
        // Unlike getPagesDetails, no match yields null rather than an empty list, so callers must
        // check for it.
        return null;
        }


    }


    public void closeDB() {
        // getReadableDatabase opens the database if it is closed, so this can open it only to
        // close it; the next query reopens it.
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }


    public ArrayList<String> getTabsyearsptnews(){
        SQLiteDatabase db = this.getReadableDatabase();
        // Distinct years are read newest-first by updated.
        Cursor c=db.query(true, "ptnews", new String[] {"years"}, null, null, null, null, "updated DESC", null);
        ArrayList<String> items=null;
        if(c.getCount()>0){
            items=new ArrayList<String>();
            // The list starts with the two fixed tabs "Recent" and "News", followed by one entry
            // per year. An empty table returns null, so the fixed tabs are absent too.
            items.add("Recent");
            items.add("News");
            c.moveToFirst();
            while(!c.isAfterLast()) {
                items.add(c.getString(0));
                Log.e("databa",c.getString(0));
                c.moveToNext();

            }
        }
        c.close();


        return items;


    }
    public ArrayList<JSONObject> getplaylist(String year){
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<JSONObject> arraylist=null;

        // The year must match the years column exactly; no rows gives a null list.
        Cursor c=db.query(false, "ptnews",
                new String[]{"playlistId","thumbnail0",
                        "thumbnail1","title","updated","summary","lupdated"},
                "years=?",
                new String[] { year}, null, null,"updated DESC", null);

        if(c.getCount()>0){
            arraylist=new ArrayList<JSONObject>();
            c.moveToFirst();

            // The 'Z' is matched as a literal character, so the zone is set to UTC, as the
            // feed writes it.
            SimpleDateFormat curFormater1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            curFormater1.setTimeZone(TimeZone.getTimeZone("UTC"));

            // One reference time is used for all rows, so every label is measured from the same
            // instant.
            Date now=new Date();
            while(!c.isAfterLast()) {
            JSONObject obj=new JSONObject();
                try {
                    obj.put("playlistId",c.getString(0));
                    obj.put("thumbnail0",c.getString(1));
                    obj.put("thumbnail1",c.getString(2));
                    obj.put("title",c.getString(3));
                    obj.put("updated",c.getString(4));
                    obj.put("summary",c.getString(5));
                    // The add comes after the parse, so a row whose lupdated does not parse is
                    // left out entirely; a JSONException drops the row the same way.
                    Date newDate=curFormater1.parse(c.getString(6));
                    obj.put("time",getTimeAgo(newDate,now));
                    arraylist.add(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
               c.moveToNext();
            }


        }
        c.close();


        return  arraylist;
    }


    public ArrayList<String> getVideoList(String tag){
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<String> item=new ArrayList<String>();

        // The tag is matched as a substring, so "news" matches "World news". Any % or _ inside the
        // tag also acts as a wildcard. Rows come newest-first by timestamp.
        Cursor c=db.query("ptVedios", new String[]{"vedio_id","title","lupdated","thumbnail","status"}," tag LIKE  ?",new String[] {"%"+tag+"%"}, null, null, "timestamp DESC");

        if(c.getCount()>0){

            c.moveToFirst();
            SimpleDateFormat curFormater1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            // Video times are in UTC, as the feed writes them, like ptnews times.
            curFormater1.setTimeZone(TimeZone.getTimeZone("UTC"));

            while(!c.isAfterLast()){

                JSONObject obj=new JSONObject();
                try {
                    obj.put("video_id",c.getString(0));
                    obj.put("tittle",c.getString(1));
                    obj.put("thumb",c.getString(3));
                    obj.put("status",c.getInt(4));

                    try {
                        // Unlike playlists, an unparseable lupdated keeps the row and uses the raw
                        // string as its time.
                        Date newDate=curFormater1.parse(c.getString(2));
                        Date now=new Date();
                        obj.put("time",getTimeAgo(newDate,now));
                    } catch (ParseException e) {
                        e.printStackTrace();
                        obj.put("time",c.getString(2));
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The object is added as a JSON string even if a put failed partway, so entries
                // may lack later keys. The result is an empty list when nothing matches.
                item.add(obj.toString());

                c.moveToNext();
            }

        }
        c.close();

        return item;

    }
    public String getLastVideoList(String tag){
        SQLiteDatabase db = this.getReadableDatabase();
        String id=null;
        // rowid is unique, so ordering by rowid DESC alone decides the single row, normally the
        // most recently inserted match. The updated key never changes the result. The method
        // returns that row's lupdated, or null when nothing matches.
        Cursor c=db.query("ptVedios", new String[] {"rowid","lupdated"}, " tag LIKE  ?",new String[] {"%"+tag+"%"}, null, null,"rowid DESC,updated DESC","1");
        if(c.getCount()>0){

            c.moveToFirst();
            id=c.getString(1);
        }
        c.close();
        return id;
    }

    /**
     * Splits the millisecond gap into days, hours, minutes and seconds, then reports only the
     * largest non-zero unit. For example, 5,400,000 ms gives 0 days, 1 hour and 30 minutes, so the
     * result is "1 hour". A gap under one second, or a start date after the end date (a negative
     * gap), leaves every unit at zero or below and returns "just now".
     */
    private String getTimeAgo(Date startDate,Date endDate){

        String date_string="just now";
        long difference = endDate.getTime()- startDate.getTime();

        final long second = 1000;
        final long minute = second * 60;
        final long hour = minute * 60;
        final long day = hour * 24;

        long elapsedDays = difference / day;
        difference = difference % day;
        long elapsedHours = difference / hour;
        difference = difference % hour;
        long elapsedMinutes = difference / minute;
        difference = difference % minute;
        long elapsedSeconds = difference / second;

        // Years and months are whole divisions of the day count by 365 and 30. For example, 400
        // days gives "1 year", 360 days gives "12 months", and 45 days gives "1 month".
        if((elapsedDays/365)>0) {
            if ((elapsedDays / 365)>1){
                date_string=(elapsedDays/365)+" years";
            }else{
                date_string=(elapsedDays/365)+" year";
            }

        }
        else if((elapsedDays/30)>0){
            if ((elapsedDays/30)>1){
                date_string=(elapsedDays/30)+" months";
            }else{
                date_string=(elapsedDays/30)+" month";
            }
        }
        else if(elapsedDays>0){
            if (elapsedDays>1){
                date_string=elapsedDays+" days";
            }else{
                date_string=elapsedDays+" day";
            }
        }
        else if (elapsedHours>0){
            if (elapsedHours>1){
                date_string=elapsedHours+" hours";
            }else{
                date_string=elapsedHours+" hour";
            }
        }
        else if (elapsedMinutes>0){
            if (elapsedMinutes>1){
                date_string=elapsedMinutes+" minutes";
            }else{
                date_string=elapsedMinutes+" minute";
            }
        }
        else if (elapsedSeconds>0){
            if (elapsedSeconds>1){
                date_string=elapsedSeconds+" seconds";
            }else{
                date_string=elapsedSeconds+" second";
            }
        }
        return date_string;


    }

    /**
     * Queries ptnews once per title pattern, in array order, with each group sorted newest-first.
     * A title matching two patterns appears once per match. SQLite's LIKE ignores ASCII case by
     * default, so "%SPORTS%" also matches "Sports". The result is never null, and rows with an
     * unparseable lupdated are skipped as in getplaylist.
     */
    public ArrayList<JSONObject> getplaylistnews(){
        SQLiteDatabase db = this.getReadableDatabase();


        ArrayList<JSONObject> lists=new ArrayList<JSONObject>();

        String[] querstr={"%Breaking News%","%Tamil Nadu%","%District%","%SPORTS%","%Politics%",
                "%India News%","%Business%","%Health%","%Crime%","%Weather%","%Accident%","%Makkal Karuthu%"};

        for (int i=0;i<querstr.length;i++){
            Cursor c=db.query(false, "ptnews",
                    new String[]{"playlistId","thumbnail0",
                            "thumbnail1","title","updated","summary","lupdated"},
                    "title LIKE ?",
                    new String[] { querstr[i]}, null, null,"updated DESC", null);
            if(c.getCount()>0){
                c.moveToFirst();

                SimpleDateFormat curFormater1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                curFormater1.setTimeZone(TimeZone.getTimeZone("UTC"));

                Date now=new Date();

                while(!c.isAfterLast()) {
                    JSONObject obj=new JSONObject();
                    try {
                        obj.put("playlistId",c.getString(0));
                        obj.put("thumbnail0",c.getString(1));
                        obj.put("thumbnail1",c.getString(2));
                        obj.put("title",c.getString(3));
                        obj.put("updated",c.getString(4));
                        obj.put("summary",c.getString(5));
                        Date newDate=curFormater1.parse(c.getString(6));
                        obj.put("time",getTimeAgo(newDate,now));
                        lists.add(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    c.moveToNext();
                }

                }
            c.close();
        }


        return  lists;
    }
}
