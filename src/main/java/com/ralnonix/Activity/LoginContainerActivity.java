package com.ralnonix.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ralnonix.Fragments.LoginFragment;
import com.ralnonix.R;
import com.ralnonix.Utils.SessionManager;

public class LoginContainerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_container);

        // Only a start from the launcher skips the form; the logout and "unauthorized" paths start
        // this activity with a plain Intent, which has no action.
        Intent intent = getIntent();
        if (new SessionManager(this).isLoggedIn() && Intent.ACTION_MAIN.equals(intent.getAction())
                && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
            startActivity(new Intent(this, ContainerActivity.class));
            finish();
        } else if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_login, new LoginFragment())
                    .commit();
        }
    }
}
