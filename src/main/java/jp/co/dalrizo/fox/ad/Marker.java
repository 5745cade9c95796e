package jp.co.dalrizo.fox.ad;

/** The marker interface*/
interface Marker {
	
}
