/*
 * Covers two kinds of dialog. CustomAlertDialogInput is checked for the texts it shows and for
 * what each of its three buttons reports to the listener. The FileDirectoryPicker library is
 * checked for how FileManager orders a folder listing and for a full round trip in which
 * Menu01Activity starts DirectoryPicker, a folder is chosen in its list and the path reaches the
 * resultDirectoryPicker hook.
 */
package net.galnevel.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.PriveRio.FileDirectoryPicker.DirectoryPicker;
import com.PriveRio.FileDirectoryPicker.Logic.FileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.galnevel.measurement.widget.CustomAlertDialogInput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The input dialog and the directory picker. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    @Test
    public void inputDialogHandsTypedValueOnOkOnly() {
        // A plain Activity is enough to host the dialog.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> heard = new ArrayList<>();
        // The buttons are tried in this order, each on a newly built dialog.
        int[] buttons = {R.id.custom_dialog_cancelbtn, R.id.custom_dialog_close_btn, R.id.custom_dialog_okbtn};
        for (int button : buttons) {
            new CustomAlertDialogInput(activity).setTitle("Rename").setMessage("New name?")
                    .setDefaultValue("old").setSubmitButtonText("Go").setCancelButtonText("Stop")
                    .setCustomALertDialogListener(new CustomAlertDialogInput.CustomALertDialogListener() {
                        @Override public void onSubmitButton(String value) { heard.add("ok:" + value); }
                        @Override public void onCancelButton() { heard.add("cancel"); }
                    }).build();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("Rename", ((TextView) dialog.findViewById(R.id.custom_dialog_title)).getText().toString());
            assertEquals("New name?", ((TextView) dialog.findViewById(R.id.custom_dialog_mesg)).getText().toString());
            assertEquals("Go", ((TextView) dialog.findViewById(R.id.custom_dialog_okbtn)).getText().toString());
            assertEquals("Stop", ((TextView) dialog.findViewById(R.id.custom_dialog_cancelbtn)).getText().toString());
            EditText value = dialog.findViewById(R.id.custom_dialog_value);
            assertEquals("old", value.getText().toString());
            // Each pass types a value that names the button, so the record shows which click
            // handed which value back.
            value.setText("BM-" + button);
            dialog.findViewById(button).performClick();
            // Any work the click posts runs before the dialog is checked as closed.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
        }
        // Of the three buttons, only cancel and OK reach the listener; the close button reports
        // nothing. OK hands back the text typed in the field, not the default "old".
        assertEquals("[cancel, ok:BM-" + R.id.custom_dialog_okbtn + "]", heard.toString());
    }

    @Test
    public void pickerListingSortsFilesByNameOrDateAfterFolders() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "order");
        assertTrue(new File(dir, "z").mkdirs());
        // These are the minute offsets given to a to e in turn: a=3, b=5, c=1, d=4, e=2.
        int[] minutes = {3, 5, 1, 4, 2};
        for (int i = 0; i < minutes.length; i++) {
            File f = new File(dir, (char) ('a' + i) + ".ms1");
            // Both the creation and the timestamp must succeed, or the date order below would not
            // hold.
            assertTrue(f.createNewFile() && f.setLastModified(1600000000000L + minutes[i] * 60000L));
        }
        // Ascending name puts the folder z before the files, and descending name puts it after
        // them.
        assertEquals("[z, a.ms1, b.ms1, c.ms1, d.ms1, e.ms1]", listed(dir, FileManager.SORT_BY_NAME_ASC));
        assertEquals("[e.ms1, d.ms1, c.ms1, b.ms1, a.ms1, z]", listed(dir, FileManager.SORT_BY_NAME_DESC));
        // Newest first gives b(5), d(4), a(3), e(2), c(1), with the folder last.
        assertEquals("[b.ms1, d.ms1, a.ms1, e.ms1, c.ms1, z]", listed(dir, FileManager.SORT_BY_DATE_DESC));
    }

    private static String listed(File dir, int order) {
        List<String> names = new ArrayList<>();
        // Folder entries are named through getDirectory and file entries through their file
        // information.
        for (FileManager.DirectoryOrFileInfo info : new FileManager(RuntimeEnvironment.getApplication()).getFilesAndDirectoryStructure(dir.getPath(), order))
            names.add(info.isDirectory() ? info.getDirectory() : info.getFileInformation().getFileName());
        return names.toString();
    }

    /** Menu01Activity as the app runs it, noting what its resultDirectoryPicker hook receives. */
    public static class SheetScreen extends Menu01Activity {
        /**
         * Holds the last path passed to the hook, and stays null until the picker returns.
         */
        String chosen;
        /**
         * Records the path instead of acting on it, so the test can read what the activity
         * received.
         */
        @Override public void resultDirectoryPicker(String chosenDir) { chosen = chosenDir; }
    }

    @Test
    public void directoryPickerHandsChosenFolderBack() {
        SheetScreen sheet = Robolectric.buildActivity(SheetScreen.class).setup().get();
        File folder = new File(FileManager.getDefaultPath(sheet), "survey");
        // mkdirs returns false when the folder already exists, so an existing folder is accepted
        // too.
        assertTrue(folder.mkdirs() || folder.isDirectory());
        sheet.openDirectoryPicker();
        // Opening the picker starts DirectoryPicker for a result, and that intent is replayed into
        // a real picker.
        Intent asked = shadowOf(sheet).getNextStartedActivityForResult().intent;
        assertEquals(DirectoryPicker.class.getName(), asked.getComponent().getClassName());

        DirectoryPicker picker = Robolectric.buildActivity(DirectoryPicker.class, asked).setup().get();
        ListView list = picker.findViewById(R.id.picker_list);
        int at = -1;
        // The list items are folder names as strings; the last item equal to "survey" is taken.
        for (int i = 0; i < list.getCount(); i++) if ("survey".equals(list.getItemAtPosition(i))) at = i;
        // Clicking the entry moves the picker into that folder, and its path text then shows the
        // full path.
        list.performItemClick(null, at, at);
        assertEquals(folder.getAbsolutePath(), ((TextView) picker.findViewById(R.id.picker_path)).getText().toString());
        // OK finishes the picker with RESULT_OK and a result intent.
        picker.findViewById(R.id.picker_ok_btn).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker's result is fed back to the sheet, which passes the chosen path to
        // resultDirectoryPicker.
        shadowOf(sheet).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(folder.getAbsolutePath(), sheet.chosen);
    }
}
