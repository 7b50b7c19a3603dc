/*
 * Checks that starting MainActivity turns rows of an old SQLite database into sheet files in the
 * app's external files folder, and only once. The test builds that database at the fixed path
 * DataHelper reads, with the table and columns it expects. Afterwards it removes the database, its
 * side files and any directories it had to make. A second test checks that DataHelper reads a row
 * back by id and updates it.
 */
package net.galnevel.measurement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.galnevel.measurement.db.DataContact;
import net.galnevel.measurement.db.DataHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Rows of the old measurement.db become sheet files on the first start, once. */
@RunWith(RobolectricTestRunner.class)
public class MigrationTest {

    /** The fixed place DataHelper.checkOldDataBase looks at. */
    private static final File OLD_DIR = new File("/data/data/net.galnevel.measurement/databases");
    /**
     * Directories made for the old database, ordered from the highest missing ancestor down, so
     * teardown can delete them deepest first.
     */
    private final List<File> created = new ArrayList<>();

    @After
    public void removeOldDatabase() {
        for (String suffix : new String[] {"", "-journal", "-wal", "-shm"}) {
            // SQLite may leave journal and WAL side files next to the database; all are deleted so
            // the next test starts with no old database.
            new File(OLD_DIR, "measurement.db" + suffix).delete();
        }
        for (int i = created.size() - 1; i >= 0; i--) created.get(i).delete();
    }

    private void createOldDatabase() {
        // Walks up from OLD_DIR to the first existing ancestor, putting each missing one at the
        // front so mkdir runs on parents before children.
        for (File d = OLD_DIR; !d.exists(); d = d.getParentFile()) created.add(0, d);
        for (File d : created) d.mkdir();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(OLD_DIR, "measurement.db"), null);
        // Each row's data holds comma-separated lines of eight fields, matching the header
        // num,bs,fs,ih,gh,remark,pv,ud that the sheet file gets.
        db.execSQL("CREATE TABLE files (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, data TEXT, project TEXT, date TEXT, name TEXT)");
        String[][] rows = {
            {"1,1.500,,101.500,100.000,BM,,\n2,,0.800,,100.700,TP,,0.700", "Dam", "2019-03-04 05:06", "Kim"},
            {"1,2.000,,52.000,50.000,start,,", "Road", "2020-11-12 13:14", "Lee"}};
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            values.put("data", row[0]);
            values.put("project", row[1]);
            values.put("date", row[2]);
            values.put("name", row[3]);
            db.insert("files", null, values);
        }
        db.close();
    }

    private static String[] startAndList() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Sorted so the names can be compared in a fixed order.
        String[] names = RuntimeEnvironment.getApplication().getExternalFilesDir(null).list();
        Arrays.sort(names);
        return names;
    }

    @Test
    public void oldRowsBecomeSheetFilesOnce() throws Exception {
        // with no old database nothing is written, and a later start still looks for one
        assertFalse(new File(OLD_DIR, "measurement.db").exists());
        assertEquals(0, startAndList().length);

        createOldDatabase();
        // Each file is named by project, an underscore and the date's digits with separators
        // dropped, ending in .csv.
        assertArrayEquals(new String[] {"Dam_201903040506.csv", "Road_202011121314.csv"}, startAndList());
        File base = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // Quoted project, date and name on the first line, then the header, then the stored data
        // lines, each ending in a newline.
        assertEquals("\"Dam\",\"2019-03-04 05:06\",\"Kim\"\nnum,bs,fs,ih,gh,remark,pv,ud\n"
                        + "1,1.500,,101.500,100.000,BM,,\n2,,0.800,,100.700,TP,,0.700\n",
                new String(Files.readAllBytes(new File(base, "Dam_201903040506.csv").toPath()), StandardCharsets.UTF_8));

        // the flag is set: the next start leaves the folder alone
        for (File f : base.listFiles()) f.delete();
        assertEquals(0, startAndList().length);
    }

    @Test
    public void oldRowIsReadByIdForUpdate() {
        DataHelper db = new DataHelper(RuntimeEnvironment.getApplication());
        db.initADDataTable();
        // addADData returns the new row id as a long, cast here to int.
        int id = (int) db.addADData(new DataContact("1,2.000,,52.000,50.000,start,,", "Road", "2020-11-12 13:14", "Lee"));
        // The next id was never inserted, so the lookup returns null rather than a row.
        assertNull(db.getADData(id + 1));
        DataContact row = db.getADData(id);
        row.setProject("Bridge");
        // One row is changed, and reading the project column by id shows the new value.
        assertEquals(1, db.updateADData(row));
        assertEquals("Bridge", db.getADDataValue(db.M_PROJECT, id));
    }
}
