/*
 * The README's start command: runs the app in Robolectric from its launcher activity against the
 * stand-ins and prints each screen's visible text from the splash screen to the sign-in screen.
 */
package standin.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Stage stage = new Stage().provision(Stage.DEVICE_ID);
		try {
			stage.startToSignIn(Stage.INSTALLATION_KEY, text -> System.out.println("---- screen ----\n" + text));
		} finally {
			stage.stop();
		}
	}
}
