/*
 * Drives Menu03Activity under Robolectric the way a user would. tool() opens the menu and taps a
 * tool button. calc() types values into that tool's fields and taps calc_button. popup() builds
 * the SheetPopup from the intent that the tap started, and rows() or points() read its sheet_box
 * back. Each int array lists one tool's input ids in entry order, so the values passed to calc
 * line up with them by position. The type_en preference flipped by setup_btn outlives a single
 * activity within a test, which is why tool() reads it before tapping.
 */
package net.galnevel.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import net.galnevel.measurement.db.SheetData;
import net.galnevel.measurement.db.SheetDataHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The stake-out tools (Menu03Activity) and their sheet of points (SheetPopup), run through their screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StakeOutTest {

    /**
     * Runs every task queued on the main looper, so posted UI work such as a shown dialog or a
     * rebuilt list is finished before the next assertion reads the views.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the stake-out menu, switches it to EN or NE with setup_btn when needed, and taps a tool button. */
    private static Menu03Activity tool(int button, boolean en) {
        // setup() takes the activity through create, start and resume, so its views exist and
        // accept performClick.
        Menu03Activity menu = Robolectric.buildActivity(Menu03Activity.class).setup().get();
        // The flag is read back from shared preferences and setup_btn is tapped only when it
        // differs from en. An unconditional tap would flip a convention that an earlier activity
        // in the same test had already set.
        if (Common.getSharedPreferencesBoolean("type_en", menu) != en) menu.findViewById(R.id.setup_btn).performClick();
        menu.findViewById(button).performClick();
        return menu;
    }

    /** Fills the fields in order (as the keypad does) and taps calc_button. */
    private static SheetPopup calc(Menu03Activity menu, int[] ids, String... values) {
        // Fills only the first values.length ids. With no values at all, as in straightLineRules,
        // every field keeps the text the tool screen opened with.
        for (int i = 0; i < values.length; i++) ((TextView) menu.findViewById(ids[i])).setText(values[i]);
        // calc_button must start SheetPopup; popup() fails the test if the next started activity
        // is anything else.
        menu.findViewById(R.id.calc_button).performClick();
        return popup(menu);
    }

    /** Builds SheetPopup from the intent Menu03Activity started. */
    private static SheetPopup popup(Menu03Activity menu) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each popup() call
        // needs a new start from Menu03Activity.
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(SheetPopup.class.getName(), started.getComponent().getClassName());
        // Building the popup from that exact intent hands it every extra Menu03Activity put on it,
        // which is where the sheet's values come from.
        SheetPopup popup = Robolectric.buildActivity(SheetPopup.class, started).setup().get();
        // Idling after setup lets any work the popup posted finish before its rows are read.
        idle();
        return popup;
    }

    /** The sheet as "no x y;" per row. */
    private static String rows(SheetPopup popup) {
        LinearLayout box = popup.findViewById(R.id.sheet_box);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < box.getChildCount(); i++) {
            View row = box.getChildAt(i);
            // Each row becomes "no x y;". For example, tool1's first row reads "Start 0 0;", so a
            // whole sheet compares as one string and a wrong row shows up in the assertion
            // message.
            sb.append(text(row, R.id.sheet_row_no)).append(' ').append(text(row, R.id.sheet_row_xn)).append(' ')
                    .append(text(row, R.id.sheet_row_ye)).append(';');
        }
        return sb.toString();
    }

    private static double[][] points(SheetPopup popup) {
        // String.split drops the trailing empty piece after the last ';', so r has exactly one
        // entry per row.
        String[] r = rows(popup).split(";");
        double[][] p = new double[r.length][];
        for (int i = 0; i < r.length; i++) {
            String[] c = r[i].split(" ");
            // c[0] is the row label (Start, a number or End) and is skipped; c[1] and c[2] must
            // parse as doubles or the test fails.
            p[i] = new double[] {Double.parseDouble(c[1]), Double.parseDouble(c[2])};
        }
        return p;
    }

    private static String text(Object parent, int id) {
        // Activity, Dialog and View have no common findViewById, so the parent's type picks which
        // one to call. Any other parent is cast to View and throws if it is not one.
        View v = parent instanceof Activity ? ((Activity) parent).findViewById(id)
                : parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static Dialog dialog() {
        idle();
        // getLatestDialog gives the most recently shown dialog; asserting isShowing catches one
        // that has already been dismissed.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    /** A finger held on the view past the long-press time, then lifted. */
    private static void longPress(View v) {
        // idleFor(1 s) advances the looper clock past the long-press timeout, so the view's
        // pending long-press callback runs before the up event arrives. Each event gets a fresh
        // uptime stamp.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 2, 2, 0));
        idle();
    }

    private static final int[] T1 = {R.id.func_11_01_section01_x, R.id.func_11_01_section01_y, R.id.func_11_01_section02_x,
            R.id.func_11_01_section02_y, R.id.func_11_01_section03_x};
    /**
     * T2 and T3 hold two points, then radius, chord and length. An empty length ends at point 2
     * (tool2), while arcRules gives 47.1239 to go the long way.
     */
    private static final int[] T2 = {R.id.func_12_01_section01_x, R.id.func_12_01_section01_y, R.id.func_12_01_section02_x,
            R.id.func_12_01_section02_y, R.id.func_12_01_section03_x, R.id.func_12_01_section04_x, R.id.func_12_01_section05_x};
    private static final int[] T3 = {R.id.func_13_01_section01_x, R.id.func_13_01_section01_y, R.id.func_13_01_section02_x,
            R.id.func_13_01_section02_y, R.id.func_13_01_section03_x, R.id.func_13_01_section04_x, R.id.func_13_01_section05_x};
    /**
     * T4 and T5 hold three points before the last three fields. In tool4, point 2 is (100,0) and
     * point 3 is (50,5), which becomes the End row.
     */
    private static final int[] T4 = {R.id.func_14_01_section01_x, R.id.func_14_01_section01_y, R.id.func_14_01_section02_x,
            R.id.func_14_01_section02_y, R.id.func_14_01_section03_x, R.id.func_14_01_section03_y,
            R.id.func_14_01_section04_x, R.id.func_14_01_section05_x, R.id.func_14_01_section06_x};
    private static final int[] T5 = {R.id.func_15_01_section01_x, R.id.func_15_01_section01_y, R.id.func_15_01_section02_x,
            R.id.func_15_01_section02_y, R.id.func_15_01_section03_x, R.id.func_15_01_section03_y,
            R.id.func_15_01_section04_x, R.id.func_15_01_section05_x, R.id.func_15_01_section06_x};
    private static final int[] T6 = {R.id.func_16_01_section01_x, R.id.func_16_01_section01_y, R.id.func_16_01_section02_x,
            R.id.func_16_01_section02_y, R.id.func_16_01_section03_x};

    // ---- one test per tool (empty point-1 fields count as 0) ----

    @Test
    public void tool1StraightLineAtAnInterval() {
        // Point 1 is left empty, so the line runs from (0,0) to (25,0). Rows fall at 10 and 20,
        // then End at 25, because 30 would pass it.
        SheetPopup p = calc(tool(R.id.menu03_01_btn, false), T1, "", "", "25", "0", "10");
        assertEquals("Start 0 0;1 10 0;2 20 0;End 25 0;", rows(p));
    }

    @Test
    public void tool2CircularCurveRight() {
        // radius 10 from (0,0) to (10,10): a quarter circle about (0,10), chords of 5
        SheetPopup p = calc(tool(R.id.menu03_02_btn, false), T2, "", "", "10", "10", "10", "5", "");
        // Coordinates are shown rounded to at most four decimals with trailing zeros dropped, e.g.
        // 4.8412, 1.25 and 10.
        assertEquals("Start 0 0;1 4.8412 1.25;2 8.4722 4.6875;3 9.985 9.4531;End 10 10;", rows(p));
    }

    @Test
    public void tool3CircularCurveLeft() {
        SheetPopup p = calc(tool(R.id.menu03_03_btn, false), T3, "", "", "10", "10", "10", "5", "");
        // The left-hand curve gives tool2's rows with x and y swapped. It now turns about (10,0);
        // for example, (1.25, 4.8412) lies hypot(8.75, 4.8412) = 10 from it.
        assertEquals("Start 0 0;1 1.25 4.8412;2 4.6875 8.4722;3 9.4531 9.985;End 10 10;", rows(p));
    }

    @Test
    public void tool4ClothoidRight() {
        // A 100, spacing 10, length 50: y = L^2/(6R) with R = A^2/L, e.g. 0.0167 at L 10; the end row is point 3
        SheetPopup p = calc(tool(R.id.menu03_04_btn, false), T4, "", "", "100", "0", "50", "5", "100", "10", "50");
        // Worked check: at L 10, R = 100²/10 = 1000, so y = 100/6000 ≈ 0.0167. At L 20, R = 500
        // and y = 400/3000 ≈ 0.1333, while x falls short of L (19.9992) as the curve bends.
        assertEquals("Start 0 0;1 10 0.0167;2 19.9992 0.1333;3 29.9939 0.4499;4 39.9744 1.0662;End 50 5;", rows(p));
    }

    @Test
    public void tool5ClothoidLeft() {
        SheetPopup p = calc(tool(R.id.menu03_05_btn, false), T5, "", "", "100", "0", "50", "-5", "100", "10", "50");
        // With point 3 at (50,-5), the left-hand clothoid gives tool4's rows with every y negated.
        assertEquals("Start 0 0;1 10 -0.0167;2 19.9992 -0.1333;3 29.9939 -0.4499;4 39.9744 -1.0662;End 50 -5;", rows(p));
    }

    @Test
    public void tool6EqualPartsShowsItsSegmentLive() {
        Menu03Activity m = tool(R.id.menu03_06_btn, false);
        ((TextView) m.findViewById(R.id.func_16_01_section01_x)).setText("1");
        ((TextView) m.findViewById(R.id.func_16_01_section01_y)).setText("1");
        ((TextView) m.findViewById(R.id.func_16_01_section02_x)).setText("4");
        ((TextView) m.findViewById(R.id.func_16_01_section02_y)).setText("5");
        ((TextView) m.findViewById(R.id.func_16_01_section03_x)).setText("10");
        // section04 updates as the fields change, without calc. From (1,1) to (4,5) the length is
        // 5, so 10 parts show 5/10 = 0.5.
        assertEquals("0.5", text(m, R.id.func_16_01_section04_x));
        ((TextView) m.findViewById(R.id.func_16_01_section03_x)).setText("2");
        // Changing only the part count to 2 updates it to 5/2 = 2.5.
        assertEquals("2.5", text(m, R.id.func_16_01_section04_x));
        // calc refills the fields: point 1 empty reads as (0,0), point 2 is (100, empty → 0), and
        // 4 parts make section04 100/4 = 25.
        SheetPopup p = calc(m, T6, "", "", "100", "", "4");
        assertEquals("25", text(m, R.id.func_16_01_section04_x));
        assertEquals("Start 0 0;1 25 0;2 50 0;3 75 0;End 100 0;", rows(p));
    }

    // ---- the sheet and the saved list ----

    @Test
    public void sheetSavesExportsTogglesAndCloses() throws Exception {
        Menu03Activity m = tool(R.id.menu03_01_btn, false);
        SheetPopup p = calc(m, T1, "", "", "25", "0", "10");
        ((TextView) p.findViewById(R.id.sheet_name)).setText("road");
        // Saving under the typed name must show the success message, and its ok button must
        // dismiss the dialog.
        p.findViewById(R.id.sheet_cmd_save).performClick();
        Dialog d = dialog();
        assertEquals(p.getString(R.string.func10_file_save_success), text(d, R.id.cd_message));
        d.findViewById(R.id.cd_ok_btn).performClick();
        assertFalse(d.isShowing());

        p.findViewById(R.id.sheet_cmd_excel).performClick();
        List<String> csv = Files.readAllLines(new File(p.getExternalFilesDir(null), "road.csv").toPath(), StandardCharsets.UTF_8);
        assertTrue(csv.get(0).startsWith("\"road\","));
        // List.toString joins lines with ", ", so this reads as the header no,xn,ye, then
        // Start,0,0, 1,10,0, 2,20,0 and End,25,0.
        assertEquals("[no,xn,ye, Start,0,0, 1,10,0, 2,20,0, End,25,0]", csv.subList(1, csv.size()).toString());

        // Child 1 of sheet_box is the first numbered row (10, 0). Each click on its toggle
        // switches the pink background on or off.
        View toggle = ((LinearLayout) p.findViewById(R.id.sheet_box)).getChildAt(1).findViewById(R.id.sheet_row_tg);
        toggle.performClick();
        assertTrue(Common.areDrawablesIdentical(toggle.getBackground(), p.getDrawable(R.drawable.rounded_pink_bg)));
        toggle.performClick();
        assertFalse(Common.areDrawablesIdentical(toggle.getBackground(), p.getDrawable(R.drawable.rounded_pink_bg)));

        p.findViewById(R.id.sheet_cmd_close).performClick();
        assertTrue(p.isFinishing());

        // an empty name is stored as Untitled, with the same confirmation
        p = calc(m, T1, "", "", "25", "0", "5");
        p.findViewById(R.id.sheet_cmd_save).performClick();
        assertEquals(p.getString(R.string.func10_file_save_success), text(dialog(), R.id.cd_message));
        SheetDataHelper db = new SheetDataHelper(p);
        // Both tool1 sheets come back, and here the later save comes first: Untitled before road.
        List<SheetData> saved = db.getAllADData(1);
        assertEquals(2, saved.size());
        assertEquals("Untitled", saved.get(0).getName());
        assertEquals("road", saved.get(1).getName());
    }

    @Test
    public void savedListOpensAndDeletesItsToolsSheets() {
        Menu03Activity m = tool(R.id.menu03_04_btn, false);
        String[] names = {"old", "new"}; // their point 3 x: 50 and 51
        for (int i = 0; i < 2; i++) {
            // "5" + i makes point 3 x "50" then "51", so the two saved sheets differ only there.
            SheetPopup p = calc(m, T4, "", "", "100", "0", "5" + i, "5", "100", "10", "50");
            ((TextView) p.findViewById(R.id.sheet_name)).setText(names[i]);
            p.findViewById(R.id.sheet_cmd_save).performClick();
        }
        // A tool1 sheet is saved too; the count of 2 below shows the list holds only tool4's
        // sheets.
        SheetPopup other = calc(tool(R.id.menu03_01_btn, false), T1, "", "", "25", "0", "10");
        other.findViewById(R.id.sheet_cmd_save).performClick();

        // The saved list is opened through func_11_file_btn and arrives as another started
        // SheetPopup, read with the same popup() helper.
        m.findViewById(R.id.func_11_file_btn).performClick();
        SheetPopup list = popup(m);
        LinearLayout box = list.findViewById(R.id.sheet_list_box);
        assertEquals(2, box.getChildCount());
        assertEquals("new", text(box.getChildAt(0), R.id.sheet_list_row_name));
        assertEquals("old", text(box.getChildAt(1), R.id.sheet_list_row_name));
        // Each row's date must read as four-digit year, month, day, hour and minute, e.g.
        // 2024-01-31 09:05.
        assertTrue(text(box.getChildAt(0), R.id.sheet_list_row_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

        // tap: the list hands the sheet back and Menu03Activity opens it again from its saved values
        box.getChildAt(1).performClick();
        assertTrue(list.isFinishing());
        // Robolectric does not deliver results on its own. receiveResult passes the list's result
        // code and intent back to Menu03Activity, which must then start a new SheetPopup.
        shadowOf(m).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        SheetPopup again = popup(m);
        assertEquals("old", text(again, R.id.sheet_name));
        // Point 3 x of 50 reproduces tool4's rows exactly, which shows the reopened sheet is "old"
        // rebuilt from its stored values.
        assertEquals("Start 0 0;1 10 0.0167;2 19.9992 0.1333;3 29.9939 0.4499;4 39.9744 1.0662;End 50 5;", rows(again));

        // long press: asks first (the list stays open); yes deletes the sheet and rebuilds the list
        m.findViewById(R.id.func_11_file_btn).performClick();
        list = popup(m);
        // Child 0 is the newest sheet, "new", so after deleting it only "old" should remain.
        longPress(((LinearLayout) list.findViewById(R.id.sheet_list_box)).getChildAt(0));
        assertFalse(list.isFinishing());
        Dialog d = dialog();
        assertEquals(list.getString(R.string.question_del_file), text(d, R.id.cd_message));
        d.findViewById(R.id.cd_ok_btn).performClick();
        // The ok tap's work is run to completion, and sheet_list_box is looked up again before
        // counting rows.
        idle();
        box = list.findViewById(R.id.sheet_list_box);
        assertEquals(1, box.getChildCount());
        assertEquals("old", text(box.getChildAt(0), R.id.sheet_list_row_name));

        list.findViewById(R.id.sheet_list_cmd_close).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void storedSheetIsReadByIdForUpdateAndDelete() {
        SheetDataHelper db = new SheetDataHelper(RuntimeEnvironment.getApplication());
        db.initADDataTable();
        // addADData returns the new row's id as a long. The id after it has no row, so getADData
        // gives null for it.
        int id = (int) db.addADData(new SheetData(1, "road", "{}", 1700000000000L));
        assertNull(db.getADData(id + 1));
        // Stored values come back as text, so the long timestamp reads as its decimal string.
        assertEquals("1700000000000", db.getADDataValue(db.M_RDATE, id));
        SheetData row = db.getADData(id);
        row.setName("river");
        // updateADData and deleteADData are each expected to report 1 for the one row with this
        // id.
        assertEquals(1, db.updateADData(row));
        assertEquals("river", db.getADDataValue(db.M_NAME, id));
        assertEquals(1, db.deleteADData(row));
    }

    // ---- the tool screens ----

    @Test
    public void setupButtonTogglesTheAxisConvention() {
        Menu03Activity m = Robolectric.buildActivity(Menu03Activity.class).setup().get();
        // The button label names the current convention: NE before any tap, EN once type_en is
        // true.
        assertEquals(m.getString(R.string.btn_setupne), ((Button) m.findViewById(R.id.setup_btn)).getText().toString());
        m.findViewById(R.id.setup_btn).performClick();
        assertEquals(m.getString(R.string.btn_setupen), ((Button) m.findViewById(R.id.setup_btn)).getText().toString());
        assertTrue(Common.getSharedPreferencesBoolean("type_en", m));

        m.findViewById(R.id.menu03_02_btn).performClick();
        // In EN the first field's title reads X(E); the sheet header below uses the same labels.
        assertEquals("X(E)", text(m, R.id.func_12_01_section01_x_tit));
        // the same right-hand curve as in NE, with the axes swapped
        SheetPopup p = calc(m, T2, "", "", "10", "10", "10", "5", "");
        assertEquals("X(E)", text(p, R.id.menu03_sheet_ti_x));
        assertEquals("Y(N)", text(p, R.id.menu03_sheet_ti_y));
        // EN output equals tool3's NE rows, that is tool2's NE rows with the axes swapped.
        assertEquals("Start 0 0;1 1.25 4.8412;2 4.6875 8.4722;3 9.4531 9.985;End 10 10;", rows(p));

        // A new activity reads type_en as true from preferences, so one tap brings it back to NE.
        m = Robolectric.buildActivity(Menu03Activity.class).setup().get();
        m.findViewById(R.id.setup_btn).performClick();
        assertEquals(m.getString(R.string.btn_setupne), ((Button) m.findViewById(R.id.setup_btn)).getText().toString());
        assertFalse(Common.getSharedPreferencesBoolean("type_en", m));
    }

    @Test
    public void captureSoundsTheShutterAndSavesAPng() throws Exception {
        // Robolectric decodes no media: it is told the shutter sound lasts 500 ms
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        Menu03Activity m = tool(R.id.menu03_03_btn, false);
        // mp is the shutter MediaPlayer and must already exist once a tool is open.
        assertNotNull(m.mp);
        m.findViewById(R.id.capture_button).performClick();
        // Polls isPlaying up to 500 times at 10 ms, about 5 s in all, rather than checking just
        // once.
        for (int i = 0; i < 500 && !m.mp.isPlaying(); i++) Thread.sleep(10);
        assertTrue(m.mp.isPlaying());
        String[] pngs = m.getExternalFilesDir(Environment.DIRECTORY_PICTURES).list();
        assertEquals(1, pngs.length);
        // One PNG is written per capture, named f13_ followed by 8 digits, an underscore and 6
        // digits.
        assertTrue(pngs[0], pngs[0].matches("f13_\\d{8}_\\d{6}\\.png"));
        File png = new File(m.getExternalFilesDir(Environment.DIRECTORY_PICTURES), pngs[0]);
        // Decoding the file to a positive width shows a real bitmap was written; NATIVE graphics
        // mode lets BitmapFactory decode it.
        assertTrue(android.graphics.BitmapFactory.decodeFile(png.getPath()).getWidth() > 0);
    }

    @Test
    public void inputsTakeTheKeypadAndSpreadsheetValues() {
        Menu03Activity m = tool(R.id.menu03_01_btn, false);
        TextView x = m.findViewById(R.id.func_11_01_section02_x);
        // A plain click opens CalcPopup as a dialog; keys 4 and 2 then enter must write "42" into
        // the tapped field.
        x.performClick();
        Dialog calc = dialog();
        assertTrue(calc instanceof CalcPopup);
        calc.findViewById(R.id.calc_4).performClick();
        calc.findViewById(R.id.calc_2).performClick();
        calc.findViewById(R.id.calc_enter).performClick();
        idle();
        assertEquals("42", x.getText().toString());

        // A long click starts ExcelViewerActivity with target 1 and the field's view_id. The
        // result echoes that view_id so the value goes back to the same field.
        x.performLongClick();
        Intent excel = shadowOf(m).getNextStartedActivity();
        assertEquals(ExcelViewerActivity.class.getName(), excel.getComponent().getClassName());
        assertEquals(1, excel.getIntExtra("target", 0));
        Intent back = new Intent().putExtra("view_id", excel.getIntExtra("view_id", 0)).putExtra("value", "12.5");
        shadowOf(m).receiveResult(excel, Activity.RESULT_OK, back);
        assertEquals("12.5", x.getText().toString());
        // a value that is not a number is refused with a message and leaves the field alone
        shadowOf(m).receiveResult(excel, Activity.RESULT_OK, new Intent(back).putExtra("value", "abc"));
        assertEquals("12.5", x.getText().toString());
        assertEquals(m.getString(R.string.read_xlsx_wrong_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backKeyAsksWhenEdited() {
        KeyEvent backKey = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        Menu03Activity m = tool(R.id.menu03_05_btn, false);
        // With nothing edited, back on a tool returns to the menu at once; the tool buttons being
        // found again shows the menu is showing.
        m.dispatchKeyEvent(backKey);
        assertNotNull(m.findViewById(R.id.menu03_05_btn));

        m.findViewById(R.id.menu03_05_btn).performClick();
        ((TextView) m.findViewById(R.id.func_15_01_section04_x)).setText("7");
        m.dispatchKeyEvent(backKey);
        Dialog d = dialog();
        assertEquals(m.getString(R.string.question_editsheet_exit), text(d, R.id.cd_message));
        d.findViewById(R.id.cd_ok_btn).performClick(); // cancel: stay on the tool
        assertNotNull(m.findViewById(R.id.func_15_01_section04_x));
        m.dispatchKeyEvent(backKey);
        d = dialog();
        // cd_no_btn carries the Yes label, and tapping it leaves the tool.
        assertEquals(m.getString(R.string.btn_yes), text(d, R.id.cd_no_btn));
        d.findViewById(R.id.cd_no_btn).performClick();
        idle();
        // Back leaves the tool for the menu without finishing the activity.
        assertNotNull(m.findViewById(R.id.menu03_05_btn));
        assertFalse(m.isFinishing());
        // and the edit flag is cleared: the next tool leaves without asking
        m.findViewById(R.id.menu03_06_btn).performClick();
        m.dispatchKeyEvent(backKey);
        assertNotNull(m.findViewById(R.id.menu03_06_btn));
    }

    // ---- the sheet arithmetic ----

    /** Every row on the circle about (cx, cy) of radius r, each step a chord of c (the last one to the end at most c). */
    private static void assertOnArc(double[][] p, double cx, double cy, double r, double c) {
        for (int i = 0; i < p.length; i++) {
            assertEquals("radius of row " + i, r, Math.hypot(p[i][0] - cx, p[i][1] - cy), 1e-3);
            if (i == 0) continue;
            double chord = Math.hypot(p[i][0] - p[i - 1][0], p[i][1] - p[i - 1][1]);
            // Inner chords must equal c, but the final step to End may be shorter, because the run
            // need not be a whole number of chords.
            if (i < p.length - 1) assertEquals("chord to row " + i, c, chord, 1e-3);
            else assertTrue("last chord " + chord, chord <= c + 1e-3);
        }
    }

    /**
     * Worked line: from (1,1) to (7,9) is 10 long with direction (0.6, 0.8). Interval 4 gives
     * (3.4, 4.2) and (5.8, 7.4), then End, since 12 passes 10. Interval 5 lands exactly on 10, so
     * End is the only row there.
     */
    @Test
    public void straightLineRules() {
        // a slanted line of length 10: rows every 4, then the end point
        assertEquals("Start 1 1;1 3.4 4.2;2 5.8 7.4;End 7 9;", rows(calc(tool(R.id.menu03_01_btn, false), T1, "1", "1", "7", "9", "4")));
        // an interval that divides the length exactly adds no row on the end point
        assertEquals("Start 1 1;1 4 5;End 7 9;", rows(calc(tool(R.id.menu03_01_btn, false), T1, "1", "1", "7", "9", "5")));
        // all fields empty: start and end at 0
        assertEquals("Start 0 0;End 0 0;", rows(calc(tool(R.id.menu03_01_btn, false), T1)));
        // equal parts of the same line
        assertEquals("Start 1 1;1 2.5 3;2 4 5;3 5.5 7;End 7 9;", rows(calc(tool(R.id.menu03_06_btn, false), T6, "1", "1", "7", "9", "4")));
        // the EN convention gives the same straight lines
        assertEquals("Start 1 1;1 3.4 4.2;2 5.8 7.4;End 7 9;", rows(calc(tool(R.id.menu03_01_btn, true), T1, "1", "1", "7", "9", "4")));
    }

    @Test
    public void arcRules() {
        // a length over half the circle takes the long way round the other centre
        double[][] p = points(calc(tool(R.id.menu03_02_btn, false), T2, "0", "0", "10", "10", "10", "5", "47.1239"));
        // On radius 10, an arc of 47.1239 spans about 4.71 rad. Each chord of 5 spans 2·asin(0.25)
        // ≈ 0.505 rad, so nine full chords fit, and Start plus End make 11 rows.
        assertEquals(11, p.length);
        // The long way turns about the other centre, (10,0), so the first step goes to negative y.
        assertEquals(1.25, p[1][0], 1e-4);
        assertEquals(-4.8412, p[1][1], 1e-4);
        assertOnArc(p, 10, 0, 10, 5);
        p = points(calc(tool(R.id.menu03_03_btn, false), T3, "0", "0", "10", "10", "10", "5", "47.1239"));
        assertEquals(11, p.length);
        assertOnArc(p, 0, 10, 10, 5);
        // a shorter length stops early; the end row is still point 2
        assertEquals("Start 0 0;1 1.25 4.8412;End 10 10;", rows(calc(tool(R.id.menu03_03_btn, false), T3, "0", "0", "10", "10", "10", "5", "10")));
        // EN: the right-hand curve turns about the centre on the right of its chord, short and long way
        assertOnArc(points(calc(tool(R.id.menu03_02_btn, true), T2, "0", "0", "10", "10", "10", "5", "")), 10, 0, 10, 5);
        // In EN the long way moves the right-hand curve's centre from (10,0) to (0,10).
        p = points(calc(tool(R.id.menu03_02_btn, true), T2, "0", "0", "10", "10", "10", "5", "47.1239"));
        assertEquals(11, p.length);
        assertOnArc(p, 0, 10, 10, 5);
        assertOnArc(points(calc(tool(R.id.menu03_03_btn, true), T3, "0", "0", "10", "10", "10", "5", "")), 0, 10, 10, 5);
        // a slanted chord away from the origin: radius 25 about (120, 215), chords of 7
        assertOnArc(points(calc(tool(R.id.menu03_03_btn, false), T3, "100", "200", "135", "235", "25", "7", "")), 120, 215, 25, 7);
    }

    /**
     * Offsets worked: Start at (5,5), spacing 10 and length 20 give row 1 at (5+10, 5+0.0167) as
     * in tool4, then End at point 3 (25,6).
     */
    @Test
    public void clothoidRules() {
        // heading along Y(E): the right-hand clothoid bends to -X, the left-hand one to +X
        assertEquals("Start 0 0;1 -0.0167 10;2 -0.1333 19.9992;3 -0.4499 29.9939;4 -1.0662 39.9744;End -5 50;",
                rows(calc(tool(R.id.menu03_04_btn, false), T4, "", "", "0", "100", "-5", "50", "100", "10", "50")));
        assertEquals("Start 0 0;1 0.0167 10;2 0.1333 19.9992;3 0.4499 29.9939;4 1.0662 39.9744;End 5 50;",
                rows(calc(tool(R.id.menu03_05_btn, false), T5, "", "", "0", "100", "5", "50", "100", "10", "50")));
        // EN: the same right-hand clothoid heading north, with its rows written as X(E), Y(N)
        assertEquals("Start 0 0;1 0.0167 10;2 0.1333 19.9992;3 0.4499 29.9939;4 1.0662 39.9744;End 5 50;",
                rows(calc(tool(R.id.menu03_04_btn, true), T4, "", "", "0", "100", "5", "50", "100", "10", "50")));
        // offsets start from point 1; no length gives no rows
        assertEquals("Start 5 5;1 15 5.0167;End 25 6;", rows(calc(tool(R.id.menu03_04_btn, false), T4, "5", "5", "105", "5", "25", "6", "100", "10", "20")));
        assertEquals("Start 0 0;End 50 5;", rows(calc(tool(R.id.menu03_04_btn, false), T4, "", "", "100", "0", "50", "5", "100", "10", "")));
    }
}
