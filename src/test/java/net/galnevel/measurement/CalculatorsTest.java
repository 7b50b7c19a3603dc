/*
 * Runs the coordinate calculators under Robolectric, starting from MainActivity's menu button. The
 * static helpers here open screens, click views, set and read texts, tap inputs to get the keypad
 * popup and drain the main looper; CalcPopupTest reuses them. calc runs one tool twice, once in
 * each setup (NE first, then EN), and joins both sets of outputs, so one assertion covers both
 * axis conventions. Further tests cover the angle-unit cycling and the setup toggle being kept
 * between openings, unit and DMS conversions, usage dialogs, screen capture, taking a number from
 * a spreadsheet, and the back-key prompt.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The coordinate calculators (Menu02Activity), run from the main menu as a user runs them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalculatorsTest {

    /** Opens the calculators the way the main menu does. */
    static Menu02Activity open() {
        // setup takes MainActivity through create, start and resume so its buttons can be clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu02_btn).performClick();
        // Robolectric records the intent from the click instead of launching it, and that intent
        // is replayed into Menu02Activity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        Menu02Activity a = Robolectric.buildActivity(Menu02Activity.class, intent).setup().get();
        // Work posted to the main looper during setup runs here, before any test reads the screen.
        idle();
        return a;
    }

    static void idle() {
        // Runs every task queued on the main looper, so posted UI updates finish before a test
        // asserts on them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void set(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps an input and returns the keypad popup it opened. */
    static Dialog tap(Activity a, int input) {
        // The newest dialog must be a showing CalcPopup; otherwise the tap failed to open the
        // keypad and the test stops here.
        click(a, input);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof CalcPopup && popup.isShowing());
        return popup;
    }

    static void keys(Dialog popup, int... ids) {
        for (int id : ids) popup.findViewById(id).performClick();
        // The looper is idled once, after all the clicks, so any results the popup posts appear
        // before the caller reads them.
        idle();
    }

    static int id(String name) {
        android.content.Context c = RuntimeEnvironment.getApplication();
        // Resolves an id by its resource name, which lets calc and the usage test build ids from
        // tool numbers.
        return c.getResources().getIdentifier(name, "id", c.getPackageName());
    }

    /**
     * Opens tool n from the list, once in the NE and once in the EN setup, types the values into
     * the inputs named in, and gives the texts of the outputs named out: "NE texts | EN texts".
     */
    static String calc(int n, String in, String values, String out) {
        // Tool 11 uses a different id scheme. For n=2 the prefix is "func_02_01_section", so
        // "01_x" names func_02_01_section01_x. For n=11 the prefix "func_17_0" plus
        // "1_section01_x" names func_17_01_section01_x.
        String prefix = n == 11 ? "func_17_0" : String.format("func_%02d_01_section", n);
        StringBuilder result = new StringBuilder();
        // The NE pass runs first on the setup as opened; the EN pass presses setup_btn once before
        // choosing the tool.
        for (boolean en : new boolean[] {false, true}) {
            Menu02Activity a = open();
            if (en) click(a, R.id.setup_btn);
            click(a, id(String.format("menu02_%02d_btn", n)));
            // Names and values are split on single spaces and paired by index, so values must have
            // at least as many items as in.
            String[] names = in.split(" "), v = values.split(" ");
            for (int i = 0; i < names.length; i++) set(a, id(prefix + names[i]), v[i]);
            // Outputs are read straight after the inputs are set, with no calculate step. Each
            // text is followed by a space, the NE pass ends with "| ", and trim drops the final
            // space, giving for example "108.6603 205 | 105 208.6603".
            for (String name : out.split(" ")) result.append(text(a, id(prefix + name))).append(" ");
            result.append(en ? "" : "| ");
        }
        return result.toString().trim();
    }

    @Test
    public void tool01BearingAndDistanceThroughKeypad() {
        Menu02Activity a = open();
        click(a, R.id.menu02_01_btn);
        // Each input gets its value through the keypad: a tap opens it, one digit, then ENTER
        // writes it back.
        keys(tap(a, R.id.func_01_01_section01_x), R.id.calc_0, R.id.calc_enter);
        keys(tap(a, R.id.func_01_01_section01_y), R.id.calc_0, R.id.calc_enter);
        keys(tap(a, R.id.func_01_01_section02_x), R.id.calc_3, R.id.calc_enter);
        keys(tap(a, R.id.func_01_01_section02_y), R.id.calc_4, R.id.calc_enter);
        assertEquals("4", text(a, R.id.func_01_01_section02_y));
        // From (0,0) to (3,4) in NE, the bearing is atan(4/3) = 53.13010235°, which in DMS is 53°
        // 7' 48.37".
        assertEquals("53.13010235", text(a, R.id.func_01_01_section03_x));
        assertEquals("53° 7' 48.37\"", text(a, R.id.func_01_01_section03_y));
        assertEquals("5", text(a, R.id.func_01_01_section04_x));
    }

    @Test
    public void tool02PointFromDirectionAndDistance() {
        // From (100,200), with direction 30 and distance 10, NE gives x = 100+10·cos30 = 108.6603
        // and y = 200+10·sin30 = 205; EN swaps the sine and cosine between the axes.
        assertEquals("108.6603 205 | 105 208.6603",
                calc(2, "01_x 01_y 02_x 03_x", "100 200 30 10", "04_x 04_y"));
    }

    @Test
    public void tool03LineExtension() {
        // The segment from (100,200) to (103,204) has length 5, and extending it 5 past the second
        // point reaches (106,208) in both setups.
        assertEquals("106 208 | 106 208",
                calc(3, "01_x 01_y 02_x 02_y 03_x", "100 200 103 204 5", "04_x 04_y"));
    }

    @Test
    public void tool04SquarePointsAtPoint1() {
        // Perpendicular points at (100,200) on the line to (110,200), at distances 5 and 3. The
        // side each lands on flips between NE and EN.
        assertEquals("100 195 100 203 | 100 205 100 197",
                calc(4, "01_x 01_y 02_x 02_y 03_x 04_x", "100 200 110 200 5 3", "05_x 05_y 06_x 06_y"));
    }

    @Test
    public void tool05Midpoint() {
        // The midpoint of (100,200) and (104,206) is (102,203).
        assertEquals("102 203 | 102 203",
                calc(5, "01_x 01_y 02_x 02_y", "100 200 104 206", "03_x 03_y"));
    }

    @Test
    public void tool06PointFromTwoDistances() {
        // Distances of 5 from both (100,200) and (106,200) meet at x=103 and y=200±4. NE gives the
        // +4 point and EN the −4 point.
        assertEquals("103 204 | 103 196",
                calc(6, "01_x 01_y 02_x 02_y 03_x 04_x", "100 200 106 200 5 5", "05_x 05_y"));
    }

    @Test
    public void tool07PointByOffset() {
        // Along the line from (100,200) toward (110,200) the point lands at x=104, and 3 off to
        // the side, with the side flipping between setups.
        assertEquals("104 203 | 104 197",
                calc(7, "01_x 01_y 02_x 02_y 03_x 04_x", "100 200 110 200 3 4", "05_x 05_y"));
    }

    @Test
    public void tool08Intersection() {
        // The horizontal line y=200 and the vertical line x=102 cross at (102,200). The third
        // output, 3, matches the distance from (102,203) to that point.
        assertEquals("102 200 3 | 102 200 3",
                calc(8, "01_x 01_y 02_x 02_y 03_x 03_y 04_x 04_y", "100 200 104 200 102 205 102 203", "06_x 06_y 05_x"));
    }

    @Test
    public void tool09LineExtensionWithHeight() {
        // The horizontal part is extended as in tool 3, and the height rises by 5/100 = 0.05 from
        // 10 to 10.05.
        assertEquals("106 208 10.05 | 106 208 10.05",
                calc(9, "01_x 01_y 02_x 02_y 02_z 03_s 03_x", "100 200 103 204 10 100 5", "04_x 04_y 04_z"));
    }

    @Test
    public void tool10SquarePointsAtBothEnds() {
        // These are the same perpendicular points as tool 4, now at both ends of the line, at
        // x=100 and x=110.
        assertEquals("100 195 100 203 110 203 110 195 | 100 205 100 197 110 197 110 205",
                calc(10, "01_x 01_y 02_x 02_y 03_x 04_x", "100 200 110 200 5 3", "05_x 05_y 06_x 06_y 07_x 07_y 08_x 08_y"));
    }

    @Test
    public void tool11StationAndOffset() {
        // (104,203) against the line from (100,200) to (110,200) lies 4 along and 3 to the side,
        // and the side's sign flips in EN.
        assertEquals("3 4 | -3 4",
                calc(11, "1_section01_x 1_section01_y 2_section02_x 2_section02_y 3_section03_x 3_section03_y", "100 200 110 200 104 203", "1_section05_x 1_section05_y"));
    }

    @Test
    public void angleUnitCyclesAndIsKept() {
        Menu02Activity a = open();
        click(a, R.id.menu02_01_btn);
        set(a, R.id.func_01_01_section02_x, "3");
        set(a, R.id.func_01_01_section02_y, "4");
        View unit = a.findViewById(R.id.func_01_01_section03_x_tit);
        // Each tap on the title moves the unit on one step. The same bearing 53.13010235° is
        // 59.03344706 in gradians (×400/360) and 0.92729522 in radians.
        unit.performClick();
        assertEquals(a.getString(R.string.menu02_gradian), text(a, R.id.func_01_01_section03_x_tit));
        assertEquals("59.03344706", text(a, R.id.func_01_01_section03_x));
        unit.performClick();
        assertEquals(a.getString(R.string.menu02_radian), text(a, R.id.func_01_01_section03_x_tit));
        assertEquals("0.92729522", text(a, R.id.func_01_01_section03_x));

        // Opened again, tool 2 shows the kept unit; its first radio button, tapped while selected, cycles on.
        a = open();
        click(a, R.id.menu02_02_btn);
        View r1 = a.findViewById(R.id.func_02_01_section02_y_r1);
        assertEquals(a.getString(R.string.menu02_radian), text(a, R.id.func_02_01_section02_y_r1));
        r1.performClick();
        assertEquals(a.getString(R.string.menu02_degree), text(a, R.id.func_02_01_section02_y_r1));
        // Choosing the DMS option and coming back only selects the first option again.
        click(a, R.id.func_02_01_section02_y_r2);
        // Choosing DMS enables the DMS field and disables the plain angle field.
        assertTrue(a.findViewById(R.id.func_02_01_section02_y).isEnabled());
        assertFalse(a.findViewById(R.id.func_02_01_section02_x).isEnabled());
        // Tapping r1 while it is not selected only reselects it without cycling, and the plain
        // field is enabled again.
        r1.performClick();
        assertEquals(a.getString(R.string.menu02_degree), text(a, R.id.func_02_01_section02_y_r1));
        assertTrue(a.findViewById(R.id.func_02_01_section02_x).isEnabled());
        // Tapped again while selected, r1 cycles on from degree to gradian.
        r1.performClick();
        assertEquals(a.getString(R.string.menu02_gradian), text(a, R.id.func_02_01_section02_y_r1));
    }

    @Test
    public void setupToggleIsKeptAndFollowed() {
        Menu02Activity a = open();
        TextView setup = a.findViewById(R.id.setup_btn);
        // A freshly opened screen shows the NE label.
        assertEquals(a.getString(R.string.btn_setupne), setup.getText().toString());
        setup.performClick();
        assertEquals(a.getString(R.string.btn_setupen), setup.getText().toString());
        // After the toggle to EN, the button uses the rounded_setupbtn_bg drawable.
        assertTrue(Common.areDrawablesIdentical(setup.getBackground(), a.getDrawable(R.drawable.rounded_setupbtn_bg)));

        a = open();
        assertEquals(a.getString(R.string.btn_setupen), text(a, R.id.setup_btn));
        click(a, R.id.menu02_01_btn);
        // In EN the axis labels read X(E) and Y(N).
        assertEquals("X(E)", text(a, R.id.func_01_01_section01_x_tit));
        assertEquals("Y(N)", text(a, R.id.func_01_01_section02_y_tit));
        set(a, R.id.func_01_01_section02_x, "3");
        set(a, R.id.func_01_01_section02_y, "4");
        // With the axes swapped, the same (3,4) gives atan(3/4) = 36.86989765°.
        assertEquals("36.86989765", text(a, R.id.func_01_01_section03_x));
        assertEquals("36° 52' 11.63\"", text(a, R.id.func_01_01_section03_y));

        // The setup button is pressed from the tool list, so the test goes back to it first.
        click(a, R.id.menu02_01_back_btn);
        click(a, R.id.setup_btn);
        // Toggling back to NE also switches the background to rounded_setupbtn_bg_ov.
        assertEquals(a.getString(R.string.btn_setupne), text(a, R.id.setup_btn));
        assertTrue(Common.areDrawablesIdentical(a.findViewById(R.id.setup_btn).getBackground(), a.getDrawable(R.drawable.rounded_setupbtn_bg_ov)));
    }

    /** Units and DMS: negative bearings wrap, gradian and radian input, and DMS input of tool 2. */
    @Test
    public void conversionsOfUnitsAndDms() {
        Menu02Activity a = open();
        click(a, R.id.menu02_01_btn);
        set(a, R.id.func_01_01_section02_x, "-3");
        set(a, R.id.func_01_01_section02_y, "-4");
        // (-3,-4) gives the signed bearing -126.86989765, while the DMS field shows it wrapped to
        // -126.87+360 = 233.13°.
        assertEquals("-126.86989765", text(a, R.id.func_01_01_section03_x));
        assertEquals("233° 7' 48.37\"", text(a, R.id.func_01_01_section03_y));
        click(a, R.id.func_01_01_section03_x_tit);
        // The gradian value is taken from the wrapped angle: 233.13010235×400/360 = 259.03344706.
        assertEquals("259.03344706", text(a, R.id.func_01_01_section03_x));

        click(a, R.id.menu02_01_back_btn);
        click(a, R.id.menu02_02_btn);
        set(a, R.id.func_02_01_section03_x, "10");
        set(a, R.id.func_02_01_section02_x, "100");
        assertEquals("0", text(a, R.id.func_02_01_section04_x));
        assertEquals("10", text(a, R.id.func_02_01_section04_y));
        // Cycling to radians makes 3.14159265 point the opposite way, giving (-10,0).
        click(a, R.id.func_02_01_section02_y_r1);
        set(a, R.id.func_02_01_section02_x, "3.14159265");
        assertEquals("-10", text(a, R.id.func_02_01_section04_x));
        assertEquals("0", text(a, R.id.func_02_01_section04_y));
        // The first click cycles on to degrees, and r2 then switches the input to DMS.
        click(a, R.id.func_02_01_section02_y_r1);
        click(a, R.id.func_02_01_section02_y_r2);
        set(a, R.id.func_02_01_section02_y, "30");
        set(a, R.id.func_02_01_section02_y2, "30");
        set(a, R.id.func_02_01_section02_y3, "36");
        // 30° 30' 36" is 30.51°, so x = 10·cos30.51 = 8.6154 and y = 10·sin30.51 = 5.0769.
        assertEquals("8.6154", text(a, R.id.func_02_01_section04_x));
        assertEquals("5.0769", text(a, R.id.func_02_01_section04_y));
    }

    @Test
    public void usageButtonsShowEachToolsText() {
        Menu02Activity a = open();
        // For each of the 11 tools, the test opens it, shows its usage dialog, compares the dialog
        // with the plain text of that tool's HTML usage string, closes it with OK and returns to
        // the list.
        for (int i = 1; i <= 11; i++) {
            String n = String.format("%02d", i);
            click(a, id("menu02_" + n + "_btn"));
            click(a, id("func_" + n + "_usage_btn"));
            Dialog dialog = ShadowDialog.getLatestDialog();
            int usage = a.getResources().getIdentifier("menu02" + n + "_usage", "string", a.getPackageName());
            assertEquals(Html.fromHtml(a.getString(usage)).toString(), text(dialog, R.id.cd_message));
            dialog.findViewById(R.id.cd_ok_btn).performClick();
            assertFalse(dialog.isShowing());
            click(a, id("menu02_" + n + "_back_btn"));
            assertNotNull(a.findViewById(R.id.menu02_01_btn));
        }
    }

    /**
     * This overload reads texts from dialogs; CalcPopupTest uses it for the popup display and
     * memory text.
     */
    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void captureWritesThePictureOfTheScreen() {
        Menu02Activity a = open();
        click(a, R.id.menu02_01_btn);
        set(a, R.id.func_01_01_section02_x, "3");
        // The set text must be laid out and drawn before the capture, or the saved picture and the
        // redraw below could differ.
        idle();
        click(a, R.id.capture_button);
        File[] files = a.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        // Exactly one file is written, named f1_ followed by eight digits, an underscore, six
        // digits and .png, and the toast shows its absolute path.
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("f1_\\d{8}_\\d{6}\\.png"));
        assertEquals(files[0].getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        View root = a.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The saved image must match a fresh drawing of the window's decor view pixel for pixel.
        assertTrue(BitmapFactory.decodeFile(files[0].getPath()).sameAs(screen));
    }

    @Test
    public void longPressTakesANumberFromASpreadsheet() {
        Menu02Activity a = open();
        click(a, R.id.menu02_11_btn);
        set(a, R.id.func_17_02_section02_x, "10");
        set(a, R.id.func_17_03_section03_x, "4");
        // A long press starts ExcelViewerActivity for a result and passes the pressed view's id as
        // view_id.
        a.findViewById(R.id.func_17_03_section03_y).performLongClick();
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ExcelViewerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(R.id.func_17_03_section03_y, started.getIntExtra("view_id", 0));
        // The simulated reply echoes the request's target and view_id extras, and only the value
        // extra changes between the two replies.
        Intent back = new Intent().putExtra("target", started.getIntExtra("target", -1))
                .putExtra("view_id", started.getIntExtra("view_id", 0));
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, new Intent(back).putExtra("value", "3"));
        assertEquals("3", text(a, R.id.func_17_03_section03_y));
        // Tool 11's output func_17_01_section05_x also turns to 3, so a value taken from a
        // spreadsheet goes into the calculation like a typed value.
        assertEquals("3", text(a, R.id.func_17_01_section05_x));
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, new Intent(back).putExtra("value", "abc"));
        // A non-numeric value leaves the field unchanged and shows the wrong-data toast.
        assertEquals("3", text(a, R.id.func_17_03_section03_y));
        assertEquals(a.getString(R.string.read_xlsx_wrong_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backKeyAsksOnlyWhenEdited() {
        Menu02Activity a = open();
        // Only the key-down event is sent.
        KeyEvent backKey = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        click(a, R.id.menu02_05_btn);
        // With nothing edited, back returns straight to the tool list and no dialog opens.
        a.dispatchKeyEvent(backKey);
        assertNull(ShadowDialog.getLatestDialog());
        assertNotNull(a.findViewById(R.id.menu02_01_btn));

        click(a, R.id.menu02_05_btn);
        set(a, R.id.func_05_01_section01_x, "2");
        // Once a field is edited, back first asks whether to leave.
        a.dispatchKeyEvent(backKey);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.question_editsheet_exit), text(ask, R.id.cd_message));
        ask.findViewById(R.id.cd_ok_btn).performClick(); // cancel
        idle();
        assertNotNull(a.findViewById(R.id.func_05_01_section01_x));
        a.dispatchKeyEvent(backKey);
        ShadowDialog.getLatestDialog().findViewById(R.id.cd_no_btn).performClick(); // yes
        idle();
        assertNotNull(a.findViewById(R.id.menu02_01_btn));
        // Going back to the list happens inside the same activity, which stays open.
        assertFalse(a.isFinishing());
    }
}
