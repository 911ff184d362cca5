/*
 * Treats a Button's label as its state and advances it one step on each click.
 */
package com.evrolin.CCSMobile;

import android.view.View;
import android.widget.Button;

/**
 * The vote button's label is the vote: each click moves "?" to thumbs down, thumbs down to thumbs
 * up and thumbs up back to "?".
 */
class VoteListener implements View.OnClickListener {
	public void onClick(View v) {
		Button voteBtn = (Button) v;
		// Any other label, including "?" or an empty one, becomes thumbs down.
		String vote = voteBtn.getText().toString();
		if ("\uD83D\uDC4E".equals(vote))
			voteBtn.setText("\uD83D\uDC4D"); // thumbs up
		else if ("\uD83D\uDC4D".equals(vote))
			voteBtn.setText("?");
		else
			voteBtn.setText("\uD83D\uDC4E"); // thumbs down
	}
}
