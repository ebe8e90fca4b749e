/*
 * Builds the settings screen. It has a switch bound to the stored savings-mode flag and a line of
 * text whose trailing link opens an email chooser. Toggling the switch logs an analytics event,
 * saves the new flag through DataManager and, if RadioPlayer is set to play, restarts it. onStart
 * sets the toolbar title and hides the toolbar's radio section while this screen is shown.
 */
package ru.meldatro.radio.viewmodel.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import ru.meldatro.radio.Constants;
import ru.meldatro.radio.R;
import ru.meldatro.radio.model.DataManager;
import ru.meldatro.radio.model.analytics.BaseAnalytics;
import ru.meldatro.radio.model.radio.RadioPlayer;

public class SettingsFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.fragment_settings, container, false);

        Switch savingsModeSwitch = contentView.findViewById(R.id.savings_mode_switch);
        TextView writeDevelopers = contentView.findViewById(R.id.write_developers);

        // The stored state is applied before the listener is attached, so the initial value does
        // not trigger onCheckedChanged, its analytics event or a player restart.
        savingsModeSwitch.setChecked(DataManager.getSavingsMode(mActivity));
        savingsModeSwitch.setOnCheckedChangeListener(this);

        writeDevelopers.setText(getWriteDevelopersText());
        // Without LinkMovementMethod, the ClickableSpan in this text would not receive taps.
        writeDevelopers.setMovementMethod(LinkMovementMethod.getInstance());

        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        mActivity.setToolbarTitle(R.string.settings);
        mActivity.showHideToolbarRadioSection(false);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        BaseAnalytics.sendEvent(mActivity, Constants.SETTINGS_SAVING_MODE);
        DataManager.setSavingsMode(mActivity, isChecked);
        // Only a player that is set to play is restarted; otherwise the player is left alone.
        if(RadioPlayer.getInstance(mActivity).isSetToPlay()) RadioPlayer.getInstance(mActivity).restart();
    }

    private CharSequence getWriteDevelopersText(){
        SpannableString spanString = new SpannableString(getString(R.string.s_write_developer_link));
        ClickableSpan cs = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                BaseAnalytics.sendEvent(mActivity, Constants.SETTINGS_WRITE_TO_US);

                // ACTION_SENDTO with a mailto: URI limits matches to apps that handle that scheme,
                // and the chooser lets the user pick one.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+getString(R.string.d_write_developers_email)));
                startActivity(Intent.createChooser(emailIntent, getString(R.string.d_chooser_title)));
            }
        };
        spanString.setSpan(cs, 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Only the link part carries the span, so the leading text stays non-clickable.
        return TextUtils.concat(getString(R.string.s_write_developer_text), spanString);
    }
}
