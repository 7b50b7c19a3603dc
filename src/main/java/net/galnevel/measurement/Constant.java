package net.galnevel.measurement;

public class Constant {
    public static final String EFFECT_SETUP_KEY = "effect_set";
    public static final String CALCULATOR_M_KEY = "calc_memory";
    public static final String DOOTYPE_SAVE = "dootype";

    public static final int MENU03 = 300;
    public static final int MENU03_RESULT_RELOAD = 10;

    /**
     * Message codes passed to the Handler given to Common.alertMessage or to a screen's own
     * confirm dialog; CommonActivity matches on YES and NO, the screens on YES.
     */
    public static final int ALERTDIALOG_RESULT_YES = 0;
    public static final int ALERTDIALOG_RESULT_NO = 1;
    public static final int ALERTDIALOG_RESULT_NUTRUAL = 3;

    public static final int RESPONSE_SUCCESS = 0;
    public static final int RESPONSE_FAILURE = 1;
    public static final int RESPONSE_TIMEOUT = 2;

    public static final int SHEET_DATA_TYPE_1 = 1;
    public static final int SHEET_DATA_TYPE_2 = 2;

    /**
     * Shared mutable state set by the file picker callback; it starts empty until a file is
     * chosen.
     */
    public static String choosedExcelFile = "";

    /**
     * Indexed by data type: 0 is CSV, and 1 and 2 match SHEET_DATA_TYPE_1 and SHEET_DATA_TYPE_2.
     */
    public static final String[] FILE_EXTENTION = new String[]{
            ".csv",
            ".ms1",
            ".ms2"};

    /**
     * Returns the extension without its dot, for example index 1 gives "ms1"; an out-of-range
     * index gives "".
     */
    public static String getOnlyExt(int fileTypeIndex) {
        try {
            return FILE_EXTENTION[fileTypeIndex].replaceAll("\\.", "");
        } catch (Exception e) {
        }
        return "";
    }
}
