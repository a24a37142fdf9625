// Stand-in for the 360 game SDK's screen, which no registry serves: an empty Activity.
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
