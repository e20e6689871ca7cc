/*
 * Swaps a fragment into a container view. replace removes any fragment already in that container,
 * and the transaction is not added to the back stack.
 */
package com.belbeno.galaxychargingcurrent.view.activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public class BaseActivity extends AppCompatActivity
{
    protected void replaceFragment(int containerId, Fragment fragment)
    {
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment)
                .commit();
    }
}
