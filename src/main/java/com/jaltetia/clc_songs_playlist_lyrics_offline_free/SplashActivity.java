/*
 * Inflates the start layout and hands off to MainActivity through an explicit intent once the
 * start button is tapped.
 */
package com.jaltetia.clc_songs_playlist_lyrics_offline_free;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The launcher screen: the app's name and a start button. It waits for the button, since
 * MainActivity's back returns here.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                // Finishing removes this screen from the back stack, so back in MainActivity does
                // not land on it; MainScreenTest expects MainActivity to start a fresh splash
                // instead.
                finish();
            }
        });
    }
}
