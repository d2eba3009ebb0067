/*
 * Receives cloud-to-device push messages with the base receiver's behaviour unchanged.
 */
package com.talberia.slots7;

import com.google.android.c2dm.C2DMBaseReceiver;

public class C2DMReceiver extends C2DMBaseReceiver {
}
