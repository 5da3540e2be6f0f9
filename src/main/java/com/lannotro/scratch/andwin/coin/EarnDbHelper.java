/*
 * Stores scratch-card wins in a local SQLite database and picks random win amounts.
 * insertTransaction stamps each amount with today's day, month and year through TransactionDate,
 * plus a shared flag. getTotalAmount sums every stored amount into the balance, and
 * getTodayUnsharedCount counts today's rows with Shared=0 for the daily card limit.
 * randomWinAmount is static, uses no database, and draws from a smaller range as the balance
 * grows.
 */
package com.lannotro.scratch.andwin.coin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class EarnDbHelper extends SQLiteOpenHelper {

    public EarnDbHelper(Context context) {
        // The database file name and schema version are fixed here; raising the version runs
        // onUpgrade, which drops every table and so erases the stored balance.
        super(context, "earntoClick_db_6", null, 11);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql="CREATE TABLE IF NOT EXISTS userMaster(id INTEGER PRIMARY KEY AUTOINCREMENT,_Name TEXT)";
        db.execSQL(sql);

        // Day, month and year sit in separate integer columns so today's rows can be matched by
        // plain equality; Shared holds 0 for normal cards and 1 for cards paid by a share bonus.
        sql="CREATE TABLE IF NOT EXISTS _transaction " +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "_DATE INTEGER ," +
                "_MONTH INTEGER ," +
                "_YEAR INTEGER ," +
                "Shared INTEGER ," +
                "Amount INTEGER )";
        db.execSQL(sql);

        sql="CREATE TABLE IF NOT EXISTS _PayOutransaction (Id INTEGER )";
        db.execSQL(sql);




    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
        db.execSQL("DROP TABLE IF EXISTS userMaster");
        db.execSQL("DROP TABLE IF EXISTS _transaction");
        db.execSQL("DROP TABLE IF EXISTS _PayOutransaction");
        onCreate(db);
    }

    // Random win amount, scaled down as the total grows; zero whenever the current second is a multiple of ten
    public static int randomWinAmount(boolean shared, int TotalAmount)
    {

        Random rand = new Random();
        Date date = Calendar.getInstance().getTime();
        Calendar cal =Calendar.getInstance() ;
        cal.setTime(date);




        // Checked before any random draw, so 6 of the 60 possible second values force a loss
        // whatever the tier.
        if(cal.get(Calendar.SECOND)%10==0)
        {
            return 0;
        }


        int earnPrice=0;

        // Negative totals and totals of 5000 or more match no tier and fall to the last branch,
        // giving 1 to 20. nextInt(n)+1 gives 1 to n, for example 1 to 50 below 1000.
        if(shared)
        earnPrice= rand.nextInt(29)+1;
        else if(TotalAmount>=0 && TotalAmount<1000)
        earnPrice= rand.nextInt(50)+1;
        else if(TotalAmount>=1000 && TotalAmount<2000)
        earnPrice = rand.nextInt(30)+1;
        else if(TotalAmount>=2000 && TotalAmount<3000)
        earnPrice = rand.nextInt(20)+1;
       else if(TotalAmount>=3000 && TotalAmount<4000 || TotalAmount >= 4000 && TotalAmount < 4500)
        earnPrice = rand.nextInt(10)+1;
        else if (TotalAmount >= 4500 && TotalAmount < 5000)
        earnPrice = rand.nextInt(5)+1;
    else earnPrice= rand.nextInt(20)+1;


        // The result lies between 0 and 50, and 50 is reachable only on an unshared draw at a
        // total of 0 to 999.
        return earnPrice;
    }


    public long insertTransaction(int Amount,int isShared)
    {
        TransactionDate t= TransactionDate.create(Amount,isShared) ;
        SQLiteDatabase database = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("Amount", Amount);
        cv.put("_DATE", t.getDay());
        cv.put("_MONTH",t.getMonth());
        cv.put("_YEAR", t.getYear());
        cv.put("Shared", t.getShared());

        // insert returns the new row id, or -1 if the row could not be written, and that value is
        // passed back unchanged.
        long id = database.insert("_transaction", null, cv);

        database.close();

        return id;
    }

    public int getTotalAmount()
    {
        int total=0;
        SQLiteDatabase db = getWritableDatabase();
        // No selection is given, so the sum covers every row ever stored, shared or not, across
        // all days.
        Cursor cursor=db.query("_transaction",new String[]{"Amount"},null,null,null,null,null);
        while (cursor.moveToNext())
        {
            total += cursor.getInt(cursor.getColumnIndex("Amount"));
        }
        cursor.close();


        return total;

    }

    public int getTodayUnsharedCount()
    {
        // Counts today's transactions that were not granted through a share

        Date date = Calendar.getInstance().getTime();
        Calendar cal =Calendar.getInstance() ;
        cal.setTime(date);

        SQLiteDatabase database = getReadableDatabase();
        // The compared values come from Calendar just as TransactionDate takes them, so the
        // zero-based month matches what insertTransaction stored; a January row, for example, has
        // _MONTH 0.
        Cursor cursor=database.rawQuery("SELECT  * FROM _transaction " +
                "where " +
                "_YEAR="+cal.get(Calendar.YEAR)+"   " +
                " and _DATE="+cal.get(Calendar.DATE)+"   " +
                " and _MONTH="+cal.get(Calendar.MONTH)+"   " +
                " and Shared=0",null);
        int count = cursor.getCount();
        cursor.close();
        return count;

    }







}
