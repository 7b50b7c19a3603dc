/*
 * Plays another app sharing a sheet file into this one. A local provider serves files from an
 * outbox folder, and MainActivity is started with ACTION_SEND or ACTION_SEND_MULTIPLE pointing at
 * them. MainActivity must route by the file's suffix, passing the URI on as the shared_uri extra
 * to the matching sheet screen. The test then starts that screen and reads its fields and table.
 * The same sheet text is written under three names before each test, so only the suffix differs
 * between cases.
 */
package net.galnevel.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A sheet file sent to the app by another app opens, loaded, in its sheet screen. */
@RunWith(RobolectricTestRunner.class)
public class SharedFileTest {

    /**
     * Authority the sender's provider is registered under and that sent() builds its URIs with.
     */
    private static final String AUTHORITY = "com.example.sender";

    /** The sending app: serves files of its outbox folder by name, with their size. */
    public static class SenderProvider extends ContentProvider {
        /**
         * Kept inside the app's own files folder, since the sending side here is the test itself.
         */
        static File outbox() {
            return new File(RuntimeEnvironment.getApplication().getFilesDir(), "outbox");
        }

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Reports the last URI segment as the display name and the file's length as its size;
            // File.length gives 0 for a missing file.
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[] {uri.getLastPathSegment(), new File(outbox(), uri.getLastPathSegment()).length()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Read-only; a name not in the outbox makes open throw FileNotFoundException.
            return ParcelFileDescriptor.open(new File(outbox(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        /**
         * Every file is typed as generic binary, so routing has only the name to go by.
         */
        @Override public String getType(Uri uri) { return "application/octet-stream"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void sender() throws Exception {
        Robolectric.setupContentProvider(SenderProvider.class, AUTHORITY);
        File outbox = SenderProvider.outbox();
        outbox.mkdirs();
        // First line: quoted project, date and engineer; then the header row and two data rows of
        // eight fields each.
        String sheet = "\"Site A\",\"2024-05-06 07:08\",\"Lee\"\nnum,bs,fs,ih,gh,remark,pv,ud\n"
                + "BM1,1.5,,,100,start,,\nTP1,,0.8,,,end,,\n";
        // Identical content under .ms1, .ms2 and .txt names.
        for (String name : new String[] {"site.ms1", "site2.ms2", "note.txt"}) {
            Files.write(new File(outbox, name).toPath(), sheet.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Uri sent(String name) {
        return Uri.parse("content://" + AUTHORITY + "/shared/" + name);
    }

    /** Starts MainActivity with the share intent, as the system does, and returns what it started. */
    private static Intent share(Intent intent) {
        Activity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Null when MainActivity started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Counts only TableRow children, skipping any other views in the table, and returns the texts
     * of the row-th one, or null if there are fewer.
     */
    private static String[] rowTexts(Activity sheet, int row) {
        TableLayout table = sheet.findViewById(R.id.project_table);
        int rows = -1;
        for (int i = 0; i < table.getChildCount(); i++) {
            // rows starts at -1, so the first TableRow found makes it 0.
            if (table.getChildAt(i) instanceof TableRow && ++rows == row) {
                TableRow r = (TableRow) table.getChildAt(i);
                String[] texts = new String[r.getChildCount()];
                for (int c = 0; c < texts.length; c++) texts[c] = ((TextView) r.getChildAt(c)).getText().toString();
                return texts;
            }
        }
        return null;
    }

    @Test
    public void sharedMs1OpensLoadedInItsSheet() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/octet-stream")
                .putExtra(Intent.EXTRA_STREAM, sent("site.ms1"));
        Intent open = share(send);
        assertEquals(Menu01Activity.class.getName(), open.getComponent().getClassName());
        // The screen receives the shared URI itself, identified here by its last segment.
        assertEquals("site.ms1", ((Uri) open.getParcelableExtra("shared_uri")).getLastPathSegment());

        Activity sheet = Robolectric.buildActivity(Menu01Activity.class, open).setup().get();
        // Lets the screen's posted loading of the URI finish before its fields are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Site A", ((TextView) sheet.findViewById(R.id.project_name)).getText().toString());
        assertEquals("2024-05-06 07:08", ((TextView) sheet.findViewById(R.id.project_date)).getText().toString());
        assertEquals("Lee", ((TextView) sheet.findViewById(R.id.project_enginer)).getText().toString());
        String[] first = rowTexts(sheet, 0), second = rowTexts(sheet, 1);
        // Columns 0, 1 and 5 follow the header's num, bs and remark fields; the second row's value
        // sits in column 2, the fs field.
        assertEquals("BM1 1.5 start", first[0] + " " + first[1] + " " + first[5]);
        assertEquals("TP1 0.8 end", second[0] + " " + second[2] + " " + second[5]);
    }

    @Test
    public void routesBySuffixAndReportsMissingStream() {
        // An .ms2 file goes to Menu04Activity, again with the URI attached.
        Intent ms2 = share(new Intent(Intent.ACTION_SEND).setType("*/*").putExtra(Intent.EXTRA_STREAM, sent("site2.ms2")));
        assertEquals(Menu04Activity.class.getName(), ms2.getComponent().getClassName());
        assertNotNull(ms2.getParcelableExtra("shared_uri"));

        // A .txt file is routed nowhere, so nothing is started.
        assertNull(share(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, sent("note.txt"))));

        // SEND_MULTIPLE goes by the last file
        ArrayList<Uri> both = new ArrayList<>(Arrays.asList(sent("site.ms1"), sent("site2.ms2")));
        // The last stream, the .ms2 file, decides the screen.
        Intent multiple = share(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, both));
        assertEquals(Menu04Activity.class.getName(), multiple.getComponent().getClassName());

        // a SEND without a stream shows the "not found" message and opens nothing
        assertNull(share(new Intent(Intent.ACTION_SEND).setType("*/*")));
        // The message dialog is the latest one shown; its text must match this string exactly.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("공유된 파일을 찾을 수 없습니다.", ((TextView) alert.findViewById(R.id.cd_message)).getText().toString());
    }
}
