/*
 * Debug screen that sets up a toolbar and a bottom navigation bar driven by the navigation
 * library, and passes activity results on to ZenApp.
 */
package com.velsavan.social.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.velsavan.core.ZenApp;
import com.velsavan.social.R;

public class SocialDebugActivity extends AppCompatActivity {

    private BottomNavigationView bottomNavigationView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ZenApp receives every result this activity gets, after the superclass has handled it.
        ZenApp.getInstance().onActivityResult(requestCode,resultCode,data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a);
        Toolbar toolbar = findViewById(R.id.d);

        setSupportActionBar(toolbar);

        FragmentManager fragmentManager = getSupportFragmentManager();
        NavHostFragment navHostFragment = (NavHostFragment) fragmentManager.findFragmentById(R.id.c);

        // If no fragment is found under R.id.c, the method returns early and the bottom bar is
        // left without navigation wiring.
        if (navHostFragment == null) {
            return;
        }

        NavController navController = navHostFragment.getNavController();
        bottomNavigationView = findViewById(R.id.a);

        // Tapping a bottom bar item now navigates to the destination with the matching id, and the
        // selected item follows navigation changes.
        NavigationUI.setupWithNavController(bottomNavigationView, navController);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A menu item whose id matches a navigation destination is handled by navigating; any
        // other item falls back to the default handling.
        return NavigationUI.onNavDestinationSelected(item,
                Navigation.findNavController(this, R.id.c))
                || super.onOptionsItemSelected(item);
    }
}
