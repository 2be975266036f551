/*
 * Robolectric tests of the app database singleton. The first test opens the instance and then
 * round-trips rows through six static DAOs, checking each insert, lookup and delete count. The
 * second test swaps in a database file that holds only the first table from
 * LauncherUtils.createTableSqls and is marked version 1. It then checks that reopening it through
 * AppDatabase reports version 2 and has the three tables the test looks for.
 */
package com.evrarel.dolauncher.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evrarel.dolauncher.dao.AppUseDao;
import com.evrarel.dolauncher.dao.GuestDao;
import com.evrarel.dolauncher.dao.HideAppDao;
import com.evrarel.dolauncher.dao.InactiveAppDao;
import com.evrarel.dolauncher.dao.PrivacyFavoritesDao;
import com.evrarel.dolauncher.dao.SearchHistoryDao;
import com.evrarel.dolauncher.model.AppUseModel;
import com.evrarel.dolauncher.model.GuestModel;
import com.evrarel.dolauncher.model.HideAppModel;
import com.evrarel.dolauncher.model.SearchHistory;
import com.evrarel.dolauncher.model.ShortAndWidgetModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    @Test
    public void theSixDaosWorkOnAFreshDatabase() {
        // The DAO calls below take no context, so the database is opened here before any of them
        // runs.
        AppDatabase.getInstance(RuntimeEnvironment.getApplication());

        assertTrue(HideAppDao.insertHideApp(new HideAppModel("com.a", "com.a.Main", 0)));
        // isNotHidden is negative logic: false while the row exists, and true again once it is
        // deleted.
        assertFalse(HideAppDao.isNotHidden("com.a"));
        assertEquals(1, HideAppDao.deleteHideApp("com.a"));
        assertTrue(HideAppDao.isNotHidden("com.a"));

        // The guest count is taken first rather than assumed to be zero, so the final check only
        // asks that the delete undoes the insert.
        int guests = GuestDao.queryAllGuests().size();
        assertTrue(GuestDao.insertGuest(new GuestModel("7", "user7", "nick", "[]", 0)));
        assertTrue(GuestDao.hasGuest("7"));
        assertEquals("user7", GuestDao.queryGuestByUserId("7").getAccountName());
        assertEquals(1, GuestDao.deleteGuest("7"));
        assertEquals(guests, GuestDao.queryAllGuests().size());

        AppUseModel use = new AppUseModel("com.b", "com.b.Main", 1L);
        use.setLaunchCount(3);
        assertTrue(AppUseDao.insertAppUse(use));
        // The launch count set through the setter must come back from the query on the public
        // field.
        assertEquals(3, AppUseDao.queryAppUseByPackage("com.b").get(0).launchCount);

        assertTrue(InactiveAppDao.insertInactiveApp(new AppUseModel("com.c", "com.c.Main", 1L)));
        assertFalse(InactiveAppDao.lacksInactivePackage("com.c"));
        assertEquals(1, InactiveAppDao.deleteInactiveApp("com.c"));

        ShortAndWidgetModel favorite = new ShortAndWidgetModel();
        favorite.specPackageName = "com.d";
        favorite.title = "D";
        assertTrue(PrivacyFavoritesDao.insertShortAndWidget(favorite));
        assertEquals("D", PrivacyFavoritesDao.queryByPackage("com.d").get(0).title);
        assertEquals(1, PrivacyFavoritesDao.deleteByPackage("com.d"));

        assertTrue(SearchHistoryDao.insertSearchHistory(new SearchHistory("maps", 5L, 1)));
        assertFalse(SearchHistoryDao.isContentAbsent("maps"));
        // Exactly one row is expected, the "maps" entry inserted just above.
        assertEquals(1, SearchHistoryDao.deleteAllSearchHistory());
    }

    @Test
    public void upgradeFromVersionOneCreatesTheNewTables() {
        Context context = RuntimeEnvironment.getApplication();
        // The open instance is closed before its file is deleted. The test expects getInstance
        // below to open the rebuilt file rather than keep the old connection.
        AppDatabase.getInstance(context).close();
        context.deleteDatabase("examplesoft_launcher.db");
        SQLiteDatabase v1 = context.openOrCreateDatabase("examplesoft_launcher.db", Context.MODE_PRIVATE, null);
        // Only the first table is created, and setVersion(1) marks the file as old, so opening it
        // again must run the upgrade to version 2.
        v1.execSQL(LauncherUtils.createTableSqls[0]);
        v1.setVersion(1);
        v1.close();

        SQLiteDatabase db = AppDatabase.getInstance(context).getDatabase();
        assertEquals(2, db.getVersion());
        for (String table : new String[]{"privacy_favorites", "apps_use_analysis", "apps_non_active"}) {
            // Each table is looked up by name in sqlite_master; the name is passed as the assert
            // message so a failure says which table is missing.
            Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
            assertEquals(table, 1, c.getCount());
            c.close();
        }
    }
}
