package net.galnevel.measurement;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import com.PriveRio.FileDirectoryPicker.Logic.FileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.galnevel.measurement.widget.CustomAlertDialogOld;
import net.galnevel.measurement.widget.myLog;

/**
 * Static helpers shared by the screens: preferences, numbers, dates, dialogs, files and language.
 */
public class Common {
    private static final String TAG = "Common";

    /** An axis letter X or Y, optionally followed by its direction in brackets, e.g. "X(N)". */
    private static final Pattern AXIS_XY = Pattern.compile("(?<![A-Za-z])([XY])(\\([NE]\\))?(?![A-Za-z])");
    /** A lone direction letter N or E. */
    private static final Pattern AXIS_NE = Pattern.compile("(?<![A-Za-z])([NE])(?![A-Za-z])");

    /*==================== SharedPreferences ====================*/

    /** All values live in one preferences file named after the package. */
    private static SharedPreferences getPreferences(Context context) {
        // Every key shares this single private preferences file, so key names must not clash
        // between features.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static void saveSharedPreferences(String key, int value, Context context) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    /**
     * Stores stringValue when it is not null, else booleanValue.
     */
    public static void saveSharedPreferences(String key, boolean booleanValue, String stringValue, Context context) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // A null stringValue stores a boolean under the key. A later getSharedPreferencesString
        // for that key then returns null.
        if (stringValue != null) {
            editor.putString(key, stringValue);
        } else {
            editor.putBoolean(key, booleanValue);
        }
        editor.apply();
    }

    public static int getSharedPreferencesInt(String key, Context context, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static boolean getSharedPreferencesBoolean(String key, Context context) {
        return getPreferences(context).getBoolean(key, false);
    }

    /**
     * The stored String, or null when the key is missing or holds no String (a null name saved
     * through saveSharedPreferences is kept as a boolean).
     */
    public static String getSharedPreferencesString(String key, Context context) {
        // Reading through getAll avoids the ClassCastException that getString throws when the key
        // holds another type.
        Object value = getPreferences(context).getAll().get(key);
        return (value instanceof String) ? (String) value : null;
    }

    public static void removeSharedPreferences(String key, Context context) {
        getPreferences(context).edit().remove(key).apply();
    }

    /*==================== Button effect ====================*/

    /**
     * 0 sound, 1 vibration, 2 mute.
     */
    public static int getButtonEffect(Context context) {
        return getSharedPreferencesInt(Constant.EFFECT_SETUP_KEY, context, 0);
    }

    /**
     * Stores and returns the next effect: sound, vibration, mute, then sound again.
     */
    public static int toggleButtonEffect(Context context) {
        // The cycle is 0 → 1 → 2 → 0. A stored value outside 0..2 also wraps, for example 5 gives
        // (5+1)%3 = 0.
        int next = (getButtonEffect(context) + 1) % 3;
        saveSharedPreferences(Constant.EFFECT_SETUP_KEY, next, context);
        return next;
    }

    /*==================== Numbers ====================*/

    /**
     * Adds up a chain of decimals joined by + and -, a leading sign allowed: "-1.2+3" gives 1.8.
     * An empty chain gives 0; an incomplete one such as "3+" throws NumberFormatException.
     */
    public static double eval(String expression) {
        // A null expression throws NullPointerException. Only an empty or blank one gives 0.
        if (expression.trim().isEmpty()) return 0;
        // Splits before each sign that is not an exponent's, e.g. "1.5E7-2" into "1.5E7" and "-2".
        String[] terms = expression.trim().split("(?<![eE])(?=[+-])");
        double result = 0;
        for (String term : terms) {
            // Terms keep their sign: "-1.2+3" splits into "-1.2" and "+3", and parseDouble accepts
            // both. In "3+", the lone "+" is what throws.
            result += Double.parseDouble(term);
        }
        return result;
    }

    /**
     * Rounds half up to the given number of decimal places; NaN and infinity are returned as they
     * are.
     */
    public static double toFixed(double value, int places) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        // BigDecimal.valueOf uses the double's shortest decimal string, so 1.005 with 2 places
        // gives 1.01, not 1.00.
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * The number in the text, or 0 when it is empty or unreadable.
     */
    public static double getDoubleValue(String value) {
        try {
            // A null value throws inside the try and also gives 0.
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * True for a decimal number with an optional sign and exponent, e.g. "12", "-0.5", ".25",
     * "1.2E7" (as Java prints large doubles).
     */
    public static boolean isNumeric(String value) {
        // "1." is accepted, but "." on its own is not. "NaN" and "Infinity" are rejected even
        // though parseDouble reads them.
        return value != null && value.trim().matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
    }

    public static float convertDpToPixel(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * True on large and extra large screens.
     */
    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Size LARGE and XLARGE pass. SMALL, NORMAL and UNDEFINED (0) fail.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /*==================== Dates ====================*/

    /** The current time in the given SimpleDateFormat pattern. */
    public static String getDate(String format) {
        // Each call builds a new SimpleDateFormat, so no formatter is shared between threads.
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date());
    }

    /** The given time as yyyy-MM-dd HH:mm:ss. */
    public static String getDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }

    /** The current time as yyyy-MM-dd HH:mm:ss. */
    public static String getDate() {
        return getDate(System.currentTimeMillis());
    }

    /** The given time to the minute, as yyyy-MM-dd HH:mm. */
    public static String getDateMM(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    /*==================== App ====================*/

    /** This app's PackageInfo, or null when the package manager cannot give it. */
    public static PackageInfo getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            myLog.e(TAG, "getVersion: " + e.getMessage());
            return null;
        }
    }

    /*==================== Dialogs ====================*/

    /**
     * A one-button message; the button sends Constant.ALERTDIALOG_RESULT_YES to the handler.
     */
    public static void alertMessage(Activity activity, String title, String message, String ok, final Handler handler) {
        final CustomAlertDialogOld dialog = new CustomAlertDialogOld(activity);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton(ok, v -> sendResult(dialog, handler, Constant.ALERTDIALOG_RESULT_YES));
        dialog.show();
    }

    /**
     * A yes/no question; the buttons send Constant.ALERTDIALOG_RESULT_YES or _NO to the handler.
     */
    public static void alertMessage(Activity activity, String title, String message, String yes, String no, final Handler handler) {
        final CustomAlertDialogOld dialog = new CustomAlertDialogOld(activity);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton(yes, v -> sendResult(dialog, handler, Constant.ALERTDIALOG_RESULT_YES));
        dialog.setNegativeButton(no, v -> sendResult(dialog, handler, Constant.ALERTDIALOG_RESULT_NO));
        dialog.show();
    }

    /**
     * The dialog is dismissed even when handler is null. The result is then dropped.
     */
    private static void sendResult(CustomAlertDialogOld dialog, Handler handler, int result) {
        dialog.dismiss();
        if (handler != null) {
            handler.sendEmptyMessage(result);
        }
    }

    /*==================== Files ====================*/

    /**
     * Writes a PNG of the view as name_yyyyMMdd_HHmmss.png into the app's pictures folder and
     * shows its path in a Toast.
     */
    public static void takeScreenshot(Activity activity, String name, View view) {
        try {
            // A view that has not been laid out has width or height 0. createBitmap then throws,
            // the error is only logged and no Toast is shown.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            // getExternalFilesDir returns null when shared storage is unavailable. The resulting
            // exception is caught by the outer catch.
            File folder = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            folder.mkdirs();
            // The name has second resolution, so two shots of the same name within one second
            // write to the same file.
            File file = new File(folder, name + "_" + getDate("yyyyMMdd_HHmmss") + ".png");
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Toast.makeText(activity, file.getAbsolutePath(), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            myLog.e(TAG, "takeScreenshot: " + e.getMessage());
        }
    }

    public static File getStoragePublicPath(Context context) {
        return FileManager.getStoragePublicPath();
    }

    /**
     * Moves the files of fromDir whose names end with ext into toDir (copying when a rename is
     * not possible).
     */
    public static void move(File fromDir, File toDir, String ext) throws IOException {
        File[] files = fromDir.listFiles();
        // listFiles is null when fromDir is not a readable folder. In that case nothing moves and
        // toDir is not created.
        if (files == null) return;
        toDir.mkdirs();
        for (File file : files) {
            if (!file.isFile() || !file.getName().endsWith(ext)) continue;
            File target = new File(toDir, file.getName());
            if (!file.renameTo(target)) {
                // The copy fallback overwrites a target of the same name.
                try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                }
                // The source is deleted only after both streams closed without error. An
                // IOException stops the whole move with the source kept, and later files are left
                // unmoved.
                file.delete();
            }
        }
    }

    /**
     * content://<package name><absolute path of the file>, served by file.ShareFileProvider.
     */
    public static Uri getUriToCSV(Context context, String path) {
        return new Uri.Builder()
                .scheme("content")
                .authority(context.getPackageName())
                .path(new File(path).getAbsolutePath())
                .build();
    }

    /*==================== Language ====================*/

    /**
     * The language code stored by LangSelectActivity ("lang_code"), else the current locale's.
     */
    public static String getAppLanguage(Context context) {
        String code = getSharedPreferencesString("lang_code", context);
        // A missing or empty stored code falls back to the current default locale's language.
        return TextUtils.isEmpty(code) ? Locale.getDefault().getLanguage() : code;
    }

    /**
     * Makes the language the default for this process, so screens created after this call show
     * it. An empty code changes nothing.
     */
    public static void setDefaultLanguage(Context context, String code) {
        if (TextUtils.isEmpty(code)) return;
        // The code is taken as a language only, for example "ko".
        Locale locale = new Locale(code);
        Locale.setDefault(locale);
        updateLocale(context.getResources(), locale);
        // The application resources are updated as well, so strings loaded through the application
        // context follow the same language.
        updateLocale(context.getApplicationContext().getResources(), locale);
    }

    private static void updateLocale(Resources resources, Locale locale) {
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /*==================== Views ====================*/

    /**
     * True when both drawables share one constant state or draw the same pixels.
     */
    public static boolean areDrawablesIdentical(Drawable a, Drawable b) {
        // Two nulls are identical. One null and one drawable are not.
        if (a == null || b == null) return a == b;
        Drawable.ConstantState state = a.getConstantState();
        if (state != null && state.equals(b.getConstantState())) return true;
        return toBitmap(a).sameAs(toBitmap(b));
    }

    /** Draws the drawable at its intrinsic size (64 px when it has none), keeping its bounds. */
    private static Bitmap toBitmap(Drawable drawable) {
        // Drawables without an intrinsic size, such as a ColorDrawable (which reports -1), are
        // drawn at 64x64.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 64;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 64;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        // The old bounds are put back so a view still showing this drawable keeps its layout.
        drawable.setBounds(bounds);
        return bitmap;
    }

    /**
     * Rewrites a coordinate title for the axis convention. The X or Y of a title names its field
     * and gets that field's direction in brackets: NE (typeEN false) gives X(N) and Y(E), EN gives
     * X(E) and Y(N); "X", "X(N)" and "X(E)" all convert, so either convention converts to the
     * other. A title with only N or E (no X or Y) is taken as NE and swapped for EN.
     */
    public static String toggleTI(boolean typeEN, String title) {
        Matcher m = AXIS_XY.matcher(title);
        // Matcher.appendReplacement here takes a StringBuffer. The same buffer, still empty, is
        // reused by the N/E pass when no X or Y was found.
        StringBuffer sb = new StringBuffer();
        boolean found = false;
        while (m.find()) {
            found = true;
            boolean isX = "X".equals(m.group(1));
            // The replacements hold no $ or \, so no quoting is needed. With typeEN false, "X" and
            // "X(E)" become "X(N)" and "Y" becomes "Y(E)". With typeEN true they become "X(E)" and
            // "Y(N)". The lookarounds skip letters inside words, such as the X in "MAX".
            m.appendReplacement(sb, m.group(1) + ((isX != typeEN) ? "(N)" : "(E)"));
        }
        if (found) {
            m.appendTail(sb);
            return sb.toString();
        }
        // An N/E-only title is already NE, so with typeEN false it is returned unchanged.
        if (!typeEN) return title;
        m = AXIS_NE.matcher(title);
        while (m.find()) {
            // Each letter is swapped on its own, so "N / E" becomes "E / N".
            m.appendReplacement(sb, "N".equals(m.group(1)) ? "E" : "N");
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
