/*
 * Wraps a single registered launcher and keeps one callback at a time. launch stores the callback
 * and starts the launcher, and the registered result handler passes each result on to whatever
 * callback is stored then.
 */
package com.velralin.util;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * An activity-result launcher, registered once in onCreate, whose every launch names its own callback.
 */
public class BetterActivityResult<Input, Result> {

    public interface OnActivityResult<O> {
        void onActivityResult(O result);
    }

    private final ActivityResultLauncher<Input> launcher;
    private OnActivityResult<Result> onActivityResult;

    public static BetterActivityResult<Intent, ActivityResult> registerActivityForResult(ActivityResultCaller caller) {
        return new BetterActivityResult<>(caller, new ActivityResultContracts.StartActivityForResult());
    }

    private BetterActivityResult(ActivityResultCaller caller, ActivityResultContract<Input, Result> contract) {
        // registerForActivityResult must run before the caller reaches STARTED, otherwise it
        // throws, so instances are created early.
        launcher = caller.registerForActivityResult(contract, result -> {
            // A result that arrives before any launch has set a callback is dropped.
            if (onActivityResult != null) {
                onActivityResult.onActivityResult(result);
            }
        });
    }

    public void launch(Input input, OnActivityResult<Result> onActivityResult) {
        // A second launch before the first result comes back replaces the stored callback, so the
        // first caller never hears back.
        this.onActivityResult = onActivityResult;
        launcher.launch(input);
    }
}
