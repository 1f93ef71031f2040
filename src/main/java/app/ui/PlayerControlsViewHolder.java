/*
 * Holds the controls of a player bar: a seek bar, title and duration text, and four image buttons,
 * all found by id in the constructor. The only logic is a device-model check that removes the seek
 * bar's thumb. Everything else is lookup exposed through getters.
 */
package app.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import app.blackbox.BlackboxManager;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

public class PlayerControlsViewHolder {

    private final SeekBar seekBar;

    private final LamborghiniTextView titleText;
    private final LamborghiniTextView timeText;
    private final ImageButton buttonOne;
    private final ImageButton buttonTwo;
    private final ImageButton buttonThree;
    private final ImageButton buttonFour;

    public PlayerControlsViewHolder(View view) {
        // The seek bar is looked up first because the model check right after it changes it.
        this.seekBar = view.findViewById(R.id.seek_bar);
        // this device type gets a seek bar without a thumb
        if (BlackboxManager.getModelId() == 1279412529) {
            seekBar.setThumb(null);
        }
        this.titleText = view.findViewById(R.id.player_title_text);
        this.timeText = view.findViewById(R.id.duration_text);
        this.buttonOne = view.findViewById(R.id.blkbx_button_one);
        this.buttonTwo = view.findViewById(R.id.blkbx_button_two);
        this.buttonThree = view.findViewById(R.id.blkbx_button_three);
        this.buttonFour = view.findViewById(R.id.blkbx_button_four);
    }

    public ImageButton getButtonFour() {
        return buttonFour;
    }

    public ImageButton getButtonTwo() {
        return buttonTwo;
    }

    public ImageButton getButtonOne() {
        return buttonOne;
    }

    public ImageButton getButtonThree() {
        return buttonThree;
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    public LamborghiniTextView getTimeText() {
        return timeText;
    }

    public LamborghiniTextView getTitleText() {
        return titleText;
    }
}
