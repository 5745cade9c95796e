/*
 * Keys share targets by integer; valueOfKey returns the matching constant, or NORMAL for any key
 * other than 0 or 1.
 */
package jp.gardanex.dakar.enums;

public enum ShareTargetType {

	NORMAL (0),
	FOUND_NEW_SPROUT (1);;

	private int key;

	private ShareTargetType(int key){
		this.key = key;
	}

	public int getKey(){
		return key;
	}

	public static ShareTargetType valueOfKey(int key){

		ShareTargetType type = NORMAL;

		for(ShareTargetType entry:values()){
			if(entry.key == key){
				type = entry;
				break;
			}
		}

		return type;
	}
}
