// Stand-in for the Adobe AIR native extension API (com.adobe.fre, FlashRuntimeExtensions.jar),
// which no registry serves.
package com.adobe.fre;

/** A native extension: the AIR runtime creates its contexts. */
public interface FREExtension {

	/** Creates the context of the given type. */
	FREContext createContext(String contextType);

	/** Called when the extension is unloaded. */
	void dispose();

	/** Called once when the extension is loaded. */
	void initialize();
}
