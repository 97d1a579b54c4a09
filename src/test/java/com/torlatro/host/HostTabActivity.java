package com.torlatro.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/** Lets the real TabActivity run under the host. */
@Implements(TabActivity.class)
public class HostTabActivity extends ShadowActivityGroup {
}
