/*
 * Starts other activities from a fragment, with an optional Bundle copied into the intent's
 * extras.
 */
package com.dbysmg.base.view;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Base of the tab and page fragments, with the same navigation helpers as BaseActivity.
 */
public class BaseFragment extends Fragment {

    public void navigateTo(Class<?> cls) {
        navigateWithBundle(cls, null);
    }

    public void navigateWithBundle(Class<?> cls, Bundle bundle) {
        startActivity(intentFor(cls, bundle));
    }

    /**
     * The result comes back to this fragment's onActivityResult, not only to the host activity.
     */
    public void navigateForResult(Class<?> cls, Bundle bundle, int requestCode) {
        startActivityForResult(intentFor(cls, bundle), requestCode);
    }

    /**
     * The intent is built from getActivity(), so these helpers are meant to be called only while
     * the fragment is attached.
     */
    private Intent intentFor(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(getActivity(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }
}
