/*
 * Reads a date from a DatePicker capped at the present and turns it into a Date at local midnight.
 * It hands that Date to the age policy manager, sends it as a tracking event and then closes.
 * Subclasses add nothing, so all three selectors share this layout and click handler.
 */
package com.velsavan.ad.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.R;
import com.velsavan.ad.common.FormatTool;
import com.velsavan.ad.tracking.TrackingEvent;

import java.util.Calendar;
import java.util.Date;

/**
 * Lets the user pick a birthday: it is stored through the age policy, set_birthday is sent and
 * the screen closes. The landscape and lite selectors are this screen in their own orientation.
 */
public class UserBirthdaySelectorPortraitActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_birthday_selector);

        final DatePicker picker = findViewById(R.id.birthday_picker);
        // Capped at now, so no future birthday can be picked.
        picker.setMaxDate(System.currentTimeMillis());
        findViewById(R.id.birthday_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                // clear() drops the current time of day, so the Date is local midnight of the
                // picked day rather than the moment of the click.
                calendar.clear();
                // Picker months are zero-based like Calendar's, so they pass through unchanged;
                // March is 2 in both.
                calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                Date birthday = calendar.getTime();
                // Stored before the event is sent, so the event only ever reports a birthday
                // already set.
                AdManager.getInstance().getPartnerManager().getAgePolicyManager().setUserBirthday(birthday);
                new TrackingEvent("set_birthday").addString("birthday", FormatTool.formatDate(birthday.getTime())).send();
                finish();
            }
        });
    }
}
