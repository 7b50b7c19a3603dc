/*
 * Runs the levelling sheet screen as its user does: values typed through the CalcPopup keypad must
 * yield levels, ground heights and signed, coloured up/down marks, and edits must ripple down to
 * later rows. Further tests cover row numbering by ENTER or an input-method action, which columns
 * show on phones and tablets, the in-screen calculator, clearing the sheet, taking a value from a
 * spreadsheet viewer, and leaving with unsaved edits. Static helpers open(), enter() and press()
 * drive the screen, cell() and text() read the table, and idle() runs posted work before each
 * check.
 */
package net.galnevel.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The levelling sheet (Menu01Activity, and Menu04Activity) as its user runs it. */
@RunWith(RobolectricTestRunner.class)
public class SheetTest {

    /** Opens the sheet from the main menu button, as the user does. */
    static Menu01Activity open(int menuButton) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(menuButton).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The menu04 button must start Menu04Activity and any other button Menu01Activity, and the
        // started intent is checked against that class.
        Class<? extends Menu01Activity> cls = menuButton == R.id.menu04_btn ? Menu04Activity.class : Menu01Activity.class;
        assertEquals(cls.getName(), next.getComponent().getClassName());
        Menu01Activity a = Robolectric.buildActivity(cls, next).setup().get();
        idle();
        return a;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static TextView cell(Activity a, int row, int col) {
        TableLayout table = a.findViewById(R.id.project_table);
        return (TextView) ((TableRow) table.getChildAt(row * 2)).getChildAt(col); // a line follows each row
    }

    static String text(Activity a, int row, int col) {
        return cell(a, row, col).getText().toString();
    }

    /** Taps a cell and types keys on the CalcPopup that opens, then ENTER. */
    static void enter(Activity a, int row, int col, String keys) {
        // Kept so assertNotSame can prove the click opened a new popup rather than leaving an old
        // one as the latest.
        Dialog before = ShadowDialog.getLatestDialog();
        cell(a, row, col).performClick();
        idle();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertNotSame(before, popup);
        assertTrue(popup instanceof CalcPopup);
        // Clears the popup first so the cell's previous value does not prefix the new keys.
        popup.findViewById(R.id.calc_clear).performClick();
        press(popup, keys);
        popup.findViewById(R.id.calc_enter).performClick();
        idle();
        assertFalse(popup.isShowing());
    }

    static final int[] DIGITS = {R.id.calc_0, R.id.calc_1, R.id.calc_2, R.id.calc_3, R.id.calc_4,
            R.id.calc_5, R.id.calc_6, R.id.calc_7, R.id.calc_8, R.id.calc_9};

    /** Presses keys on a keypad (the popup's or the screen's): digits . + - = and < back, C clear, M, R, X (MC). */
    static void press(Object on, String keys) {
        for (char c : keys.toCharArray()) {
            // Maps each key character to a button id; any other character falls through to
            // DIGITS[c - '0'], so only the listed keys are valid input.
            int id = c == '.' ? R.id.calc_dot : c == '+' ? R.id.calc_plus : c == '-' ? R.id.calc_minus
                    : c == '=' ? R.id.calc_equls : c == '<' ? R.id.calc_back : c == 'C' ? R.id.calc_clear
                    : c == 'M' ? R.id.calc_m : c == 'R' ? R.id.calc_mr : c == 'X' ? R.id.calc_mc : DIGITS[c - '0'];
            (on instanceof Dialog ? ((Dialog) on).findViewById(id) : ((Activity) on).findViewById(id)).performClick();
        }
    }

    static int color(Activity a, int res) {
        // The colour value of a resource, compared with a cell's getCurrentTextColor().
        return a.getResources().getColor(res);
    }

    /** The question dialog now showing, checked to ask MESSAGE; cd_ok_btn cancels, cd_no_btn says yes. */
    static Dialog question(String message) {
        // The latest dialog must be showing and carry the expected message.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(message, ((TextView) d.findViewById(R.id.cd_message)).getText().toString());
        return d;
    }

    @Test
    public void enteringValuesComputesLevelsAndHeights() {
        Menu01Activity a = open(R.id.menu01_btn);
        enter(a, 0, 1, "1.5");
        enter(a, 0, 4, "100.0");
        // Level = ground + backsight: 100.0 + 1.5 = 101.5.
        assertEquals("101.5", text(a, 0, 3));
        enter(a, 1, 2, "0.8");
        enter(a, 1, 1, "1.2");
        enter(a, 1, 6, "100.75");
        // Row 2 ground = row 1 level - foresight: 101.5 - 0.8 = 100.7, and level = 100.7 + 1.2 =
        // 101.9.
        assertEquals("100.7", text(a, 1, 4));
        assertEquals("101.9", text(a, 1, 3));
        // Up/down = planned - ground: 100.75 - 100.7 = +0.05, signed with "+" and coloured blue.
        assertEquals("+0.05", text(a, 1, 7));
        assertEquals(color(a, R.color.sheet_blue), cell(a, 1, 7).getCurrentTextColor());
        // sheet cells are written in dark grey, not in a colour made of a resource id
        assertEquals(color(a, R.color.DarkGrey), cell(a, 1, 1).getCurrentTextColor());
        // Entering any value marks the sheet as edited, which later makes the new and leave
        // actions ask first.
        assertTrue(a.isEditedData);
    }

    @Test
    public void computingRules() {
        Menu01Activity a = open(R.id.menu01_btn);
        // level = ground + backsight; next ground = level - foresight; next level = ground + backsight
        enter(a, 0, 4, "50");
        enter(a, 0, 1, "2.345");
        enter(a, 1, 2, "1.111");
        enter(a, 1, 1, "0.5");
        enter(a, 2, 2, "2");
        // Worked chain: 50 + 2.345 = 52.345; 52.345 - 1.111 = 51.234; 51.234 + 0.5 = 51.734;
        // 51.734 - 2 = 49.734.
        assertEquals("52.345", text(a, 0, 3));
        assertEquals("51.234", text(a, 1, 4));
        assertEquals("51.734", text(a, 1, 3));
        assertEquals("49.734", text(a, 2, 4));
        assertEquals("", text(a, 2, 3)); // no backsight, no level
        // a lower planned value is "-" in red; an equal one leaves up/down empty
        enter(a, 2, 6, "49.7");
        // 49.7 - 49.734 = -0.034, shown to three decimals without floating-point noise.
        assertEquals("-0.034", text(a, 2, 7));
        assertEquals(color(a, R.color.sheet_red), cell(a, 2, 7).getCurrentTextColor());
        enter(a, 1, 6, "51.234");
        assertEquals("", text(a, 1, 7));
        // editing a row above recomputes every row below it
        enter(a, 0, 1, "2.3");
        // Trailing zeros are dropped: 50 + 2.3 shows as 52.3. Below it, 52.3 - 1.111 = 51.189,
        // 51.189 + 0.5 = 51.689, and 51.689 - 2 = 49.689.
        assertEquals("52.3", text(a, 0, 3));
        assertEquals("51.189", text(a, 1, 4));
        assertEquals("49.689", text(a, 2, 4));
        // Row 3's up/down flips sign after the upstream edit: 49.7 - 49.689 = +0.011, now blue.
        assertEquals("+0.011", text(a, 2, 7));
        assertEquals(color(a, R.color.sheet_blue), cell(a, 2, 7).getCurrentTextColor());
        // computed cells open no keypad: the level, and the ground height below the first row
        Dialog before = ShadowDialog.getLatestDialog();
        cell(a, 0, 3).performClick();
        cell(a, 1, 4).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void numberingKeepsLabels() {
        Menu01Activity a = open(R.id.menu01_btn);
        assertEquals("1", text(a, 0, 0));
        assertEquals("2", text(a, 1, 0));
        // Two hundred rows, each numbered from 1.
        assertEquals("200", text(a, 199, 0));
        EditText number = (EditText) cell(a, 1, 0);
        number.setText("BM1");
        // ENTER in the number cell is handled, as the true return shows, and renumbers the rows
        // below from 2, so the last row becomes 199 while row 1 keeps 1.
        assertTrue(number.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        idle();
        assertEquals("1", text(a, 0, 0));
        assertEquals("BM1", text(a, 1, 0));
        assertEquals("2", text(a, 2, 0));
        assertEquals("3", text(a, 3, 0));
        assertEquals("199", text(a, 199, 0));
    }

    @Test
    public void imeActionKeyActsAsEnter() {
        Menu01Activity a = open(R.id.menu01_btn);
        InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
        EditText number = (EditText) cell(a, 1, 0), remark = (EditText) cell(a, 1, 5);
        number.setText("TP2");
        imm.showSoftInput(number, 0);
        // An editor action must both hide the soft keyboard and renumber, as ENTER does.
        number.onEditorAction(EditorInfo.IME_ACTION_DONE); // an input method sends no KeyEvent
        idle();
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertEquals("TP2", text(a, 1, 0));
        assertEquals("2", text(a, 2, 0));
        imm.showSoftInput(remark, 0);
        // In the remark cell, an action only hides the keyboard.
        remark.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    /**
     * Header view ids in column order, matching cells 0 to 7 of a row.
     */
    static int[] HEADER = {R.id.menu01_cp, R.id.menu01_bh, R.id.menu01_ft, R.id.menu01_mh,
            R.id.menu01_gh, R.id.menu01_etc, R.id.menu01_plain, R.id.menu01_updown};

    /** Which of the eight header cells and of a row's eight cells show, as "1" or "0" each. */
    static String shown(Activity a, int row) {
        StringBuilder s = new StringBuilder();
        // Writes 1 for a visible view and 0 for one that is invisible or gone.
        for (int id : HEADER) s.append(a.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0);
        s.append('/');
        for (int c = 0; c < 8; c++) s.append(cell(a, row, c).getVisibility() == View.VISIBLE ? 1 : 0);
        return s.toString();
    }

    @Test
    public void extraButtonSwitchesColumnsOnPhone() {
        Menu01Activity a = open(R.id.menu01_btn);
        View extra = a.findViewById(R.id.sheet_extra_btn);
        // On a phone, the first six columns show; the extra button swaps to number, ground,
        // planned and up/down for the header and for every row, down to the last.
        assertEquals("11111100/11111100", shown(a, 5));
        extra.performClick();
        assertEquals("10001011/10001011", shown(a, 5)); // number, ground, planned, up/down
        assertEquals("10001011/10001011", shown(a, 199));
        extra.performClick();
        assertEquals("11111100/11111100", shown(a, 5));
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletShowsAllEightColumns() {
        Menu01Activity a = open(R.id.menu01_btn);
        // A large screen shows all eight columns and hides the extra button.
        assertEquals("11111111/11111111", shown(a, 0));
        assertEquals(View.GONE, a.findViewById(R.id.sheet_extra_btn).getVisibility());
    }

    @Test
    public void inScreenCalculator() {
        Menu01Activity a = open(R.id.menu01_btn);
        View fields = a.findViewById(R.id.project_set), box = a.findViewById(R.id.calc_box);
        TextView result = a.findViewById(R.id.calc_result_text), memory = a.findViewById(R.id.calc_m_text);
        a.findViewById(R.id.menu01_calc_btn).performClick();
        assertEquals(View.GONE, fields.getVisibility());
        assertEquals(View.VISIBLE, box.getVisibility());
        // Repeated dots are ignored, so "1.5." and "2..25" read 1.5 and 2.25: 1.5 + 2.25 - 0.5 =
        // 3.25.
        press(a, "1.5.+2..25-0.5=");
        assertEquals("3.25", result.getText().toString());
        // "<" removes the last character: "12.5" becomes "12.".
        press(a, "C12.5<");
        assertEquals("12.", result.getText().toString());
        // M stores the displayed value, and the memory field shows it as 7.0.
        press(a, "C7M");
        assertEquals("7.0", memory.getText().toString());
        press(a, "C1+M"); // an unfinished chain leaves the display and the memory as they are
        assertEquals("1+", result.getText().toString());
        assertEquals("7.0", memory.getText().toString());
        // R recalls the memory into the chain: 1 + 7 = 8.0.
        press(a, "C1+R=");
        assertEquals("8.0", result.getText().toString());
        // X clears the memory to 0.0.
        press(a, "X");
        assertEquals("0.0", memory.getText().toString());
        // Closing the calculator brings back the project fields.
        a.findViewById(R.id.calc_close).performClick();
        assertEquals(View.VISIBLE, fields.getVisibility());
        assertEquals(View.GONE, box.getVisibility());
    }

    @Test
    public void newClearsAtOnceOrAfterAsking() {
        Menu01Activity a = open(R.id.menu01_btn);
        Dialog before = ShadowDialog.getLatestDialog();
        EditText date = a.findViewById(R.id.project_date);
        // An old date makes the reset visible; with no edits, new clears at once and refills the
        // date in yyyy-MM-dd HH:mm form.
        date.setText("2001-01-01 00:00");
        a.findViewById(R.id.menu01_new_btn).performClick(); // no edit: no question
        assertSame(before, ShadowDialog.getLatestDialog());
        assertTrue(date.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

        ((EditText) a.findViewById(R.id.project_name)).setText("Road 7");
        date.setText("2001-01-01 00:00");
        enter(a, 0, 1, "1.5");
        // After a cell entry, new asks before clearing.
        a.findViewById(R.id.menu01_new_btn).performClick();
        Dialog ask = question(a.getString(R.string.sheet_clear_message));
        ask.findViewById(R.id.cd_ok_btn).performClick(); // cancel
        assertEquals("1.5", text(a, 0, 1));
        a.findViewById(R.id.menu01_new_btn).performClick();
        question(a.getString(R.string.sheet_clear_message)).findViewById(R.id.cd_no_btn).performClick(); // yes
        idle();
        // A confirmed clear empties the cells and the project name, sets a fresh date and resets
        // the edited flag.
        assertEquals("", text(a, 0, 1));
        assertEquals("", ((EditText) a.findViewById(R.id.project_name)).getText().toString());
        assertTrue(date.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertFalse(a.isEditedData);
    }

    @Test
    public void longPressTakesValueFromSpreadsheet() {
        Menu01Activity a = open(R.id.menu01_btn);
        enter(a, 0, 4, "100");
        TextView backsight = cell(a, 0, 1);
        // A long press starts ExcelViewerActivity for a result, passing the cell's view id so the
        // answer can be routed back to that cell.
        backsight.performLongClick();
        Intent viewer = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ExcelViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(backsight.getId(), viewer.getIntExtra("view_id", 0));

        Intent back = new Intent().putExtra("view_id", backsight.getId()).putExtra("value", "1.25");
        shadowOf(a).receiveResult(viewer, Activity.RESULT_OK, back);
        assertEquals("1.25", backsight.getText().toString());
        // The taken value recomputes the level: 100 + 1.25 = 101.25.
        assertEquals("101.25", text(a, 0, 3));

        back.putExtra("value", "abc");
        // A non-numeric value shows the wrong-data toast and leaves the cell as it was.
        shadowOf(a).receiveResult(viewer, Activity.RESULT_OK, back);
        assertEquals(a.getString(R.string.read_xlsx_wrong_data), ShadowToast.getTextOfLatestToast());
        assertEquals("1.25", backsight.getText().toString());
    }

    @Test
    public void leavingAsksOnlyWithUnsavedEdits() {
        Menu01Activity a = open(R.id.menu01_btn);
        // With no edits, both the system back and the screen's back button finish without asking.
        a.onBackPressed();
        assertTrue(a.isFinishing());

        a = open(R.id.menu01_btn);
        a.findViewById(R.id.menu01_back_btn).performClick();
        assertTrue(a.isFinishing());

        a = open(R.id.menu01_btn);
        enter(a, 0, 1, "1.5");
        // With an edit, both ways out ask first, and the screen finishes only on the confirming
        // answer.
        a.onBackPressed();
        question(a.getString(R.string.question_editsheet_exit)).findViewById(R.id.cd_ok_btn).performClick(); // cancel
        assertFalse(a.isFinishing());
        a.findViewById(R.id.menu01_back_btn).performClick();
        question(a.getString(R.string.question_editsheet_exit)).findViewById(R.id.cd_no_btn).performClick(); // yes
        idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void menu04SheetComputesTheSame() {
        Menu01Activity a = open(R.id.menu04_btn);
        assertEquals("1", text(a, 0, 0));
        enter(a, 0, 1, "1.5");
        enter(a, 0, 4, "100.0");
        enter(a, 1, 2, "0.8");
        enter(a, 1, 1, "1.2");
        enter(a, 1, 6, "100.6");
        assertEquals("101.5", text(a, 0, 3));
        assertEquals("100.7", text(a, 1, 4));
        assertEquals("101.9", text(a, 1, 3));
        // The same rules apply in the menu04 sheet: 100.6 - 100.7 = -0.1, coloured red.
        assertEquals("-0.1", text(a, 1, 7));
        assertEquals(color(a, R.color.sheet_red), cell(a, 1, 7).getCurrentTextColor());
    }
}
