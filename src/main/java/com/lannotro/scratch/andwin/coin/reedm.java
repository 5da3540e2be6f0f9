/*
 * A bare activity that only shows the user_interface layout and has no logic of its own.
 */
package com.lannotro.scratch.andwin.coin;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class reedm extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.user_interface);

  }
}
