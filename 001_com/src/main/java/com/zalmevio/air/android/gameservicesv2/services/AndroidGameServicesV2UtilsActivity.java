package com.zalmevio.air.android.gameservicesv2.services;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started by SignInFunction before the explicit sign-in; it shows nothing and finishes at once.
 */
public class AndroidGameServicesV2UtilsActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        finish();
    }
}
