/*
 * Checks the upgrade of an existing version-1 database. The test writes the file by hand with the
 * four old tables and one reminder, then lets Notice and Reminder open it. Their upserts and reads
 * only pass if the expiry and branch columns were added, and the old reminder must survive with
 * its title readable through getText.
 */
package com.bralevio.toyotoshi.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bralevio.toyotoshi.model.Notice;
import com.bralevio.toyotoshi.model.Reminder;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SqliteVersionTest {

    @Test
    public void aVersionOneDatabaseGainsTheColumnsOfVersionTwo() {
        Context context = RuntimeEnvironment.getApplication();
        File file = context.getDatabasePath("toyotaller");
        // openOrCreateDatabase does not create missing parent directories, so the databases
        // directory is made first.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE notices (id INTEGER PRIMARY KEY, title TEXT, picture TEXT, created TEXT)");
        old.execSQL("CREATE TABLE notice_notifications (id INTEGER PRIMARY KEY, title TEXT, picture TEXT, created TEXT)");
        old.execSQL("CREATE TABLE reminders (id INTEGER PRIMARY KEY, title TEXT, created TEXT)");
        old.execSQL("CREATE TABLE reminder_notifications (id INTEGER PRIMARY KEY, title TEXT, created TEXT)");
        old.execSQL("INSERT INTO reminders VALUES (1, 'Antes', '2026-01-01 10:00:00')");
        // A user version of 1 marks this file as the old schema, so the next open upgrades it
        // instead of creating tables.
        old.setVersion(1);
        old.close();

        Notice notice = new Notice(context);
        notice.setId("5");
        notice.setExpires("2030-01-01");
        notice.upsert();
        Reminder reminder = new Reminder(context);
        reminder.setId("2");
        reminder.setBranchId("3");
        reminder.upsert();

        Notice stored = new Notice(context);
        assertTrue(stored.findById(5));
        assertEquals("2030-01-01", stored.getExpires());
        Reminder kept = new Reminder(context);
        assertTrue(kept.findById(1));
        assertEquals("Antes", kept.getText());
        assertTrue(kept.findById(2));
        // setBranchId took the string "3", and getBranchId gives it back as the number 3.
        assertEquals(3, kept.getBranchId());
    }
}
