/*
 * Checks the main menu's buttons and the language choice by clicking MainActivity's own views and
 * playing the started activities by hand. Intents the menu starts are taken from its shadow and
 * built into the next activity. For the language list, its result is fed back with receiveResult,
 * after which MainActivity restarts itself in the chosen language. The effect setting and the
 * language persist, so a fresh MainActivity shows the last choice.
 */
package net.galnevel.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import java.time.Duration;

import net.galnevel.measurement.lang.LangData;
import net.galnevel.measurement.lang.LangSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** The main menu and the language choice, through MainActivity's own buttons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainMenuTest {

    private static MainActivity startMain(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs work posted during start-up before any view is read.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static int effectIcon(Activity main) {
        // getCreatedFromResId tells which drawable resource the icon currently shows.
        return shadowOf(((ImageView) main.findViewById(R.id.menu_effect_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void menuButtonsEffectAndClose() {
        MainActivity main = startMain(null);
        ShadowActivity shadow = shadowOf(main);
        int[] buttons = {R.id.menu01_btn, R.id.menu02_btn, R.id.menu03_btn, R.id.menu04_btn};
        Class<?>[] screens = {Menu01Activity.class, Menu02Activity.class, Menu03Activity.class, Menu04Activity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // Buttons map in order to Menu01 through Menu04, each started as a plain activity.
            assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }

        main.findViewById(R.id.menu_lang_btn).performClick();
        ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
        assertEquals(LangSelectActivity.class.getName(), forResult.intent.getComponent().getClassName());
        // The language list is started for a result under this request code, by which MainActivity
        // recognises the answer.
        assertEquals(MainActivity.CHANGED_LANGUAGE, forResult.requestCode);

        // sound -> vibration -> mute -> sound, and the choice is kept for the next start
        assertEquals(R.drawable.ic_audio, effectIcon(main));
        // Starting from audio, four taps pass through vibration, mute and audio and end on
        // vibration.
        int[] cycle = {R.drawable.ic_vibration, R.drawable.ic_mute, R.drawable.ic_audio, R.drawable.ic_vibration};
        for (int icon : cycle) {
            main.findViewById(R.id.menu_effect_icon).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(icon, effectIcon(main));
        }
        // A new MainActivity reads the stored setting, so it still shows vibration.
        assertEquals(R.drawable.ic_vibration, effectIcon(startMain(null)));

        main.findViewById(R.id.menu_close_img).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void storedLanguageAppliesFromTheLauncher() {
        // Stores ko as the language before launch, so the splash screen and the menu it starts
        // come up in that language.
        Common.saveSharedPreferences("lang_code", true, "ko", RuntimeEnvironment.getApplication());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Three simulated seconds let the splash start MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        MainActivity main = startMain(shadowOf(splash).getNextStartedActivity());
        assertEquals("레벨 야장 (.ms1)", ((Button) main.findViewById(R.id.menu01_btn)).getText().toString());
    }

    /** Opens the language list from the menu as the app does, taps the row named name, then presses button. */
    private static void chooseLanguage(MainActivity main, String name, int button) {
        main.findViewById(R.id.menu_lang_btn).performClick();
        // Taken as a plain started activity; its result is delivered by hand at the end.
        Intent intent = shadowOf(main).getNextStartedActivity();
        LangSelectActivity lang = Robolectric.buildActivity(LangSelectActivity.class, intent).setup().get();
        // Gives the list's posted loading time to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ListView list = lang.getListView();
        // Without a measure and layout the list has no child views, and getChildAt would hand null
        // to performItemClick.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Clicks every row whose name matches; rows with other names are left alone.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((LangData) list.getAdapter().getItem(i)).getLangName())) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        lang.findViewById(button).performClick();
        assertTrue(lang.isFinishing());
        // Returns the list's result to the menu as the system would, using the intent that started
        // the list.
        shadowOf(main).receiveResult(intent, shadowOf(lang).getResultCode(), shadowOf(lang).getResultIntent());
    }

    private static String chosenCode(MainActivity main) {
        main.findViewById(R.id.menu_lang_btn).performClick();
        LangSelectActivity lang = Robolectric.buildActivity(LangSelectActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Stays null when no row is marked chosen; if several are, the last one wins.
        String code = null;
        for (int i = 0; i < lang.getListView().getAdapter().getCount(); i++) {
            LangData d = (LangData) lang.getListView().getAdapter().getItem(i);
            if (d.isChoice()) code = d.getLangCode();
        }
        return code;
    }

    @Test
    public void languageChoiceRestartsMenuInThatLanguage() throws Exception {
        MainActivity main = startMain(null);
        chooseLanguage(main, "한국어", R.id.langlist_savebtn);
        // Saving makes the menu finish and start a new MainActivity rather than update in place.
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        MainActivity korean = startMain(restart);
        assertEquals("레벨 야장 (.ms1)", ((Button) korean.findViewById(R.id.menu01_btn)).getText().toString());
        assertEquals("언어", ((Button) korean.findViewById(R.id.menu_lang_btn)).getText().toString());
        // Also saves this screen as main_ko.png next to the launcher screenshot.
        LaunchTest.saveScreen(korean, "main_ko");
        assertEquals("ko", chosenCode(korean));

        // cancel and close leave the language as it was
        for (int button : new int[] {R.id.langlist_cancelbtn, R.id.langlist_close_btn}) {
            // Picking English but leaving by cancel or close must neither finish the menu nor
            // start anything.
            chooseLanguage(korean, "English", button);
            assertFalse(korean.isFinishing());
            assertNull(shadowOf(korean).getNextStartedActivity());
        }
        assertEquals("ko", chosenCode(korean));

        // Only the save button applies the choice, so now the menu restarts with English labels.
        chooseLanguage(korean, "English", R.id.langlist_savebtn);
        MainActivity english = startMain(shadowOf(korean).getNextStartedActivity());
        assertEquals("Levelling Field Book (.ms1)", ((Button) english.findViewById(R.id.menu01_btn)).getText().toString());
    }
}
