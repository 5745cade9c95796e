/*
 * Lists local push patterns. Each constant carries a numeric pattern, a string name and a request
 * code, and both lookups fall back to NOT_FOUND when nothing matches.
 */
package jp.gardanex.dakar.enums;

public enum LocalPushPattern {

	NOT_FOUND (0,"not_found",0),
	MAX_SPRAY (1, "max_spray",1),
	GROW_UP_BEAN_SPROUT(2, "grow_up_bean_sprout",2),
	DRY_UP_FIELD(3, "dry_up_field",3),
	FIRST_CHALLENGE_FOR_RETURNING(4, "first_challenge_for_returning",4),
	SECOND_CHALLENGE_FOR_RETURNING(5, "second_challenge_for_returning",5);

	private int pattern;
	private String patternName;
	/**
	 * For every constant this equals the pattern number; for example, DRY_UP_FIELD has 3 for both.
	 */
	private int requestCode;

	private LocalPushPattern(int pattern, String patternName, int requestCode){
		this.pattern = pattern;
		this.patternName = patternName;
		this.requestCode = requestCode;
	}

	public int getPattern(){
		return pattern;
	}

	public String getPatternName(){
		return patternName;
	}

	public int getRequestCode(){
		return requestCode;
	}

	public static LocalPushPattern valueOfPattern(int pattern){

		LocalPushPattern type = NOT_FOUND;

		for(LocalPushPattern entry:values()){
			if(entry.pattern == pattern){
				type = entry;
				break;
			}
		}

		return type;
	}

	public static LocalPushPattern valueOfPatternName(String patternName){

		LocalPushPattern type = NOT_FOUND;

		for(LocalPushPattern entry:values()){
			// Calls equals on the stored name, so matching is case-sensitive and a null argument
			// matches nothing, which yields NOT_FOUND.
			if(entry.patternName.equals(patternName)){
				type = entry;
				break;
			}
		}

		return type;
	}


}
