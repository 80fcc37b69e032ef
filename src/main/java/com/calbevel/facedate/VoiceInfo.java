/*
 * Exposes voice attributes as ints; getVoiceResource depends on the sex and animated arguments.
 */
package com.calbevel.facedate;

public interface VoiceInfo {

	int getvoiceComment();
	int getVoiceName();
	int getVoiceResource(int sex, boolean animated);
	int getVoiceEntryValue();

}
