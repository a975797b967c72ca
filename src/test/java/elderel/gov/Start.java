/*
 * Plays the launcher's role without naming a class. It asks the package manager for the launch
 * intent, loads the activity class that intent names, builds it through its full start-up and
 * prints its title and the labels of its two buttons. Nothing is asserted, so it passes whenever
 * that activity builds and holds both button views.
 */
package elderel.gov;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Does the launcher's part: starts the launch activity of elderel.gov and prints its screen. */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage("elderel.gov");
		// asSubclass throws ClassCastException if the launcher entry is not an Activity; setup()
		// runs create, start and resume so the layout exists.
		Activity screen = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println("Title: " + screen.getTitle());
		System.out.println("Button: " + ((Button) screen.findViewById(R.id.bt_askEN)).getText());
		System.out.println("Button: " + ((Button) screen.findViewById(R.id.bt_askSP)).getText());
	}
}
