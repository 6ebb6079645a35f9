/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity: a plain Activity that loads the game's
 * native library as the engine does, and runs the tasks meant for the GL thread at once, having
 * no GL thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		System.loadLibrary("cocos2dcpp");
	}

	public void runOnGLThread(Runnable task)
	{
		task.run();
	}
}
