package jp.co.dalrizo.fox.ad.net;

/** The hook interface */
interface Hook {
	
}
