/*
 * Drives the keypad popup the way a user would, through tool 1 of the calculators. tool1 opens the
 * calculators and then tool 1. The helpers imported from CalculatorsTest tap an input to get its
 * popup, press keys and then drain the main looper, and read texts back. The tests cover which
 * keys the display accepts, the two-step equals and enter, memory that carries across popups on
 * the same screen, and the layout switch being kept.
 */
package net.galnevel.measurement;

import static net.galnevel.measurement.CalculatorsTest.click;
import static net.galnevel.measurement.CalculatorsTest.keys;
import static net.galnevel.measurement.CalculatorsTest.open;
import static net.galnevel.measurement.CalculatorsTest.set;
import static net.galnevel.measurement.CalculatorsTest.tap;
import static net.galnevel.measurement.CalculatorsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The keypad popup, opened by tapping a calculator input as a user does. */
@RunWith(RobolectricTestRunner.class)
public class CalcPopupTest {

    /**
     * Each call opens a fresh MainActivity and calculator screen, so every test starts from tool 1
     * with its inputs as the screen first shows them.
     */
    private Menu02Activity tool1() {
        Menu02Activity a = open();
        click(a, R.id.menu02_01_btn);
        return a;
    }

    private static String shown(Dialog popup) {
        return text(popup, R.id.calc_result_text);
    }

    @Test
    public void keysFollowTheRules() {
        Dialog p = tap(tool1(), R.id.func_01_01_section02_x);
        // The second dot in the same number is dropped: "12.5" followed by "." stays "12.5", and
        // then 6 gives "12.56".
        keys(p, R.id.calc_1, R.id.calc_2, R.id.calc_dot, R.id.calc_5, R.id.calc_dot, R.id.calc_6);
        assertEquals("12.56", shown(p));
        // After the first plus, the second plus, the minus and the dot are all rejected, leaving a
        // single trailing operator.
        keys(p, R.id.calc_plus, R.id.calc_plus, R.id.calc_minus, R.id.calc_dot);
        assertEquals("12.56+", shown(p));
        // While an operator is pending, the enter key is labelled "=".
        assertEquals("=", text(p, R.id.calc_enter));
        // A minus or plus right after a trailing dot is rejected, so "7." stays as typed.
        keys(p, R.id.calc_7, R.id.calc_dot, R.id.calc_minus, R.id.calc_plus);
        assertEquals("12.56+7.", shown(p));
        // Back removes only the trailing dot, giving "12.56+7"; the minus and the rest of the
        // number are then accepted.
        keys(p, R.id.calc_back, R.id.calc_minus, R.id.calc_8, R.id.calc_9, R.id.calc_0, R.id.calc_dot, R.id.calc_3, R.id.calc_4);
        assertEquals("12.56+7-890.34", shown(p));
        keys(p, R.id.calc_clear);
        assertEquals("", shown(p));
    }

    @Test
    public void equalsComputesThenEnterHandsTheValueBack() {
        // y is set straight on the field, so only x goes through the keypad.
        Menu02Activity a = tool1();
        set(a, R.id.func_01_01_section02_y, "4");
        Dialog p = tap(a, R.id.func_01_01_section02_x);
        // The typed chain is 1.5+2-0.5, which evaluates to 3.0.
        keys(p, R.id.calc_1, R.id.calc_dot, R.id.calc_5, R.id.calc_plus, R.id.calc_2, R.id.calc_minus, R.id.calc_0, R.id.calc_dot, R.id.calc_5);
        // The first enter acts as "=": it shows the result and relabels the key ENTER, and the
        // popup stays open.
        keys(p, R.id.calc_enter);
        assertEquals("3.0", shown(p));
        assertEquals("ENTER", text(p, R.id.calc_enter));
        assertTrue(p.isShowing());
        // The second enter closes the popup and writes the result into the input. Tool 1 then
        // shows distance 5, which is √(3²+4²), with the first point's fields left as the screen
        // opened them.
        keys(p, R.id.calc_enter);
        assertFalse(p.isShowing());
        assertEquals("3.0", text(a, R.id.func_01_01_section02_x));
        assertEquals("5", text(a, R.id.func_01_01_section04_x));

        // The field's value comes up in the popup; closing it hands nothing back.
        p = tap(a, R.id.func_01_01_section02_x);
        assertEquals("3.0", shown(p));
        // The 7 typed before close is discarded along with anything else in the popup.
        keys(p, R.id.calc_7, R.id.calc_close);
        assertFalse(p.isShowing());
        assertEquals("3.0", text(a, R.id.func_01_01_section02_x));
    }

    @Test
    public void memoryIsKeptBetweenUses() {
        Menu02Activity a = tool1();
        Dialog p = tap(a, R.id.func_01_01_section02_x);
        // M pressed with an empty display stores 0.0.
        keys(p, R.id.calc_m);
        assertEquals("0.0", text(p, R.id.calc_m_text));
        // The typed value 12.3456 shows in the memory text as 12.346.
        keys(p, R.id.calc_1, R.id.calc_2, R.id.calc_dot, R.id.calc_3, R.id.calc_4, R.id.calc_5, R.id.calc_6, R.id.calc_m);
        assertEquals("12.346", text(p, R.id.calc_m_text));
        keys(p, R.id.calc_close);

        // A popup opened on another input of the same screen still shows the stored memory.
        p = tap(a, R.id.func_01_01_section02_y);
        assertEquals("12.346", text(p, R.id.calc_m_text));
        // MR placed after an operator appends the memory text, giving "1+12.346".
        keys(p, R.id.calc_1, R.id.calc_plus, R.id.calc_mr);
        assertEquals("1+12.346", shown(p));
        keys(p, R.id.calc_mc);
        assertEquals("0.0", text(p, R.id.calc_m_text));
        // With memory cleared, MR leaves the display as it was.
        keys(p, R.id.calc_mr);
        assertEquals("1+12.346", shown(p));
        keys(p, R.id.calc_close);
        // After MC and a close, a newly opened popup shows an empty memory text rather than "0.0".
        assertEquals("", text(tap(a, R.id.func_01_01_section02_y), R.id.calc_m_text));
    }

    @Test
    public void memoryOnUnfinishedChainChangesNothing() {
        Dialog p = tap(tool1(), R.id.func_01_01_section02_x);
        // Typing 5 and pressing M stores 5.0 and keeps the 5 on the display, so the next 1 makes
        // "51". M pressed on "51+", which ends in an operator, leaves the memory at 5.0.
        keys(p, R.id.calc_5, R.id.calc_m, R.id.calc_1, R.id.calc_plus, R.id.calc_m);
        assertEquals("5.0", text(p, R.id.calc_m_text));
        assertEquals("51+", shown(p));
    }

    @Test
    public void layoutSwitchIsKept() {
        Menu02Activity a = tool1();
        Dialog p = tap(a, R.id.func_01_01_section02_x);
        // The wide layout puts M beside the digits; the portrait one puts M, MR and MC in one row.
        assertNotSame(p.findViewById(R.id.calc_m).getParent(), p.findViewById(R.id.calc_mr).getParent());
        // The setup key switches to the portrait layout, where M and MR share a parent row.
        keys(p, R.id.calc_setup);
        assertSame(p.findViewById(R.id.calc_m).getParent(), p.findViewById(R.id.calc_mr).getParent());
        // With no operator pending, a single enter writes the value and closes the popup.
        keys(p, R.id.calc_5, R.id.calc_enter);
        assertEquals("5", text(a, R.id.func_01_01_section02_x));

        // A popup opened on a different input comes up in the layout chosen last time.
        p = tap(a, R.id.func_01_01_section02_y);
        assertSame(p.findViewById(R.id.calc_m).getParent(), p.findViewById(R.id.calc_mr).getParent());
        // Pressing setup again switches back to the wide layout.
        keys(p, R.id.calc_setup);
        assertNotSame(p.findViewById(R.id.calc_m).getParent(), p.findViewById(R.id.calc_mr).getParent());
    }
}
