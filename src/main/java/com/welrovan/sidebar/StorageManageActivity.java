package com.welrovan.sidebar;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.mireria.MireRiaFragment;

/** The junk cleaner screen, opened from the sidebar's storage section. */
public class StorageManageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new MireRiaFragment())
                    .commit();
        }
    }
}
