/*
 * Drives ExcelViewerActivity the way the app's screens reach it, with a local content provider
 * serving the picked documents. Each test writes a workbook or plain text into the app's files
 * folder and registers it under a numeric id. It then hands the resulting content URI back as the
 * picker's result and reads the viewer's table as rows of cell texts. The static
 * Constant.choosedExcelFile decides whether the viewer opens a file at once or asks for one, so it
 * is reset before and after every test.
 */
package net.galnevel.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The spreadsheet viewer, run as the screens open it, fed by the system document picker. */
@RunWith(RobolectricTestRunner.class)
public class ExcelViewerTest {

    /** Stands in for a system document provider: content://test.docs/document/N, named only by DISPLAY_NAME. */
    public static class DocsProvider extends ContentProvider {
        /**
         * Maps the last URI segment, the numeric id given by doc, to the file served; static
         * because Robolectric creates the provider instance itself.
         */
        static final Map<String, File> DOCS = new HashMap<>();

        @Override public boolean onCreate() { return true; }
        /**
         * Opens read-only; when the file under the id was never written, ParcelFileDescriptor.open
         * throws FileNotFoundException, which is how the vanished-document case reaches the
         * viewer.
         */
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(DOCS.get(uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        /**
         * Answers any projection with one row holding only DISPLAY_NAME, the stored file's name,
         * so the viewer has a name with a suffix to go by.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            c.addRow(new Object[] {DOCS.get(uri.getLastPathSegment()).getName()});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        // Empty means no chosen path, so a plain start of the viewer launches the picker.
        Constant.choosedExcelFile = "";
        // Emptied so doc's ids restart at 1 in every test.
        DocsProvider.DOCS.clear();
        // Registers the provider under the authority that doc's URIs use; without it the content
        // resolver could not open them.
        Robolectric.setupContentProvider(DocsProvider.class, "test.docs");
    }

    @After
    public void tearDown() {
        Constant.choosedExcelFile = "";
    }

    /** Writes wb (or text when wb is null) to files/NAME and serves it as a picked document. */
    private static File file(String name, Workbook wb, String text) throws Exception {
        // A file with the same name is overwritten, so reusing a name within one test replaces the
        // earlier content.
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Text is written as UTF-8 bytes with no workbook structure, which is how the bad-file
            // cases are made.
            if (wb != null) wb.write(out); else out.write(text.getBytes("UTF-8"));
        }
        return f;
    }

    private static Uri doc(File f) {
        // Ids run 1, 2, 3 in call order because setUp empties the map and entries are never
        // removed; each call gets a new id even for the same file.
        String id = String.valueOf(DocsProvider.DOCS.size() + 1);
        DocsProvider.DOCS.put(id, f);
        return Uri.parse("content://test.docs/document/" + id);
    }

    /** Row 0: 3, 2.5, a date, =A1*2, =A1&"m"; row 1 empty; row 2: "x", blank, true. */
    private static Workbook fill(Workbook wb, double first) {
        // Only this first sheet is expected on screen; the second sheet made at the end must not
        // appear.
        Sheet sh = wb.createSheet("one");
        Row r = sh.createRow(0);
        // Column D's formula doubles this value, so fill with 3 shows 6.0 and fill with 4 shows
        // 8.0 in the fourth cell.
        r.createCell(0).setCellValue(first);
        r.createCell(1).setCellValue(2.5);
        CellStyle date = wb.createCellStyle();
        date.setDataFormat(wb.getCreationHelper().createDataFormat().getFormat("yyyy-mm-dd"));
        Calendar cal = Calendar.getInstance();
        // Clears every field so no seconds or milliseconds of the current time end up in the
        // stored value; the yyyy-mm-dd style then hides the time of day.
        cal.clear();
        cal.set(2024, Calendar.MARCH, 15, 13, 30);
        r.createCell(2).setCellValue(cal);
        r.getCell(2).setCellStyle(date);
        r.createCell(3).setCellFormula("A1*2");
        r.createCell(4).setCellFormula("A1&\"m\"");
        // Row index 1 is never created; the viewer is expected to render that gap as a row of five
        // empty cells, as wide as row 0.
        Row r2 = sh.createRow(2);
        r2.createCell(0).setCellValue("x");
        // Cell 1 is skipped, so the third row reads x, an empty text and true.
        r2.createCell(2).setCellValue(true);
        wb.createSheet("two").createRow(0).createCell(0).setCellValue("not shown");
        return wb;
    }

    /** Starts the viewer, expects the document picker and hands uri back as its result. */
    private static ExcelViewerActivity pick(Intent start, Uri uri) {
        // setup() runs create, start and resume, during which the viewer, with no chosen path,
        // asks for a document.
        ExcelViewerActivity viewer = Robolectric.buildActivity(ExcelViewerActivity.class, start).setup().get();
        handBack(viewer, uri);
        return viewer;
    }

    private static void handBack(Activity viewer, Uri uri) {
        // Fails with a NullPointerException if the viewer started nothing for a result, so each
        // caller also proves the picker was requested.
        Intent asked = shadowOf(viewer).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, asked.getAction());
        Intent open = asked.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        // Delivers the pick as the system would, matching the pending request by its intent.
        shadowOf(viewer).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(uri));
        // Loading may be posted to the main thread; idling runs it before the table is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every child of the table is cast to TableRow and every cell to TextView, so any other kind
     * of child view would fail the cast.
     */
    private static List<List<String>> table(Activity viewer) {
        TableLayout table = viewer.findViewById(R.id.excel_viewer_table);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow tr = (TableRow) table.getChildAt(i);
            List<String> cells = new ArrayList<>();
            for (int c = 0; c < tr.getChildCount(); c++) cells.add(((TextView) tr.getChildAt(c)).getText().toString());
            rows.add(cells);
        }
        return rows;
    }

    private static String log(Activity viewer) {
        return ((TextView) viewer.findViewById(R.id.textOut)).getText().toString();
    }

    @Test
    public void longPressPicksSheetAndTappedCellGoesBack() throws Exception {
        // The long-press on this calculator field is what starts the viewer for a result; its
        // intent is replayed into the viewer so the viewer knows where the value goes.
        Activity calc = Robolectric.buildActivity(Menu02Activity.class).setup().get();
        calc.findViewById(R.id.menu02_01_btn).performClick();
        calc.findViewById(R.id.func_01_01_section01_x).performLongClick();
        Intent start = shadowOf(calc).getNextStartedActivityForResult().intent;

        ExcelViewerActivity viewer = pick(start, doc(file("level.xlsx", fill(new XSSFWorkbook(), 3), null)));
        assertEquals("[3.0, 2.5, 2024-03-15, 6.0, 3m]", table(viewer).get(0).toString());
        TableRow first = (TableRow) ((TableLayout) viewer.findViewById(R.id.excel_viewer_table)).getChildAt(0);
        // Taps the second cell, 2.5, of the first row.
        first.getChildAt(1).performClick();

        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        Intent result = shadowOf(viewer).getResultIntent();
        assertEquals("2.5", result.getStringExtra("value"));
        // The result carries the tapped text, target 1 and the id of the field that was
        // long-pressed, so the calculator can fill that field.
        assertEquals(1, result.getIntExtra("target", -1));
        assertEquals(R.id.func_01_01_section01_x, result.getIntExtra("view_id", 0));
    }

    @Test
    public void xlsAndXlsxReadAlikeWithGapsDatesAndFormulas() throws Exception {
        List<String> expected = new ArrayList<>();
        expected.add("[3.0, 2.5, 2024-03-15, 6.0, 3m]");
        // The missing row shows as five empty cells, the width of row 0.
        expected.add("[, , , , ]");
        expected.add("[x, , true]");
        // Both formats meet the same expectation, so .xlsx and .xls must give identical text,
        // including evaluated formulas: 3*2 gives 6.0, and 3 joined with m gives 3m.
        ExcelViewerActivity x = pick(new Intent(), doc(file("a.xlsx", fill(new XSSFWorkbook(), 3), null)));
        assertEquals(expected.toString(), table(x).toString());
        ExcelViewerActivity old = pick(new Intent(), doc(file("b.xls", fill(new HSSFWorkbook(), 3), null)));
        assertEquals(expected.toString(), table(old).toString());
        // No toast at all means neither file was reported as the wrong type.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badFileShowsErrorAndIsForgotten() throws Exception {
        String wrongType = RuntimeEnvironment.getApplication().getString(R.string.read_xlsx_wrong_filetype);
        // an .xls that is text: the XLS reader's error goes to textOut
        ExcelViewerActivity viewer = pick(new Intent(), doc(file("c.xls", null, "no sheet")));
        assertEquals(0, table(viewer).size());
        assertTrue(log(viewer), log(viewer).contains("Exception"));
        // a picked document that cannot be opened: nothing is shown and the screen stays up
        viewer = pick(new Intent(), doc(new File(viewer.getFilesDir(), "gone.xlsx")));
        assertEquals(0, table(viewer).size());
        assertFalse(viewer.isFinishing());

        // a chosen path whose file is not a workbook: wrong-type message, path dropped
        for (String name : new String[] {"d.xlsx", "e.csv"}) {
            ShadowToast.reset();
            Constant.choosedExcelFile = file(name, null, "1,2,3").getPath();
            viewer = Robolectric.buildActivity(ExcelViewerActivity.class).setup().get();
            // Either outcome passes: the wrong-type toast, or an exception text from the reader in
            // textOut.
            assertTrue(name, wrongType.equals(ShadowToast.getTextOfLatestToast()) || log(viewer).contains("Exception"));
            // The bad path is cleared during the start, so a later opening does not try it again.
            assertEquals(name, "", Constant.choosedExcelFile);
            assertNull(shadowOf(viewer).getNextStartedActivityForResult());
            // so the next opening asks for a file
            viewer = Robolectric.buildActivity(ExcelViewerActivity.class).setup().get();
            // fill with 4 makes column D 4*2 = 8.0.
            handBack(viewer, doc(file("f.xlsx", fill(new XSSFWorkbook(), 4), null)));
            assertEquals("8.0", table(viewer).get(0).get(3));
        }
    }

    @Test
    public void chosenPathOpensAtOnceAndReadButtonPicksAnother() throws Exception {
        // A path set before the start makes the viewer read it directly; 7 doubles to 14.0 in
        // column D.
        Constant.choosedExcelFile = file("g.xls", fill(new HSSFWorkbook(), 7), null).getPath();
        ExcelViewerActivity viewer = Robolectric.buildActivity(ExcelViewerActivity.class).setup().get();
        assertNull(shadowOf(viewer).getNextStartedActivityForResult());
        assertEquals("14.0", table(viewer).get(0).get(3));

        viewer.findViewById(R.id.read_xlsx).performClick();
        // The read button goes through the same chooser, so handBack's checks apply to it too.
        handBack(viewer, doc(file("h.xlsx", fill(new XSSFWorkbook(), 5), null)));
        // Three rows, not six: the new workbook replaces the old table rather than adding to it.
        assertEquals(3, table(viewer).size());
        assertEquals("10.0", table(viewer).get(0).get(3));
    }

    @Test
    public void writeButtonSharesFilledTemplateThroughProvider() throws Exception {
        ExcelViewerActivity viewer = pick(new Intent(), doc(file("i.xlsx", fill(new XSSFWorkbook(), 1), null)));
        viewer.findViewById(R.id.write_xlsx).performClick();

        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared copy is expected in the cache folder under this fixed name.
        assertTrue(new File(viewer.getCacheDir(), "filetoshare.xlsx").isFile());
        // Reads back through the URI in EXTRA_STREAM, so the test also fails if the app's own
        // resolver cannot open that URI.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            Sheet sheet = new XSSFWorkbook(in).getSheetAt(0);
            // The template's first column must hold 0 to 9 in rows 0 to 9, compared with zero
            // tolerance.
            for (int i = 0; i < 10; i++) assertEquals(i, sheet.getRow(i).getCell(0).getNumericCellValue(), 0);
        }
    }
}
