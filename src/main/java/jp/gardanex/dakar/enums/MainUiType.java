/*
 * Assigns integer keys to main-screen UI elements and maps a key back to its constant.
 */
package jp.gardanex.dakar.enums;

public enum MainUiType {

	RECOMMEND_BUTTON (0),
	ENHANCE_BUTTON(1),
	PICTORIAL_BOOK_BUTTON(2),
	SETTING_BUTTON(3),
	SHARE_BUTTON(4),
	FEVER_TEXT(5),
	REVIEW_BUTTON(6),
	ENHANCE_NOTI(7),
	BANNER(8),
	ICON_AD(9);

	private int key;

	private MainUiType(int key){
		this.key = key;
	}

	public int getKey(){
		return key;
	}

	public static MainUiType valueOfKey(int key){

		// An unmatched key, such as 10 or -1, resolves to FEVER_TEXT rather than to a button.
		MainUiType type = FEVER_TEXT;

		for(MainUiType entry:values()){
			if(entry.key == key){
				type = entry;
				break;
			}
		}

		return type;
	}
}
