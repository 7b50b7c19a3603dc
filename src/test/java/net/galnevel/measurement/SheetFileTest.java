/*
 * Drives the sheet screens under Robolectric the way a user would: saving through SaveFilePicker,
 * reopening from the in-screen file dialog or from FileManagerActivity, exporting to an outside
 * viewer, and moving files from old folders into the app's external files folder. Each test gets a
 * screen from open(), which clicks a main-menu button and builds whichever activity the started
 * intent names. It fills the sheet with fill(), enter() and type(), then finishes each job through
 * savePicker(), choose() or viewed(). Dialogs and results are handled on the main looper, so each
 * step is followed by idle() before its effect is asserted, and files are seeded with write() and
 * checked with read().
 */
package net.galnevel.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.PriveRio.FileDirectoryPicker.SaveFilePicker;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import net.galnevel.measurement.file.FileData;
import net.galnevel.measurement.file.FileManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The file jobs of the levelling sheets (save, open, export, old files) and the file list. */
@RunWith(RobolectricTestRunner.class)
public class SheetFileTest {

    private static final String HEADER = "num,bs,fs,ih,gh,remark,pv,ud";

    // ---- the jobs ----

    @Test
    public void saveAsksForFolderAndNameAndOverwrite() throws Exception {
        // A fresh sheet has no edits, so saving only shows the not-modified message and starts no
        // picker, as the null check below proves.
        Menu01Activity a = open(R.id.menu01_btn);
        click(a, R.id.menu01_save_btn);
        assertEquals(a.getString(R.string.sheet_not_modify), message());
        assertNull(shadowOf(a).getNextStartedActivity());

        fill(a, "site");
        // The folder must exist before the picker opens, or savePicker() finds no "jobs" entry to
        // step into.
        new File(docs(), "jobs").mkdirs();
        click(a, R.id.menu01_save_btn);
        savePicker(a, "site", null, "jobs");
        File file = new File(docs(), "jobs/site.ms1");
        String[] lines = read(file).split("\n");
        // The first line quotes the project name, the date as shown on screen, and the engineer
        // field, which fill() leaves empty.
        assertEquals("\"site\",\"" + text(a, R.id.project_date) + "\",\"\"", lines[0]);
        assertEquals(HEADER, lines[1]);
        // Row 1 from fill(): number 1, backsight 1.5, empty foresight, level 101.5 = 100.0 + 1.5,
        // ground 100.0, and four empty fields.
        assertEquals("1,1.5,,101.5,100.0,,,", lines[2]);
        // Two heading lines plus one line per sheet row; split() drops trailing empty strings, so
        // a final newline adds no entry.
        assertEquals(202, lines.length);
        // After saving, the filename field shows the name without the .ms1 extension.
        assertEquals("site", text(a, R.id.filename));

        // Changes the sheet after the save so the next save differs; foresight 0.5 in row 4 is
        // written as "4,,0.5,".
        enter(a, 3, 2, "0.5");
        // The second pass checks the file before answering, which proves the first answer,
        // cd_no_btn, left it unchanged; only cd_ok_btn writes the edit.
        for (int answer : new int[] {R.id.cd_no_btn, R.id.cd_ok_btn}) {
            click(a, R.id.menu01_save_btn);
            savePicker(a, "site", null, "jobs");
            // Saving again under an existing name asks before replacing the file.
            assertEquals(a.getString(R.string.question_save_file), message());
            assertFalse(read(file).contains("\n4,,0.5,"));
            ShadowDialog.getLatestDialog().findViewById(answer).performClick();
            idle();
        }
        assertTrue(read(file).contains("\n4,,0.5,"));
    }

    @Test
    public void savedSheetOpensAgainFromFileDialog() throws Exception {
        // Saves a filled sheet, then opens it in a second, fresh screen and compares what the user
        // sees.
        Menu01Activity a = open(R.id.menu01_btn);
        fill(a, "round");
        click(a, R.id.menu01_save_btn);
        // A null folder keeps the picker in the folder it starts in, so the file lands in docs(),
        // which the file dialog lists.
        savePicker(a, "round", null, null);
        String saved = sheet(a);

        Menu01Activity b = open(R.id.menu01_btn);
        click(b, R.id.menu06_file_btn);
        choose("round.ms1");
        assertEquals(saved, sheet(b));
        // Up/down colours are rebuilt on load: row 2 is 100.75 - 100.7 = +0.05 in blue, row 3 is
        // 100.85 - 100.9 = -0.05 in red.
        assertEquals(b.getColor(R.color.sheet_blue), cell(b, 1, 7).getCurrentTextColor());
        assertEquals(b.getColor(R.color.sheet_red), cell(b, 2, 7).getCurrentTextColor());
    }

    @Test
    public void openButtonListsBaseFolderAndLoadsChosenFile() throws Exception {
        Menu01Activity a = open(R.id.menu01_btn);
        // The open button lists the app's external files folder, not docs().
        File base = a.getExternalFilesDir(null);
        // Seeded rows leave the number field empty; only backsight, level and ground are set.
        write(new File(base, "a.ms1"), "\"A\",\"2020-01-01 09:00\",\"lee\"\n" + HEADER + "\n,2.0,,102.0,100.0,,,\n");
        write(new File(base, "b.ms1"), "\"B\",\"2021-02-03 10:30\",\"kim\"\n" + HEADER + "\n,1.5,,101.5,100.0,,,\n");

        click(a, R.id.menu01_open_btn);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(FileManagerActivity.class.getName(), intent.getComponent().getClassName());
        // The dataType extra tells the list which sheet kind to show; the menu01 screen passes
        // SHEET_DATA_TYPE_1.
        assertEquals(Constant.SHEET_DATA_TYPE_1, intent.getIntExtra("dataType", 0));
        FileManagerActivity list = Robolectric.buildActivity(FileManagerActivity.class, intent).setup().get();
        // Runs main-looper tasks due within the next 100 ms as well as those due now, before the
        // list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView lv = list.getListView();
        assertEquals(2, lv.getCount());
        // The test does not rely on the list's order, so it finds the row holding b.ms1.
        int pos = "b.ms1".equals(((FileData) lv.getItemAtPosition(0)).getFileName()) ? 0 : 1;
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        // The row view is fetched again after the click so its background shows the selection,
        // DarkGrey.
        View row = lv.getAdapter().getView(pos, null, lv);
        assertEquals(a.getColor(R.color.DarkGrey), ((ColorDrawable) row.getBackground()).getColor());
        list.findViewById(R.id.filelist_dialog_okbtn).performClick();
        idle();
        assertTrue(list.isFinishing());
        // Fields come from b.ms1's first line with the quotes removed, in the order name, date,
        // engineer.
        assertEquals("B|2021-02-03 10:30|kim", text(a, R.id.project_name) + "|" + text(a, R.id.project_date) + "|" + text(a, R.id.project_enginer));
        assertEquals("1.5", cell(a, 0, 1).getText().toString());
    }

    @Test
    public void exportViewsSheetOrFileThroughContentUri() throws Exception {
        Menu01Activity a = open(R.id.menu01_btn);
        // A plain CSV file; with no viewer for the spreadsheet type yet, exporting it shows the
        // cannot-open message.
        write(new File(docs(), "old.csv"), "x,y\n1,2\n");
        click(a, R.id.menu01_excel_btn);
        choose("old.csv");
        assertEquals(a.getString(R.string.filemanager_cantopen), message());

        // Registers a viewer activity with an ACTION_VIEW filter for the spreadsheet MIME type, so
        // the export intent now resolves.
        ComponentName viewer = new ComponentName("com.example.sheets", "com.example.sheets.View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/vnd.ms-excel");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        click(a, R.id.menu01_excel_btn);
        choose("old.csv");
        // The chosen file's bytes reach the viewer unchanged.
        assertEquals("x,y\n1,2\n", viewed(a));

        // With sheet data present, export first asks which kind to produce, and the neutral answer
        // exports the current sheet as CSV.
        fill(a, "pit");
        click(a, R.id.menu01_excel_btn);
        assertEquals(a.getString(R.string.choose_export_type), message());
        ShadowDialog.getLatestDialog().findViewById(R.id.cd_neutral_btn).performClick();
        idle();
        String csv = viewed(a);
        // Only the start is compared, because the remaining sheet rows follow.
        assertTrue(csv.startsWith("\"pit\",\"" + text(a, R.id.project_date) + "\",\"\"\n" + HEADER + "\n1,1.5,,101.5,100.0,,,\n"));
    }

    @Test
    public void oldFilesMoveIntoBaseFolder() throws Exception {
        // Old files live under the external storage root, in a folder named after the package for
        // .ms1 and one with "_2" appended for .ms2.
        String pkg = "net.galnevel.measurement";
        File ext = Environment.getExternalStorageDirectory();
        write(new File(ext, pkg + "/one.ms1"), "1");
        write(new File(ext, pkg + "/keep.ms2"), "2");
        write(new File(ext, pkg + "_2/two.ms2"), "2");

        Menu01Activity a = open(R.id.menu01_btn);
        File base = a.getExternalFilesDir(null);
        // Opening the menu01 sheet moves only .ms1 files: one.ms1 leaves its old folder, keep.ms2
        // stays there, and two.ms2 is not moved yet.
        assertTrue(new File(base, "one.ms1").isFile());
        assertFalse(new File(ext, pkg + "/one.ms1").exists());
        assertFalse(new File(base, "keep.ms2").exists());
        assertFalse(new File(base, "two.ms2").exists());

        // Opening the menu04 sheet moves .ms2 files from the "_2" folder only; keep.ms2 in the
        // first folder is left where it is.
        open(R.id.menu04_btn);
        assertTrue(new File(base, "two.ms2").isFile());
        assertFalse(new File(ext, pkg + "_2/two.ms2").exists());
        assertTrue(new File(ext, pkg + "/keep.ms2").isFile());
    }

    @Test
    public void menu04SavesAndOpensMs2() throws Exception {
        Menu01Activity a = open(R.id.menu04_btn);
        // The menu04 button starts Menu04Activity, which the helpers drive through the same
        // Menu01Activity type.
        assertTrue(a instanceof Menu04Activity);
        // An .ms1 file in the same folder must not appear in the menu04 file dialog, as rowOf()
        // returning -1 below shows.
        write(new File(docs(), "other.ms1"), "\"X\",\"\",\"\"\n" + HEADER + "\n");
        fill(a, "second");
        click(a, R.id.menu01_save_btn);
        savePicker(a, "second", null, null);
        assertTrue(new File(docs(), "second.ms2").isFile());
        // Saving from menu04 writes an .ms2 file and no .ms1 file.
        assertFalse(new File(docs(), "second.ms1").exists());
        String saved = sheet(a);

        Menu01Activity b = open(R.id.menu04_btn);
        click(b, R.id.menu06_file_btn);
        assertEquals(-1, rowOf(list(), "other.ms1"));
        choose("second.ms2");
        assertEquals(saved, sheet(b));
    }

    // ---- file format faults the jobs rest on ----

    @Test
    public void fileKeepsRowPlacesCommaInProjectAndTypedExtension() throws Exception {
        Menu01Activity a = open(R.id.menu01_btn);
        // A comma in the project name must survive the comma-separated first line and come back
        // whole.
        type(a, R.id.project_name, "a,b");
        // A non-ASCII engineer value checks that the file is read back with the same text encoding
        // it was written in.
        type(a, R.id.project_enginer, "정");
        enter(a, 0, 1, "1.5");
        enter(a, 0, 4, "100");
        // Rows 2 and 3 stay empty, so reopening must keep the foresight in row 4, not move it up.
        enter(a, 3, 2, "0.5");
        click(a, R.id.menu01_save_btn);
        // The typed name already ends in .ms1, and the save must not append a second extension.
        savePicker(a, "a,b", "places.ms1", null);
        assertTrue(new File(docs(), "places.ms1").isFile());
        assertFalse(new File(docs(), "places.ms1.ms1").exists());
        String saved = sheet(a);

        Menu01Activity b = open(R.id.menu01_btn);
        click(b, R.id.menu06_file_btn);
        choose("places.ms1");
        assertEquals("a,b", text(b, R.id.project_name));
        assertEquals("0.5", cell(b, 3, 2).getText().toString());
        assertEquals(saved, sheet(b));
    }

    // ---- helpers: the user's steps ----

    /** Opens a sheet screen from the main menu, the way the app starts it. */
    @SuppressWarnings("unchecked")
    private static Menu01Activity open(int menuButton) throws Exception {
        // Builds a new MainActivity on each call, so every test starts from the main menu.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(menuButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The class comes from the started intent, so the same helper returns a Menu01Activity or
        // a Menu04Activity; this unchecked cast is why the warning is suppressed.
        Class<? extends Menu01Activity> cls = (Class<? extends Menu01Activity>) Class.forName(intent.getComponent().getClassName());
        Menu01Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        // Clears intents the screen started while opening, so later checks see only what the test
        // triggers, such as the null at the first save.
        shadowOf(a).clearNextStartedActivities();
        return a;
    }

    /** Project name, then row 1 backsight 1.5 / ground 100, row 2 foresight 0.8, backsight 1.2, planned 100.75, row 3 foresight 1.0, planned 100.85. */
    private static void fill(Activity a, String project) {
        type(a, R.id.project_name, project);
        enter(a, 0, 1, "1.5");
        enter(a, 0, 4, "100.0");
        enter(a, 1, 2, "0.8");
        enter(a, 1, 1, "1.2");
        enter(a, 1, 6, "100.75");
        enter(a, 2, 2, "1.0");
        enter(a, 2, 6, "100.85");
    }

    /** Taps a sheet cell and keys the value into the calculator popup, then ENTER. */
    private static void enter(Activity a, int row, int col, String value) {
        cell(a, row, col).performClick();
        idle();
        Dialog pad = ShadowDialog.getLatestDialog();
        for (char c : value.toCharArray()) {
            // Values may hold only digits and a dot; a digit indexes the key array by c - '0', so
            // '7' presses calc_7.
            int key = c == '.' ? R.id.calc_dot : new int[] {R.id.calc_0, R.id.calc_1, R.id.calc_2, R.id.calc_3,
                    R.id.calc_4, R.id.calc_5, R.id.calc_6, R.id.calc_7, R.id.calc_8, R.id.calc_9}[c - '0'];
            pad.findViewById(key).performClick();
        }
        pad.findViewById(R.id.calc_enter).performClick();
        idle();
    }

    /** Runs the SaveFilePicker the screen started: checks the offered name, enters the folder and types the name if given, saves. */
    private static void savePicker(Activity a, String offered, String typed, String folder) {
        // The picker was started for a result, and the result is handed back by hand below.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SaveFilePicker.class.getName(), started.intent.getComponent().getClassName());
        SaveFilePicker picker = Robolectric.buildActivity(SaveFilePicker.class, started.intent).setup().get();
        if (folder != null) {
            ListView folders = picker.findViewById(R.id.picker_list);
            for (int i = 0; i < folders.getCount(); i++) {
                // Picker list items are compared with the folder name, and a click steps into a
                // matching folder.
                if (folder.equals(folders.getItemAtPosition(i))) folders.performItemClick(null, i, i);
            }
        }
        EditText name = picker.findViewById(R.id.picker_file_name);
        // The offered name is the project name, without an extension.
        assertEquals(offered, name.getText().toString());
        if (typed != null) name.setText(typed);
        picker.findViewById(R.id.picker_ok_btn).performClick();
        assertTrue(picker.isFinishing());
        // Delivers the picker's result code and intent to the screen, as onActivityResult would
        // receive them.
        shadowOf(a).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    /** The list of the showing file dialog. */
    private static ListView list() {
        return ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
    }

    /**
     * Returns the first row whose File item has the given name, or -1 if none does; null items are
     * skipped.
     */
    private static int rowOf(ListView lv, String name) {
        for (int i = 0; i < lv.getCount(); i++) {
            Object f = lv.getItemAtPosition(i);
            if (f != null && ((File) f).getName().equals(name)) return i;
        }
        return -1;
    }

    /** Taps the named file in the showing file dialog, then its select button. */
    private static void choose(String name) {
        Dialog d = ShadowDialog.getLatestDialog();
        ListView lv = list();
        int pos = rowOf(lv, name);
        assertTrue(name + " listed", pos >= 0);
        lv.performItemClick(null, pos, pos);
        // button1 is the dialog's positive (select) button.
        d.findViewById(android.R.id.button1).performClick();
        idle();
    }

    /** The outside viewer the screen started: checks the intent and reads its content URI as that app would. */
    private static String viewed(Activity a) throws Exception {
        // Reads the data through the content resolver, so the test passes only when a content URI
        // with a read grant is sent, not a bare file path.
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.ms-excel", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = view.getData();
        assertEquals("content", uri.getScheme());
        try (InputStream in = a.getContentResolver().openInputStream(uri)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.cd_message)).getText().toString();
    }

    private static TextView cell(Activity a, int row, int col) {
        TableLayout table = a.findViewById(R.id.project_table);
        // Sheet row r is table child 2r, because a separating line follows each row.
        return (TextView) ((TableRow) table.getChildAt(row * 2)).getChildAt(col);
    }

    /** Project fields and the first rows, as the user reads them. */
    private static String sheet(Activity a) {
        StringBuilder s = new StringBuilder(text(a, R.id.project_name) + "|" + text(a, R.id.project_date) + "|" + text(a, R.id.project_enginer));
        // The first five rows of all eight cells, each cell followed by ';' so empty cells still
        // keep their places.
        for (int r = 0; r < 5; r++) {
            s.append('\n');
            for (int c = 0; c < 8; c++) s.append(cell(a, r, c).getText()).append(';');
        }
        return s.toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        // Runs every task already due on the main looper, such as dialog and result handling
        // posted by a click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The folder the save picker and the file dialog start in (a new one for each test). */
    private static File docs() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static void write(File f, String text) throws Exception {
        // Creates missing parent folders so seed files can go into old or new folders that do not
        // exist yet.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
