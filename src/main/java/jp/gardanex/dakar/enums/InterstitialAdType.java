/*
 * Pairs each interstitial ad type with an integer key and resolves a key back to its constant.
 */
package jp.gardanex.dakar.enums;

public enum InterstitialAdType {

	IMOBILE (0),
	MAG (1);

	private int key;

	private InterstitialAdType(int key){
		this.key = key;
	}

	public int getKey(){
		return key;
	}

	public static InterstitialAdType valueOfKey(int key){

		// An unknown key yields IMOBILE.
		InterstitialAdType type = IMOBILE;

		for(InterstitialAdType entry:values()){
			if(entry.key == key){
				type = entry;
				break;
			}
		}

		return type;
	}
}
