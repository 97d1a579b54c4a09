package com.torlatro.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Lets the real TabHost.TabSpec run under the host. */
@Implements(TabHost.TabSpec.class)
public class HostTabSpec {
}
