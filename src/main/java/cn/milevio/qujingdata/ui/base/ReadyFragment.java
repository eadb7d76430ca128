package cn.milevio.qujingdata.ui.base;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments.
 */
public class ReadyFragment extends Fragment {
}
