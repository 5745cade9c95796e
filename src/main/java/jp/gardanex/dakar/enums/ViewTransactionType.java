/*
 * Numbers the MAIN, ENHANCE and PICTORIAL_BOOK view types; valueOfKey maps a key back to its type
 * and defaults to MAIN when none matches.
 */
package jp.gardanex.dakar.enums;

public enum ViewTransactionType {

	MAIN (0),
	ENHANCE (1),
	PICTORIAL_BOOK (2);

	private int key;

	private ViewTransactionType(int key){
		this.key = key;
	}

	public int getKey(){
		return key;
	}

	public static ViewTransactionType valueOfKey(int key){

		ViewTransactionType type = MAIN;

		for(ViewTransactionType entry:values()){
			if(entry.key == key){
				type = entry;
				break;
			}
		}

		return type;
	}
}
