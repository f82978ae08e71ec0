/*
 * Untitled dialog that shows one PlayOptions snapshot: output device name, format type, sample
 * rate and bits per sample. bindOptions copies the values into four text views, and the OK button
 * only dismisses the dialog.
 */
package com.zaltatro.android.app.player.domain.func.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zaltatro.framework.service.entity.PlayOptions;
import com.zaltatro.viper.R;

public class PlayOptionsDialog extends Dialog {

    private TextView deviceNameText;
    private TextView formatModeText;
    private TextView sampleRateText;
    private TextView bitsText;
    private Button okButton;

    public PlayOptionsDialog(@NonNull Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.player_play_options_dialog);

        deviceNameText = (TextView) findViewById(R.id.tv_device_name);
        formatModeText = (TextView) findViewById(R.id.tv_fortmat_mode);
        sampleRateText = (TextView) findViewById(R.id.tv_sample_rate);
        bitsText = (TextView) findViewById(R.id.tv_bits_per_sample);

        okButton = (Button) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(v -> PlayOptionsDialog.this.dismiss());
    }

    public void bindOptions(PlayOptions options) {
        // With null options nothing is rewritten, so the views keep their earlier text.
        if (options != null) {
            deviceNameText.setText("" + options.getDeviceName().trim());
            formatModeText.setText("" + options.getFormatType());
            String sampleRate = "" + PlayOptions.formatSampleRate(options.getSampleRate());
            // Values become strings by concatenation with an empty string, and the bit depth gets
            // a "bit" suffix; for example, 24 shows as 24bit.
            String bitsRate = "" + options.getBitsPerSample() + "bit";
            sampleRateText.setText(sampleRate);
            bitsText.setText(bitsRate);
        }

    }
}
