/*
 * Second pallet page with three volume rows: ring, media, and a flexible row that shows the alarm
 * or the notification volume. Each row has an icon and a SeekBar. refreshVolumes reads each stream
 * as a Point from PalletVolumeUtils and turns it into a percentage; it then records an on/off
 * state, updates the icon, and moves the bar only while the user is not dragging it. Drags reach
 * applyVolume through onProgressChanged, which writes a 0 to 1 fraction and then re-reads every
 * row. The three tracking flags are false between touch start and stop.
 */
package com.evrarel.dolauncher.pallet;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrarel.anolelauncher.R;
import com.evrarel.frame.util.DebugLog;

public class PalletSecondPage extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private static final String TAG = PalletSecondPage.class.getSimpleName();

    public PalletSecondPage(Context context) {
        super(context);
    }

    public PalletSecondPage(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PalletSecondPage(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private ImageView ringIcon;
    private SeekBar ringSeekBar;
    private ImageView mediaIcon;
    private SeekBar mediaSeekBar;
    private ImageView flexIcon;
    private SeekBar flexSeekBar;
    private TextView flexTitle;

    /**
     * Recomputed on each refreshVolumes; decides whether the flex row reads and writes the alarm
     * volume (105) or the notification volume (103), and which title it shows.
     */
    private boolean alarmMode;

    /**
     * Written by storeVolumeState on each row update; toVolumeState only yields mini or high.
     */
    SoundVolumeState ringState;
    SoundVolumeState mediaState;
    SoundVolumeState notificationState;
    SoundVolumeState extraState;

    /**
     * True when the matching bar is not being touched; passed as isUser, so a refresh moves a bar
     * only when its flag is true.
     */
    private boolean mediaTracking = true;
    private boolean flexTracking = true;
    private boolean ringTracking = true;

    public enum SoundVolumeState {
        mini(701),
        middle(702),
        high(703);

        int type;
        SoundVolumeState(int type) {
            this.type = type;
        }
    }

    /**
     * Any progress of 0 or below counts as mini (off icon), and anything above as high; e.g. 0
     * gives mini, 1 gives high.
     */
    private SoundVolumeState toVolumeState(int progress) {
        return (progress <= 0 ? SoundVolumeState.mini : SoundVolumeState.high);
    }

    // type: 101 ring, 102 media, 103 notification, 105 alarm
    private void applyVolume(int progress, int type) {
        // Progress 0 to 100 becomes a fraction, e.g. 45 becomes 0.45; an unknown type writes
        // nothing but still refreshes.
        float newValue = progress * 1.0f / 100;
        if (type == 101) {
            PalletVolumeUtils.setRingVolume(getContext(), newValue);
        } else if (type == 102) {
            PalletVolumeUtils.setMediaVolume(getContext(), newValue);
        } else if (type == 103) {
            PalletVolumeUtils.setNotificationVolume(getContext(), newValue);
        } else if (type == 105) {
            PalletVolumeUtils.setAlarmVolume(getContext(), newValue);
        }
        // Re-reading after the write makes the rows show the level the system now reports, not
        // just the dragged value.
        refreshVolumes();
    }

    /**
     * Types other than 101, 102, 103 and 105 are ignored.
     */
    private void storeVolumeState(int type, SoundVolumeState soundVolumeState) {
        if (type == 101) {
            ringState = soundVolumeState;
        } else if (type == 102) {
            mediaState = soundVolumeState;
        } else if (type == 103) {
            notificationState = soundVolumeState;
        } else if (type == 105) {
            extraState = soundVolumeState;
        }
    }
    private void updateRow(SeekBar seekBar, ImageView imageView, TextView textView, int progress, int type, boolean isUser) {
        SoundVolumeState soundVolumeState = toVolumeState(progress);
        storeVolumeState(type, soundVolumeState);
        updateRowView(seekBar, imageView, textView, soundVolumeState, isUser, progress, type);
    }

    private void updateRowView(SeekBar seekBar, ImageView imageView, TextView textView, SoundVolumeState state, boolean isUser, int progress, int type) {
        // The icon, the title and the bar update are all inside this check, so a missing icon view
        // skips the whole row.
        if (imageView != null) {
            if (type == 105) {
                if (state == SoundVolumeState.high) {
                    imageView.setImageResource(R.drawable.ic_clock_on);
                } else {
                    imageView.setImageResource(R.drawable.ic_clock_off);
                }
            } else if (type == 102) {
                if (state == SoundVolumeState.high) {
                    imageView.setImageResource(R.drawable.ic_media_on);
                } else {
                    imageView.setImageResource(R.drawable.ic_media_off);
                }
            } else if (type == 101) {
                if (state == SoundVolumeState.high) {
                    imageView.setImageResource(R.drawable.ic_ring_on);
                } else {
                    imageView.setImageResource(R.drawable.ic_ring_off);
                }
            } else if (type == 103) {
                if (state == SoundVolumeState.high) {
                    imageView.setImageResource(R.drawable.ic_notification_on);
                } else {
                    imageView.setImageResource(R.drawable.ic_notification_off);
                }
            }

            if (textView != null) {
                // The title follows alarmMode, not type, and only the flex row passes a text view.
                textView.setText(alarmMode ? R.string.alarm_clock_volume_title : R.string.notification_volume_title);
            }

            // setProgress here fires onProgressChanged with fromUser false, which that method
            // ignores, so refreshing does not write the volume back.
            if (isUser && seekBar != null) {
                seekBar.setProgress(progress);
            }
        }
    }


    private void reloadVolumes() {
        refreshVolumes();
    }

    private void registerListeners() {
        ringSeekBar.setOnSeekBarChangeListener(this);
        mediaSeekBar.setOnSeekBarChangeListener(this);
        flexSeekBar.setOnSeekBarChangeListener(this);
    }


    private void bindViews() {
        ringIcon = (ImageView) findViewById(R.id.ringToneSoundIV);
        ringSeekBar = (SeekBar) findViewById(R.id.ringToneSoundSeekBar);
        mediaIcon = (ImageView) findViewById(R.id.mediaSoundIV);
        mediaSeekBar = (SeekBar) findViewById(R.id.mediaSoundSeekBar);
        flexIcon = (ImageView) findViewById(R.id.flexSoundIV);
        flexSeekBar = (SeekBar) findViewById(R.id.flexSoundSeekBar);
        flexTitle = (TextView) findViewById(R.id.flexTitleTv);
    }

    public void refreshVolumes() {
        // ring voice
        Point ringPoint = PalletVolumeUtils.getRingVolume(getContext());
        if (ringPoint != null) {
            // The division is on ints before Math.round, so the result is truncated, e.g. y 7 and
            // x 15 give 700 / 15 = 46; x must be non-zero.
            int percentRing = Math.round(ringPoint.y * 100 / ringPoint.x);
            updateRow(ringSeekBar, ringIcon, null, percentRing, 101, ringTracking);
        }
        Point mediaPoint = PalletVolumeUtils.getMediaVolume(getContext());
        if (mediaPoint != null) {
            int percentMedia = Math.round(mediaPoint.y * 100 / mediaPoint.x);
            updateRow(mediaSeekBar, mediaIcon, null, percentMedia, 102, mediaTracking);
        }
        // show alarm or notification
        alarmMode = (PalletVolumeUtils.isSupportAlarmClocks(getContext()));
        if (alarmMode) {
            // alarm
            Point alarmPoint = PalletVolumeUtils.getAlarmVolume(getContext());
            if (alarmPoint != null) {
                int percentAlarm = Math.round(alarmPoint.y * 100 / alarmPoint.x);
                updateRow(flexSeekBar, flexIcon, flexTitle, percentAlarm, 105, flexTracking);
            }
        } else {
            // notification mode
            Point flexPoint = PalletVolumeUtils.getNotificationVolume(getContext());
            if (flexPoint != null) {
                int percentFlex = Math.round(flexPoint.y * 100 / flexPoint.x);
                updateRow(flexSeekBar, flexIcon, flexTitle, percentFlex, 103, flexTracking);
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
        // Volumes are loaded before the listeners are set, so the first setProgress calls reach no
        // listener.
        reloadVolumes();
        registerListeners();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags write volumes; changes made by code are skipped.
        if (!fromUser) {
            return;
        }
        if (seekBar == mediaSeekBar) {
            DebugLog.info(TAG, "::拖动MediaVoiceSeekBar, progress =", progress);
            applyVolume(progress, 102);
        } else if (seekBar == flexSeekBar) {
            DebugLog.info(TAG, "::拖动FlexVoiceSeekBar, progress =", progress);
            // The stream written is picked by alarmMode from the most recent refresh.
            if (alarmMode) {
                applyVolume(progress, 105);
            } else {
                applyVolume(progress, 103);
            }
        } else if (seekBar == ringSeekBar) {
            DebugLog.info(TAG, "::拖动RingVoiceSeekBar, progress =", progress);
            applyVolume(progress, 101);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops refreshes from moving this bar while the finger is on it.
        if (seekBar == flexSeekBar) {
            flexTracking = false;
        } else if (seekBar == mediaSeekBar) {
            mediaTracking = false;
        } else if (seekBar == ringSeekBar) {
            ringTracking = false;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Lets refreshes move this bar again once the touch ends.
        if (seekBar == flexSeekBar) {
            flexTracking = true;
        } else if (seekBar == mediaSeekBar) {
            mediaTracking = true;
        } else if (seekBar == ringSeekBar) {
            ringTracking = true;
        }
    }
}
