// Stand-in for the Growth Push SDK's Environment (only the constant the app uses).
package com.growthpush.model;

/** Push environment. */
public enum Environment {
	production
}
