// Stand-in for the app packer's loader hook (shell.loader.ShellLoader): the app is not packed, so
// there is nothing to unpack or load.
package shell.loader;

import android.content.Context;

public final class ShellLoader {

	private ShellLoader() {
	}

	/** Called from Application.attachBaseContext; does nothing here. */
	public static void attach(Context context) {
	}
}
