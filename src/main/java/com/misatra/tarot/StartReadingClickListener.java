/*
 * On a tap while stage is 0, opens the reading table with the reading's map and an owner flag as
 * extras. It then stops the music and finishes the shuffle screen, so back does not return to it.
 */
package com.misatra.tarot;

import android.content.Intent;
import android.view.View;

import com.misatra.util.MusicPlayer;

class StartReadingClickListener implements View.OnClickListener
{
	final ShuffleAct activity;
	
	StartReadingClickListener(ShuffleAct activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v) 
	{
		if (activity.stage == 0)
		{
			Intent intent = new Intent(
					activity, ReadingTableAct.class);
			
			// pass the reading data
			intent.putExtra("com.misatra.tarot.reading", activity.readingState.toMap());
			intent.putExtra("com.misatra.tarot.owner", true);
									
			MusicPlayer.stop();
			activity.startActivity(intent);
			activity.finish();
		}
	}
}
