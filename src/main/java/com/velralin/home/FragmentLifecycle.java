/*
 * Callback a host uses to tell a fragment it has become the visible one again.
 */
package com.velralin.home;

public interface FragmentLifecycle {

    void onResumeFragment();

}//end FragmentLifecycle
