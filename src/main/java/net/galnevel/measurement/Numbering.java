/*
 * Shared singleton that writes 1, 2, 3 and so on into the EditText at column seq of each TableRow
 * in a table. getInstance rebinds the static activity and table on every call, so build works on
 * whatever table was passed last. A busy flag makes build skip while a numbering pass is running.
 * Cell text is set through the activity's runOnUiThread.
 */
package net.galnevel.measurement;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;

// SingleTon Pattern
public class Numbering {
    private String TAG = Numbering.class.getSimpleName();

    // SingleTone Pattern start
    private static Numbering numbering = null;

    /**
     * The static fields are replaced even when the instance already exists; callers pass their
     * activity and table here before calling build.
     */
    public static synchronized Numbering getInstance(Activity act, TableLayout table) {
        activity = act;
        project_table = table;

        if(numbering == null) {
            numbering = new Numbering();
        }

        return numbering;
    }
    // SingleTone Pattern end

    private static TableLayout project_table;
    private static Activity activity;
    private int generatorNumberCount = 0;
    private boolean doNumbering = false;


    /**
     * Does nothing while doNumbering is true, that is, during a pass already in progress.
     */
    public void build(int seq) {
        if(!isDoNumbering()) generateNumbering(seq);
    }

    private void generateNumbering(int seq) {
        setDoNumbering(true);

        if(project_table != null) {
            generatorNumberCount = 1;
            int totalLayoutRows = project_table.getChildCount();
            View row, cell;

            for (int i = 0; i < totalLayoutRows; i++) {
                row = project_table.getChildAt(i);

                if (row instanceof TableRow) {
                    cell = ((TableRow) row).getChildAt(seq);    // 콤보나 버튼 위치 -> 입력만 허용하는 셀을 찾는다.
                    if(cell instanceof EditText) {
                        // Only empty cells, or cells already holding a number, are renumbered, so
                        // text the user typed is kept and uses no number. For example, cells "",
                        // "abc", "7" become "1", "abc", "2". Children that are not TableRows, and
                        // rows whose column seq is not an EditText, are skipped too.
                        if (TextUtils.isEmpty(((EditText) cell).getText()) || (!TextUtils.isEmpty(((EditText) cell).getText()) && Common.isNumeric(((EditText) cell).getText().toString()))) {
                           setCellNumbering((EditText)cell, generatorNumberCount++);
                        }
                    }
                }
            }
        }

        setDoNumbering(false);
    }

    /**
     * On the UI thread the text is set at once. From another thread it is posted, so a cell may
     * change after build returns; numb is captured per call, so each cell keeps its own number.
     */
    private void setCellNumbering(EditText cell, int numb) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cell.setText(String.valueOf(numb));
            }
        });
    }

    private boolean isDoNumbering() {
        return doNumbering;
    }

    private void setDoNumbering(boolean doNumbering) {
        this.doNumbering = doNumbering;
    }
}
