package com.talbelio.itcher.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.e;

public class InitActivity extends e {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Forwards straight to SplashActivity and finishes, so no entry stays on the back stack.
        final Intent openMain = new Intent(this, SplashActivity.class);
        startActivity(openMain);

        finish();
    }
}
