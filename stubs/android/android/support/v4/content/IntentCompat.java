package android.support.v4.content;

import android.content.ComponentName;
import android.content.Intent;

/**
 * Replacement for the support library's IntentCompat, whose served releases lack
 * makeRestartActivityTask; the platform's own Intent does the work.
 */
public class IntentCompat {

	public static Intent makeRestartActivityTask(ComponentName mainActivity) {
		return Intent.makeRestartActivityTask(mainActivity);
	}
}
