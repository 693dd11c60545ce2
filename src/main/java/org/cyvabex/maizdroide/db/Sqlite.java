/*
 * Provides an abstract SQLiteOpenHelper whose subclasses supply a table name and a column-to-type
 * schema, from which it builds the CREATE TABLE statement and the column list that every row read
 * decodes by position. Optional relations tie child tables to a list of child rows carried inside
 * a parent row, and add, edit and delete write those children in the same transaction as the
 * parent when transactions are on. Each public read or write opens the database, runs its
 * statements and closes it again; failures come back as false or null, with the exception kept in
 * exc. Views defined on the table are created and dropped together with it.
 */
package org.cyvabex.maizdroide.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Base for all SqliteHelper
 *
 */
public abstract class Sqlite extends SQLiteOpenHelper {

    /**
     * Key under which every returned row holds its primary key; SQLite column names ignore case,
     * so it matches the ID column declared in getCreateTableSql.
     */
    public static final String ID = "id";    
    protected Context ctx;
    private VersionHandler version;
    /**
     * Most recent exception caught by a write or by a page or raw read; successful calls do not
     * reset it.
     */
    private Exception exc;
    
    /**
     * When true, add, edit, deleteAll and delete wrap all their statements in one transaction;
     * when false each insert, update or delete commits on its own, so a failing child insert
     * leaves the parent row stored.
     */
    private boolean transact = true;

    /**
     * Keys are child table names; each value is a map whose "collection" entry names the key in a
     * parent row holding a list of child maps, and whose "field" entry names the child column that
     * stores the parent id.
     */
    protected Map relations = null;
    /**
     * Keys are view names, values the WHERE condition each view applies to this table.
     */
    protected Map views = null;

    /**
     * These initializers run inside the Sqlite constructor, before any subclass field is set, so
     * getSchema and getTableName must not depend on subclass instance state. The schema's key
     * order must also stay the same between calls, because reads match cursor positions to it.
     */
    protected Map<String,String> schema = getSchema();
    protected String table = getTableName();

    public abstract void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion);
    public abstract Map<String,String> getSchema();
    public abstract String getTableName();

    public Exception getLastException(){
        return this.exc;
    }

    /**
     * Replaces each value in place with its String.valueOf form, so numbers become their decimal
     * text and null becomes "null", and returns the same map; this suits add and edit, which cast
     * every column value to String.
     */
    public static Map<String,Object> stringify(Map<String,Object> data){
        Iterator iter = data.entrySet().iterator();
        while(iter.hasNext()){
            Map.Entry pair = (Map.Entry) iter.next();
            String key = (String) pair.getKey();

            if(data.containsKey(key))
                data.put(key,String.valueOf(data.get(key)));
        }

        return data;
    }

    /**
     * Database name and version come from the VersionHandler; the constructor itself opens no
     * database.
     */
    public Sqlite(VersionHandler version, Context ctx){
        super(
            ctx, 
            version.getName(), 
            null, 
            version.getVersion()
        );

        this.ctx = ctx;
        this.version = version;
    }

    /**
     * Affects every later write on this instance, not just the next one.
     */
    public void setTransact(boolean t){
        this.transact = t;
    }

    protected VersionHandler getVersion(){
        return this.version;
    }

    protected Context getContext(){
        return this.ctx;
    }

    public Map getRelations(){
        return this.relations;
    }

    @Override
    public void onCreate(SQLiteDatabase db){
        // A new database is created and then upgraded from version 1 to the current version,
        // through the same upgrade call that onUpgrade makes with the stored version.
        version.create(this.ctx,db);
        version.upgrade(this.ctx, db, 1, version.getVersion());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        version.upgrade(this.ctx, db, oldVersion, newVersion);
    }

    public void createTable(SQLiteDatabase db){
        db.execSQL(getCreateTableSql());
        
        if (this.views != null) {
            Iterator it = this.views.entrySet().iterator();
            
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                String name = (String) pair.getKey();
                String view = (String) pair.getValue();
                // Example: view "open" with condition "done = 0" on table "tasks" gives "CREATE
                // VIEW open AS SELECT * FROM tasks WHERE done = 0"; the condition goes in as raw
                // SQL.
                String createViewSql = "CREATE VIEW "+name+" AS SELECT * FROM "+getTableName() + " WHERE " +view;
                
                db.execSQL(createViewSql);
                 
            }
        }                
    }
    
    public void dropTable(SQLiteDatabase db){
        // Views are dropped after the table; truncate pairs this with createTable to rebuild both.
        db.execSQL("DROP TABLE IF EXISTS "+this.table);
        
        if (this.views != null) {
            Iterator it = this.views.entrySet().iterator();
            
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                String name = (String) pair.getKey();               
                
                db.execSQL("DROP VIEW IF EXISTS "+name);
                 
            }
        }        
    }
    
    /**
     * With table "tasks" and schema {title: TEXT} the result is "CREATE TABLE tasks ( ID INTEGER
     * PRIMARY KEY AUTOINCREMENT ,title TEXT )"; each column is preceded by a comma, so an empty
     * schema yields only the ID column.
     */
    public String getCreateTableSql(){
        StringBuilder createTableSql = new StringBuilder(
            "CREATE TABLE "
            + this.table
            + " ( ID INTEGER PRIMARY KEY AUTOINCREMENT "
        );

        Iterator iter = this.schema.entrySet().iterator();
        
        while (iter.hasNext()) {
            Map.Entry pair = (Map.Entry) iter.next();
            String column = (String) pair.getKey();
            String dataType = (String) pair.getValue();            
            
            createTableSql.append(",");
            createTableSql.append(column);
            createTableSql.append(" ");
            createTableSql.append(dataType);
        }

        createTableSql.append(" )");
        
        return createTableSql.toString();        
    }

    /**
     * Returns id followed by the schema columns in the map's iteration order; the read methods
     * fill rows by walking the schema in that same order from cursor index 1.
     */
    protected String [] getFields(){
        String [] cols = new String[this.schema.size() + 1] ;
        // ID field goes first
        cols[0] = ID;
        int i = 1;
        for(String key : this.schema.keySet()){
            cols[i] = key;
            i++;
        }
        
        return cols;
    }

    public Map<String,String> findFirst(){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = null;

        Map<String,String> row = new HashMap<String,String>();
        String cols[] = this.getFields();
        // No sort order is given, so which row comes first is left to SQLite; the "1" limit keeps
        // a single row.
        c = db.query(this.table,cols,null,null,null,null,null, "1");

        if(c != null && c.getCount() > 0){
            c.moveToFirst();
            int index = 1;
            Iterator iter = this.schema.entrySet().iterator();
            
            // Put id field
            row.put(ID,c.getString(0));
                
            while (iter.hasNext()) {
                Map.Entry pair = (Map.Entry) iter.next();
                String column = (String) pair.getKey();
                
                // index follows the cursor position that getFields gave this schema key.
                row.put(column,c.getString(index));
                index++;
            }
            c.close();
            if (db.isOpen())
                db.close();
            return row;

        }else{
            if (c != null)
                c.close();
            if (db.isOpen())
                db.close();
            // An empty table gives null, not an empty map.
            return null;
        }
    }


    /**
     * Uses the caller's database and leaves it open; only the cursor is closed here, so the caller
     * keeps ownership of the connection.
     */
    public Map<String,Object> findById(int id, SQLiteDatabase db){
        return this.findById((long) id,db);
    }

    public Map<String,Object> findById(long id, SQLiteDatabase db){
        Cursor c = null;

        Map<String,Object> row = new HashMap<String,Object>();
        String cols[] = this.getFields();

        String where = ID + " = ?";
        String args[] = { String.valueOf(id) };

        c = db.query(this.table,cols,where,args,null,null,null, null);

        if(c != null && c.getCount() > 0){
            c.moveToFirst();
            int index = 1;
            Iterator iter = this.schema.entrySet().iterator();
            // Put id field
            row.put(ID,c.getString(0));

            while (iter.hasNext()) {
                Map.Entry pair = (Map.Entry) iter.next();
                String column = (String) pair.getKey();

                row.put(column,c.getString(index));
                index++;
            }
            c.close();
            return row;

        }else{
            if (c != null)
                c.close();
            return null;
        }
    }

 
    public Map<String,Object> findById(int id){
        return this.findById((long) id);
    }

    /**
     * Opens its own database and closes it before returning, on both the found and the not-found
     * path; values are read as Strings.
     */
    public Map<String,Object> findById(long id){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = null;

        Map<String,Object> row = new HashMap<String,Object>();
        String cols[] = this.getFields();

        String where = ID + " = ?";
        String args[] = { String.valueOf(id) };

        c = db.query(this.table,cols,where,args,null,null,null, null);

        if(c != null && c.getCount() > 0){
            c.moveToFirst();
            int index = 1;
            Iterator iter = this.schema.entrySet().iterator();
            // Put id field
            row.put(ID,c.getString(0));

            while (iter.hasNext()) {
                Map.Entry pair = (Map.Entry) iter.next();
                String column = (String) pair.getKey();

                row.put(column,c.getString(index));
                index++;
            }
            c.close();
            if (db.isOpen())
                db.close();
            return row;

        }else{
            if (c != null)
                c.close();
            if (db.isOpen())
                db.close();
            return null;
        }
    }
    
    /**
     * Only keys that match a column name are stored, and their values must be Strings. Any other
     * type throws, is recorded, and makes the call return false. On success the generated id is
     * written back into row as a String, so that the same row can be edited.
     */
    public boolean add(Map<String,Object> row) {
        
        SQLiteDatabase wdb = null;
        long id;

        wdb = this.getWritableDatabase();

        // The transaction begins before the try, so every exit path inside it reaches the finally
        // block that ends it.
        if (this.transact) {
            wdb.beginTransaction();
        }

        try {
            ContentValues data = new ContentValues();
            String fields[] = getFields();

            for (String column : fields) {
                if (row.containsKey(column)) {
                    data.put(column, (String) row.get(column));
                }
            }

            // insert returns -1 when SQLite rejects the row instead of throwing.
            id = wdb.insert(this.table, null, data);

            // The transaction is ended and the database closed here, so finally finds it closed
            // and does not end the transaction a second time.
            if (id == -1) {
                if (this.transact) {
                    wdb.endTransaction();
                }
                wdb.close();
                return false;
            }else{
                row.put(ID, String.valueOf(id));
            }
            
            if (this.relations != null) {
                Iterator iter = this.relations.entrySet().iterator();
                
                while (iter.hasNext()) {
                    Map.Entry pair = (Map.Entry) iter.next();
                    String relTableName = (String) pair.getKey();
                    Map opts = (Map) pair.getValue();
                    // A parent row that lacks the collection key inserts no children into that
                    // table.
                    String relationName = (String) opts.get("collection");
                    String relationColumn = (String) opts.get("field");
                    
                    if(row.containsKey(relationName)){
                        // List of map data for the relation table
                        ArrayList<Map> relationData = (ArrayList < Map>)row.get(relationName);
                        
                        for (Map relData : relationData) {
                            ContentValues relValues = new ContentValues();
                            // The parent id is set first and the child's own values after it, so a
                            // child map that holds the same column overrides the parent id.
                            relValues.put(relationColumn, Long.valueOf(id));
                            Iterator relDataIter = relData.entrySet().iterator();
                            
                            while(relDataIter.hasNext()){
                                Map.Entry item = (Map.Entry) relDataIter.next();
                                String column = (String) item.getKey();
                                String value = (String) item.getValue();                           
                                relValues.put(column, value);
                            }
                            
                            long itemId = wdb.insert(relTableName, null, relValues);
                            // A child that is not stored fails the whole add; the finally block
                            // then rolls it back.
                            if (itemId == -1) {
                                return false;
                            }
                            // The child's generated id is written back into its map, as add does
                            // for the parent.
                            relData.put(ID, String.valueOf(itemId));
                        }                   
                        
                    }
                }
            }
            

            // Without this mark, endTransaction in finally rolls back every insert of this call,
            // including the returns from the catch blocks below.
            if (this.transact) {
                wdb.setTransactionSuccessful();
            }
        } catch(SQLiteConstraintException sce){
            Log.e("Sqlite", "add()", sce);
            exc = sce;
            return false;
        } catch (Exception e) {
            Log.e("Sqlite", "add()", e);
            exc = e;
            return false;
        } finally {
            // isOpen skips the early-return path above, which has already ended the transaction
            // and closed the database.
            if (wdb.isOpen()) {
                if (this.transact) {
                    wdb.endTransaction();
                }
                wdb.close();
            }
        }                

        return true;

    }

    public boolean edit(int id, Map<String,Object> row) {
      return this.edit((long) id, row);
    }
    
    public boolean edit(long id, Map<String,Object> row) {
        
        SQLiteDatabase wdb = null;
        wdb = this.getWritableDatabase();

        if (this.transact) {
            wdb.beginTransaction();
        }

        try {
            ContentValues data = new ContentValues();
            String fields[] = getFields();

            for (String column : fields) {
                if (row.containsKey(column)) {
                    data.put(column, (String) row.get(column));
                }
            }

            // The count of updated rows is not read, so an id that matches no row still goes on to
            // rewrite the children.
            wdb.update(this.table, data,  ID + " = ?", new String[] { String.valueOf(id) });
            // The id is stored back as a String, matching what add writes.
            row.put(ID, String.valueOf(id));


            // Table relations
            if (this.relations != null) {
                Iterator iter = this.relations.entrySet().iterator();
                    
                while (iter.hasNext()) {
                    Map.Entry pair = (Map.Entry) iter.next();
                    String relTableName = (String) pair.getKey();
                    Map opts = (Map) pair.getValue();
                    String relationName = (String) opts.get("collection");
                    String relationColumn = (String) opts.get("field");
                    // Delete relations
                    String where = relationColumn + " = ?";
                    String args[] = { String.valueOf(id) };
                    // All children of this parent are removed before reinserting, so a row without
                    // the collection key is left with no children in that table.
                    wdb.delete(relTableName, where, args);
                    
                    if(row.containsKey(relationName)){
                        // List of map data for the relation table
                        ArrayList<Map> relationData = (ArrayList < Map>)row.get(relationName);
                        
                        for (Map relData : relationData) {
                            ContentValues relValues = new ContentValues();
                            
                            relValues.put(relationColumn, Long.valueOf(id));
                            
                            Iterator relDataIter = relData.entrySet().iterator();
                            
                            while(relDataIter.hasNext()){
                                Map.Entry item = (Map.Entry) relDataIter.next();
                                String column = (String) item.getKey();
                                String value = (String) item.getValue();                           
                                relValues.put(column, value);
                            }
                            
                            // A failed child insert returns false; with transactions on, finally
                            // then rolls back the update and the child deletes as well.
                            if (wdb.insert(relTableName, null, relValues) == -1) {
                                return false;
                            }
                            
                        }                   
                        
                    }
                }
            }
            

            if (this.transact) {
                wdb.setTransactionSuccessful();
            }
        } catch (Exception e) {
            this.exc = e;
            Log.e("Sqlite", "edit()", e);
            return false;
        } finally {
            if (wdb.isOpen()) {
                if (this.transact) {
                    wdb.endTransaction();
                }
                wdb.close();
            }
        }                

        return true;

    }

    public boolean deleteAll(HashMap<String,String> wh) {
        
        SQLiteDatabase wdb = null;

        wdb = this.getWritableDatabase();
        ArrayList<String> whArgs = new ArrayList<String>();
        
        if (this.transact) {
            wdb.beginTransaction();
        }
        
        try {
            StringBuilder whereBuilder = new StringBuilder();
            // Without conditions every row is deleted
            if (wh != null) {
                Iterator iter = wh.entrySet().iterator();
                
                while (iter.hasNext()) {
                    Map.Entry pair = (Map.Entry) iter.next();
                    String field = (String) pair.getKey();
                    String value = (String) pair.getValue();
                    // Example: {status: "1", kind: "a"} builds "status = ? AND kind = ?" with args
                    // in the map's iteration order; keys go in as raw column names, and an empty
                    // map leaves the clause empty just like null.
                    whereBuilder.append(field);
                    whereBuilder.append(" = ?");
                    whArgs.add(value);
                    if (iter.hasNext()) {
                        whereBuilder.append(" AND ");
                    }
                }       
            }
            
            wdb.delete(this.table,  whereBuilder.toString(), 
                    whArgs.toArray(new String[whArgs.size()])
            );

            if (this.transact) {
                wdb.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Log.e("Sqlite", "deleteAll()", e);
            this.exc = e;
            return false;
        } finally {
            if (wdb.isOpen()) {
                if (this.transact) {
                    wdb.endTransaction();
                }
                wdb.close();
            }
        }                

        return true;

    }

    public boolean delete(int id) {
        return this.delete((long) id);
    }
    
    /**
     * Deletes the parent row and then every child row pointing to it; with transactions on, an
     * exception in either step rolls back both.
     */
    public boolean delete(long id) {
        
        SQLiteDatabase wdb = null;
        wdb = this.getWritableDatabase();

        if (this.transact) {
            wdb.beginTransaction();
        }
        
        try {        
            String table = this.table;
            wdb.delete(table,  ID + " = ?", new String[] { String.valueOf(id) });


            // Table relations
            if (this.relations != null) {
                Iterator iter = this.relations.entrySet().iterator();
                
                while (iter.hasNext()) {
                    Map.Entry pair = (Map.Entry) iter.next();
                    String relTableName = (String) pair.getKey();
                    Map opts = (Map) pair.getValue();
                    String relationColumn = (String) opts.get("field");
                    // Children are found through the "field" column that holds the parent id; the
                    // collection names play no part here.
                    wdb.delete(relTableName, relationColumn + " = ?",new String[] { String.valueOf(id) });
                }
            }
            

            if (this.transact) {
                wdb.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Log.e("Sqlite", "delete()", e);
            this.exc = e;
            return false;
        } finally {
            if (wdb.isOpen()) {
                if (this.transact) {
                    wdb.endTransaction();
                }
                wdb.close();
            }
        }                

        return true;

    }    

    public long count() {

        // Rows count
        String table = this.table;
        long count;
       // Uses the writable database and closes it afterwards; count(*) always returns exactly one
       // row, so moveToFirst has a row to read.
       SQLiteDatabase rdb = this.getWritableDatabase();      
       
        // SQL statement
        String statement = "select count(*) from " + table;
       Cursor c = rdb.rawQuery(statement, null);
 
        c.moveToFirst();
        count = c.getLong(0);
        c.close();
        if (rdb.isOpen()) {
            rdb.close();
        }        
        return count;
    }
    
    /**
     * Opens the writable database, if needed, only to close it.
     */
    public void closePool(){
        SQLiteDatabase rdb = this.getWritableDatabase();
        rdb.close();
    }
    
    /**
     * where is appended as raw SQL, e.g. "done = 0" gives "select count(*) from tasks where done =
     * 0"; nothing is bound as an argument.
     */
    public int count(String where) {

        String table = this.table;
        int count;
       
        SQLiteDatabase rdb = this.getWritableDatabase();
 
        // SQL statement
        String statement = "select count(*) from " + table +" where " + where;
 
        Cursor c = rdb.rawQuery(statement, null);
 
        c.moveToFirst();
        count = c.getInt(0);
        c.close();
        if (rdb.isOpen()) {
            rdb.close();
        }        
        return count;

    }    
    
    /**
     * Drops and recreates the table and its views on one connection, so all rows are lost; no
     * version upgrade steps run.
     */
    public void truncate(){
        
        SQLiteDatabase wdb = this.getWritableDatabase();
        dropTable(wdb);
        createTable(wdb);
        
        if (wdb.isOpen()) {
            wdb.close();
        }

    }

    /**
     * Returns a page of rows, newest first.
     *
     * @param offset rows to skip
     * @param limit maximum number of rows
     * @return list of row maps, or null when there are no rows or on error
     */
    public ArrayList getPage(int offset, int limit){

        SQLiteDatabase rdb = this.getReadableDatabase();

        Cursor c = null;
        ArrayList items = new ArrayList();

        String cols[] = this.getFields();

        String sortOrder = ID + " desc";
        // Example: offset 20 and limit 10 give "20,10", which SQLite reads as skip 20 rows and
        // return up to 10.
        String limitClause = String.valueOf(offset) + "," + String.valueOf(limit);

        c = rdb.query(this.table, cols, null, null, null, null, sortOrder, limitClause );

        if(c != null && c.getCount() > 0){
            c.moveToFirst();
            // Every column is read as a String; a failure on any row discards the rows gathered so
            // far and returns null.
            while(!c.isAfterLast()){
                try {
                    Map<String,String> row = new HashMap<String,String>();
                    int index = 1;
                    Iterator iter = this.schema.entrySet().iterator();
                    // Put id field
                    row.put(ID,c.getString(0));

                    while (iter.hasNext()) {
                        Map.Entry pair = (Map.Entry) iter.next();
                        String column = (String) pair.getKey();

                        row.put(column,c.getString(index));
                        index++;
                    }

                    items.add(row);

                    c.moveToNext();

                } catch(CursorIndexOutOfBoundsException cie){
                    Log.e("Sqlite", "Empty cursor", cie);
                    this.exc = cie;
                    
                    c.close();
                    if (rdb.isOpen()) {
                        rdb.close();
                    }            
                    return null;
                } catch(Exception e){
                    Log.e("Sqlite", "getPage", e);
                    this.exc = e;
                    c.close();
                    if (rdb.isOpen()) {
                        rdb.close();
                    }            
                    return null;
                }
            }
            c.close();
            if (rdb.isOpen()) {
                rdb.close();
            }        
            return items;
        }else{
            if (c != null)
                c.close();
            if (rdb.isOpen()) {
                rdb.close();
            }
            return null;
        }

    }
    
    /**
     * Rows are keyed by the cursor's column names, so two result columns with the same name keep
     * only the later value; no rows gives null rather than an empty list.
     */
    public ArrayList rawSelect(String statement, String [] selectionArgs){
        
        SQLiteDatabase rdb = this.getReadableDatabase();

        Cursor c = null;
        ArrayList items = new ArrayList();      
        c = rdb.rawQuery(statement,selectionArgs);

        if(c != null && c.getCount() > 0){
            c.moveToFirst();
            String [] fields = c.getColumnNames();
            
            while(!c.isAfterLast()){
                try {
                    Map<String,String> row = new HashMap<String,String>();
                    int index = 0;
                    
                    for(String field:fields){
                        row.put(field,c.getString(index));
                        index++;
                    }
                    items.add(row);
                    c.moveToNext();
                } catch(CursorIndexOutOfBoundsException cie){
                    Log.e("Sqlite", "Empty cursor", cie);
                    this.exc = cie;
                    
                    c.close();
                    if (rdb.isOpen()) {
                        rdb.close();
                    }            
                    return null;
                } catch(Exception e){
                    Log.e("Sqlite", "rawSelect", e);
                    this.exc = e;
                    c.close();
                    if (rdb.isOpen()) {
                        rdb.close();
                    }            
                    return null;
                }
            }
            c.close();
            if (rdb.isOpen()) {
                rdb.close();
            }        
            return items;
        }else{
            if (c != null)
                c.close();
            if (rdb.isOpen()) {
                rdb.close();
            }
            return null;
        }        
    }
    
    /**
     * Reads only the first row of the result and ignores the rest; values are Strings keyed by
     * column name, and an empty result gives null.
     */
    public Map rawOneSelect(String statement, String [] selectionArgs){
        
        
        SQLiteDatabase rdb = this.getReadableDatabase();

        Cursor c = null;
        Map row = null;
           
        c = rdb.rawQuery(statement,selectionArgs);

        if(c != null && c.getCount() > 0){
            c.moveToFirst();
            String [] fields = c.getColumnNames();
            
            if(!c.isAfterLast()){
                try {
                    row = new HashMap<String,String>();
                    int index = 0;
                    
                    for(String field:fields){
                        row.put(field,c.getString(index));
                        index++;
                    }
                } catch(CursorIndexOutOfBoundsException cie){
                    Log.e("Sqlite", "Empty cursor", cie);
                    this.exc = cie;
                    
                    c.close();
                    if (rdb.isOpen()) {
                        rdb.close();
                    }            
                    return null;
                } catch(Exception e){
                    Log.e("Sqlite", "rawOneSelect", e);
                    this.exc = e;
                    c.close();
                    if (rdb.isOpen()) {
                        rdb.close();
                    }            
                    return null;
                }
            }
            c.close();
            if (rdb.isOpen()) {
                rdb.close();
            }        
            return row;
        }else{
            if (c != null)
                c.close();
            if (rdb.isOpen()) {
                rdb.close();
            }
            return null;
        }        
    }    

}
