// Stand-in for the Adobe AIR native extension API (com.adobe.fre), which no registry serves.
package com.adobe.fre;

/** A function that ActionScript calls on a context. */
public interface FREFunction {

	/** Runs the function; returns its result or null. */
	FREObject call(FREContext context, FREObject[] args);
}
