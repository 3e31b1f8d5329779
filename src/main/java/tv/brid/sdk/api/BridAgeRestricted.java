/*
 * Full-screen age gate shown over the player: it inflates a layout with a DatePicker, a localized
 * title and a confirm button, and on confirm compares the picked date with ageGate through
 * SdkUtils.isAgeAtLeast. A pass hides the view and asks the player to start the video; a fail
 * swaps the title for a failure message. Texts use the player's language when a player was given,
 * otherwise "en".
 */
package tv.brid.sdk.api;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.brid.sdk.R;
import tv.brid.sdk.SdkUtils;

public class BridAgeRestricted extends RelativeLayout {

    private Button btnConfirm;
    private DatePicker datePicker;
    private TextView txtTitle;

    /**
     * Stays 0 unless the player constructor maps the restriction code, and with 0 any date up to
     * today passes.
     */
    private int ageGate = 0;

    private BridPlayerImpl bridPlayer;


    /**
     * bridPlayer must be assigned before initAttributes, because that method reads the player's
     * language. Codes 2 and 3 map to 17 and 18; any other code keeps 0.
     */
    public BridAgeRestricted(@NonNull Context context, int ageRestricted,BridPlayerImpl bridPlayer) {
        super(context);
        this.bridPlayer = bridPlayer;

        if (ageRestricted == 2) {
            ageGate = 17;
        } else if (ageRestricted == 3) {
            ageGate = 18;
        }
        initAttributes(context, null);
    }

    /**
     * Layout-inflation constructors leave bridPlayer null and ageGate at 0, so texts are in
     * English and a pass only hides the view.
     */
    public BridAgeRestricted(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public BridAgeRestricted(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        inflate(context, R.layout.brid_age_restricted, this);

        btnConfirm = findViewById(R.id.btnConfimAge);
        btnConfirm.setText(SdkUtils.getLocalizedString(context, "confirm", bridPlayer != null ? bridPlayer.getPlayerLanguage() : "en"));

        datePicker = findViewById(R.id.datePicker);
        txtTitle = findViewById(R.id.age_restricted_title);
        txtTitle.setText(SdkUtils.getLocalizedString(context, "age_verification_msg", bridPlayer != null ? bridPlayer.getPlayerLanguage() : "en"));

        btnConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // ageGate is read at click time, not captured at setup.
                if (SdkUtils.isAgeAtLeast(datePicker, ageGate)) {
                    setVisibility(View.GONE);
                    if (bridPlayer!=null)
                        bridPlayer.confirmVerificationAndStartVideo();
                } else {
                    txtTitle.setText(SdkUtils.getLocalizedString(context, "verification_failed", bridPlayer != null ? bridPlayer.getPlayerLanguage() : "en"));
                    txtTitle.setTextColor(context.getResources().getColor(R.color.brid));
                }
            }
        });
    }

    /**
     * INVISIBLE and GONE both count as not showing.
     */
    public boolean isAgeRestrictedShowing()
    {
        return getVisibility() == View.VISIBLE;
    }
}
