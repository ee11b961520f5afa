/*
 * Stand-in for the device's clock under Robolectric (named in robolectric.properties): SystemClock.sleep
 * really sleeps, as on a phone. Robolectric's paused clock returns at once, which would turn the main
 * screen's gallery timer into a flood of messages.
 */
package newsserver;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

@Implements(SystemClock.class)
public class ShadowDeviceClock extends ShadowPausedSystemClock {

	@Implementation
	protected static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// When interrupted, this returns early and sets the interrupt flag again, unlike
			// Android's SystemClock.sleep, which keeps sleeping for the full time and then sets
			// the flag again.
			Thread.currentThread().interrupt();
		}
	}
}
