/*
 * Builds a scrollable dialog in code that edits the order alert settings: sound, volume, repeat
 * count, maximum volume and poll interval. Each control starts from the value in Prefs, mapped to
 * a list position through the fixed arrays and index(). The try and stop buttons call AlertPlayer
 * directly without saving anything. Save writes all five values back through the same arrays,
 * stops any playing sound and restarts ListenerService; cancel only stops the sound.
 */
package com.pelrotor.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * The sound picker for new orders, stored in {@link Prefs}.
 */
final class SettingsDialog {

    /**
     * Parallel to SOUND_NAMES: spinner position i shows SOUND_NAMES[i] and saves SOUNDS[i], so
     * both arrays must keep the same length and order.
     */
    private static final String[] SOUNDS =
            {"shop", "bell", "ding", "chime", "cash", "alarm", "beep", "none"};
    private static final int[] SOUND_NAMES = {
            R.string.snd_shop, R.string.snd_bell, R.string.snd_ding, R.string.snd_chime,
            R.string.snd_cash, R.string.snd_alarm, R.string.snd_beep, R.string.snd_none};
    /**
     * Stored repeat values in spinner order: -1 follows the shop, 0 repeats until stopped, others
     * play that many times, matching how Prefs.repeat() reads them.
     */
    private static final int[] REPEATS = {-1, 1, 2, 3, 5, 10, 0};
    /**
     * Poll intervals offered; their unit comes from the snd_interval_n string.
     */
    private static final int[] INTERVALS = {10, 15, 30, 60};

    private final Activity a;

    SettingsDialog(Activity a) { this.a = a; }

    private int dp(int d) {
        // Converts density-independent pixels to whole pixels, truncating; at a density of 2.0,
        // dp(22) is 44.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, d, a.getResources().getDisplayMetrics());
    }

    private TextView label(LinearLayout box, int res) {
        TextView t = new TextView(a);
        t.setText(res);
        t.setTextSize(14);
        t.setPadding(0, dp(14), 0, dp(4));
        box.addView(t);
        return t;
    }

    private Spinner spinner(LinearLayout box, String[] items, int selected) {
        Spinner s = new Spinner(a);
        ArrayAdapter<String> ad = new ArrayAdapter<>(a, android.R.layout.simple_spinner_item, items);
        ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s.setAdapter(ad);
        // index() never returns below 0, so this clamp is only a guard.
        s.setSelection(Math.max(0, selected));
        box.addView(s);
        return s;
    }

    private static int index(String[] list, String value) {
        for (int i = 0; i < list.length; i++) if (list[i].equals(value)) return i;
        // An unknown stored value selects the first item, so saving then writes that item; a
        // stored interval of 20 would show and save as 10.
        return 0;
    }

    private static int index(int[] list, int value) {
        for (int i = 0; i < list.length; i++) if (list[i] == value) return i;
        return 0;
    }

    void show() {
        LinearLayout box = new LinearLayout(a);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(dp(22), dp(4), dp(22), 0);

        TextView help = new TextView(a);
        help.setText(R.string.snd_help);
        help.setTextSize(13);
        box.addView(help);

        label(box, R.string.snd_sound);
        String[] names = new String[SOUNDS.length];
        for (int i = 0; i < SOUNDS.length; i++) names[i] = a.getString(SOUND_NAMES[i]);
        Spinner sound = spinner(box, names, index(SOUNDS, Prefs.sound(a)));

        TextView volLabel = label(box, R.string.snd_volume);
        SeekBar vol = new SeekBar(a);
        // Range 0 to 200, with Prefs defaulting to 100, so the midpoint is the default volume.
        vol.setMax(200);
        vol.setProgress(Prefs.volume(a));
        box.addView(vol);
        final Runnable showVol = () -> volLabel.setText(a.getString(R.string.snd_volume_n, vol.getProgress()));
        // Run once so the label shows the starting volume before any drag.
        showVol.run();
        vol.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar s, int p, boolean u) { showVol.run(); }
            public void onStartTrackingTouch(SeekBar s) {}
            public void onStopTrackingTouch(SeekBar s) {}
        });

        label(box, R.string.snd_repeat);
        String[] reps = new String[REPEATS.length];
        for (int i = 0; i < REPEATS.length; i++) {
            int n = REPEATS[i];
            reps[i] = n < 0 ? a.getString(R.string.snd_repeat_shop)
                    : n == 0 ? a.getString(R.string.snd_repeat_until)
                    : a.getString(R.string.snd_repeat_n, n);
        }
        Spinner repeat = spinner(box, reps, index(REPEATS, Prefs.repeat(a)));

        // Maximum volume option, on by default.
        CheckBox max = new CheckBox(a);
        max.setText(R.string.snd_max);
        max.setChecked(Prefs.maxVolume(a));
        LinearLayout.LayoutParams mp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mp.topMargin = dp(12);
        box.addView(max, mp);

        label(box, R.string.snd_interval);
        String[] ivs = new String[INTERVALS.length];
        for (int i = 0; i < INTERVALS.length; i++) ivs[i] = a.getString(R.string.snd_interval_n, INTERVALS[i]);
        Spinner interval = spinner(box, ivs, index(INTERVALS, Prefs.interval(a)));

        LinearLayout buttons = new LinearLayout(a);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button test = new Button(a); test.setText(R.string.snd_try);
        Button stop = new Button(a); stop.setText(R.string.stop_sound);
        buttons.addView(test); buttons.addView(stop);
        LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bp.topMargin = dp(12);
        box.addView(buttons, bp);

        test.setOnClickListener(v -> {
            AlertPlayer.Sound s = new AlertPlayer.Sound();
            // The spinner position indexes straight back into SOUNDS because the names were built
            // in the same order.
            String picked = SOUNDS[sound.getSelectedItemPosition()];
            s.sound = "shop".equals(picked) ? "bell" : picked;  // "shop" is tried as "bell"
            s.volume = vol.getProgress();
            AlertPlayer.tryOnce(a, s);
        });
        stop.setOnClickListener(v -> AlertPlayer.stop(a));

        ScrollView scroll = new ScrollView(a);
        scroll.addView(box);

        new AlertDialog.Builder(a)
                .setTitle(R.string.sound_settings)
                .setView(scroll)
                .setPositiveButton(R.string.save, (d, w) -> {
                    // All five values are written together, including ones the user did not touch.
                    Prefs.saveSound(a, SOUNDS[sound.getSelectedItemPosition()],
                            vol.getProgress(), REPEATS[repeat.getSelectedItemPosition()],
                            max.isChecked(), INTERVALS[interval.getSelectedItemPosition()]);
                    // Stops any sound still playing from the try button.
                    AlertPlayer.stop(a);
                    ListenerService.start(a);  // restart with the new settings
                })
                .setNegativeButton(android.R.string.cancel, (d, w) -> AlertPlayer.stop(a))
                .show();
    }
}
