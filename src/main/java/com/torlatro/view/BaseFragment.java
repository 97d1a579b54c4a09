package com.torlatro.view;

import android.support.v4.app.Fragment;

/**
 * Base of the app's support fragments. Its subclasses build their views in onCreateView, so it
 * adds nothing to Fragment.
 */
public class BaseFragment extends Fragment {
}
