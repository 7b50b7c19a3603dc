package net.galnevel.measurement;

/**
 * The levelling sheet of the second data type (.ms2 files). It is Menu01Activity's sheet; only
 * the data type differs, which selects the file extension, the FileHelper type and the old folder.
 */
public class Menu04Activity extends Menu01Activity {

    {
        // Runs after Menu01Activity's field initializers and before onCreate uses the type.
        dataType = Constant.SHEET_DATA_TYPE_2;
    }
}
