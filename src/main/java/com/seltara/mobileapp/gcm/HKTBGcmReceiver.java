package com.seltara.mobileapp.gcm;

/**
 * Has no members, so it carries no state or behaviour of its own.
 */
public class HKTBGcmReceiver {
}
