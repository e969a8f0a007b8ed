// Stand-in for the Adobe AIR runtime (host program): the entry point that AIR loads from an extension.
package com.adobe.fre;

public interface FREExtension {
	void initialize();

	FREContext createContext(String contextType);

	void dispose();
}
