/*
 * Launch step that opens SplashActivity and immediately finishes itself, so it does not stay in
 * the back stack.
 */
package com.talbelio.itcher.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class InitActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent openMain = new Intent(this, SplashActivity.class);
        startActivity(openMain);

        finish();
    }
}
