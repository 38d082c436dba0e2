package com.evdenia.starxscape;

/**
 * End user licence agreement. Showing it is disabled in this game (MainActivity logs "EULA
 * disabled"), so only the callback interface that MainActivity implements is here.
 */
class Eula {

	/**
	 * Told whether the user agreed to or refused the EULA.
	 */
	interface OnEulaAgreedTo {
		void onEulaAgreedTo();

		void onEulaRefused();
	}
}
