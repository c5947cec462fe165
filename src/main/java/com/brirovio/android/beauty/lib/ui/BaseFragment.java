package com.brirovio.android.beauty.lib.ui;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments, hosted by the support FragmentActivity screens (lib.ui.BaseActivity).
 */
public class BaseFragment extends Fragment {
}
