/*
 * Stand-in written for this project, not the library's own code. The outside library
 * u12b.ueduec.bi is not served by any registry here; MainActivity calls bi.b(this) once before
 * super.onCreate, and this stand-in does nothing.
 */
package u12b.ueduec;

import android.content.Context;

public class bi {

    public static void b(Context context) {
    }
}
