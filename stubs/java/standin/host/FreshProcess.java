/*
 * Test runner for the app in Robolectric: each test gets its own sandbox, so the app starts in a
 * fresh process, as after an install (its singletons, preferences cache and storage root anew).
 */
package standin.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class FreshProcess extends RobolectricTestRunner {

	/** Counts the runs in this JVM, so a test run again (surefire's rerun of a failure) starts anew too. */
	private static int runs;

	public FreshProcess(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquireClass("fresh." + method.getDeclaringClass().getName() + "." + method.getName() + "." + ++runs).build();
	}
}
