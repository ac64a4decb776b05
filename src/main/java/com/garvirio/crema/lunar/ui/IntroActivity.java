/*
 * Pass-through screen: each time it starts it opens MainActivity and finishes itself, so it never
 * stays on the back stack.
 */
package com.garvirio.crema.lunar.ui;

import android.content.Intent;
import android.os.Bundle;

import com.garvirio.crema.module.common.CremaActivity;
import com.garvirio.crema.module.util.Log;

public class IntroActivity extends CremaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(">>>>", "onResume IntroActivity");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e(">>>>", "onResume onStart");
        Intent intent = new Intent(IntroActivity.this, MainActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the task is brought forward
        // and gets the intent in onNewIntent instead of being recreated.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();

    }

}
