/*
 * An activity that keeps all of S8Activity's behaviour unchanged.
 */
package com.belratix.app.activity;

import com.belratix.casual.activity.S8Activity;

public class BackgroundAnimationActivity extends S8Activity {
}
