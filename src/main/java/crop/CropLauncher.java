/*
 * Starts the system content picker for any image and tags the request so the result can be matched
 * later.
 */
package crop;

import android.app.Activity;
import android.content.Intent;

/** Opens the system image picker; the picked image comes back to onActivityResult. */
public final class CropLauncher {
    /** Request code the image screens wait for. */
    public static final int REQUEST_PICK = 9162;

    private CropLauncher() {
    }

    /** Throws ActivityNotFoundException when no picker is installed; the callers toast then. */
    public static void launch(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        // onActivityResult gets this request code back, and callers compare it to tell this result
        // from others.
        activity.startActivityForResult(intent, REQUEST_PICK);
    }
}
