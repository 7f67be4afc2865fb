package core.util.common;

import android.app.Activity;
import android.content.Intent;

/**
 * Results of pages opened for a result.
 */
public class ResultUtils {
    /**
     * RESULT_OK with the JSON text as extra "resultData".
     */
    public static void setResult(Activity activity, String json) {
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("resultData", json));
    }
}
