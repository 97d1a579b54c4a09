package com.torlatro.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets the real TabHost run under the host, so JifuActivity's tabs start their activities. */
@Implements(TabHost.class)
public class HostTabHost extends ShadowViewGroup {
}
