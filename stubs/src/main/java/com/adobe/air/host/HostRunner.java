// Stand-in for the Adobe AIR runtime (host program): the Robolectric runner of the host stand-in; the
// app's resources and manifest come from the apk that Host packed.
package com.adobe.air.host;

import java.util.Properties;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

public class HostRunner extends RobolectricTestRunner {
	public HostRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected Properties getBuildSystemApiProperties() {
		Properties properties = new Properties();
		properties.setProperty("android_resource_apk", System.getProperty(Host.APK));
		return properties;
	}
}
