/*
 * Base for activities that show fragments in the one container given by getFragmentContainerId.
 * replaceFragment records the new fragment as current, and once one is recorded, back presses go
 * to that fragment instead of the default handling; addFragment leaves the current fragment as it
 * is.
 */
package com.briroto.videoeditor;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.briroto.videoeditor.Fragment.BaseFragment;

public abstract class BaseActivity extends AppCompatActivity {
    BaseFragment m_currentFragment;

    public abstract int getFragmentContainerId();

    public void addFragment(Fragment fragment, boolean isBackStack) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(getFragmentContainerId(), fragment);
        if(isBackStack) {
            ft.addToBackStack(null);
        }
        // Commits even after the activity has saved its state, so the transaction can be lost if
        // the activity is later restored, instead of throwing.
        ft.commitAllowingStateLoss();
    }

    /**
     * nDirection 1 and 2 pick the left or right slide animations; any other value, such as 0,
     * replaces the fragment with no custom animation.
     */
    public void replaceFragment(BaseFragment fragment, int nDirection, boolean isBackStack) {
        m_currentFragment = fragment;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (nDirection == 1 ) {
            ft.setCustomAnimations(R.anim.fragment_left_in, R.anim.fragment_left_out);
        }
        else if (nDirection == 2 ) {
            ft.setCustomAnimations(R.anim.fragment_right_in, R.anim.fragment_right_out);
        }
        ft.replace(getFragmentContainerId(), fragment);
        if(isBackStack) {
            ft.addToBackStack(null);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * After any fragment has been set as current, default back handling never runs from here; that
     * fragment's onBackPressed decides.
     */
    @Override
    public void onBackPressed() {
        if( m_currentFragment != null )
            m_currentFragment.onBackPressed();
        else
            super.onBackPressed();
    }

}
