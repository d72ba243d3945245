/*
 * Displays the activity_add_or_delete_user layout on creation and defines no listeners, data
 * loading or other behaviour of its own.
 */
package com.talvino.inner.activity.main.contact;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.talvino.inner.R;

public class AddOrDeleteUser extends AppCompatActivity {
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_or_delete_user);
    }
}
